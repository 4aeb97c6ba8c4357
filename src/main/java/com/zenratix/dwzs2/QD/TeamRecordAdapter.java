/*
 * Adapts a list of MemberNode entries into list rows, each showing the full user name plus a round
 * badge with at most its last two characters. A caller highlights one row through changeState,
 * which stores the position and forces a redraw. getView then gives that row's badge a different
 * background from all others. The list passed in is kept by reference and handed back as-is by
 * getDatas.
 */
package com.zenratix.dwzs2.QD;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import java.util.List;

public class TeamRecordAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<MemberNode> mList;
    private Context mContext;

    private MyApplication myApplication;
    private SharedPreferences sharedPreferences;

    /**
     * Position of the highlighted row; -1 means no row is highlighted, so every badge gets the
     * plain background.
     */
    int selectorPosition = -1;

    public TeamRecordAdapter(
            Context context,
            List<MemberNode> list
    ) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public List<MemberNode> getDatas() {
        return mList;
    }


    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Stores the new highlight and calls notifyDataSetChanged so visible rows are rebound,
     * updating both the old and new highlighted row; passing -1 clears the highlight.
     */
    public void changeState(int pos) {
        this.selectorPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        myApplication = (MyApplication)  mContext.getApplicationContext();

        // A new row view is inflated on every call and convertView is not reused, so no text or
        // background carries over from a previous row.
        convertView = mInflater.inflate(R.layout.item_list_team,parent, false);
        TextView badge = convertView.findViewById(R.id.name_txt);

        // Names longer than two characters keep only their last two: a three-character name gives
        // substring(1, 3), characters 1 and 2. Names of two characters or fewer are shown whole.
        if(mList.get(position).getUserName().length()>2){
            badge.setText(mList.get(position).getUserName().substring(mList.get(position).getUserName().length()-2,mList.get(position).getUserName().length()));
        }else{
            badge.setText(mList.get(position).getUserName());
        }


        TextView name =  convertView.findViewById(R.id.name);
        name.setText(mList.get(position).getUserName());

                if (selectorPosition == -1) {
                    //所有的背景
                    badge.setBackgroundResource(R.drawable.corners_bg_cricle_blue);
                } else {
                    // Only the row whose position equals selectorPosition gets the alternate
                    // drawable; every other row is reset to the plain one.
                    if (selectorPosition == position) {
                        badge.setBackgroundResource(R.drawable.corners_bg_cricle_blue_red);
                    } else {
                        badge.setBackgroundResource(R.drawable.corners_bg_cricle_blue);
                    }
                }

        return convertView;
    }

}
