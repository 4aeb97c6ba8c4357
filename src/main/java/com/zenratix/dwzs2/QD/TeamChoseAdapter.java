/*
 * Supplies rows for a team list from the TeamNode list passed to the constructor. getView inflates
 * item_list_teamchose only when no recycled view is offered, keeps its name TextView in a
 * MyViewHolder stored as the view's tag, and on every call rebinds that TextView to the team at
 * the given position.
 */
package com.zenratix.dwzs2.QD;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import java.util.List;

/**
 * Lists TeamNode entries by TName. It keeps the caller's list itself, not a copy, so changes to that
 * list show after notifyDataSetChanged.
 */
public class TeamChoseAdapter extends BaseAdapter {

    private List<TeamNode> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private MyApplication myApplication;
    private SharedPreferences sharedPreferences;

    public TeamChoseAdapter(Context context, List<TeamNode> mList) {
        this.mContext = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
    }

    public List<TeamNode> getDatas() {
        return mList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because getCount, getItem and getView all read it directly.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mHolder;
        if (convertView == null) {
            myApplication = (MyApplication) mContext.getApplicationContext();
            convertView = mInflater.inflate(R.layout.item_list_teamchose, parent, false);
            mHolder = new MyViewHolder();
            mHolder.name_txt = convertView.findViewById(R.id.name_txt);
            convertView.setTag(mHolder);
        } else {
            // A recycled row reuses its holder, so only the text changes and each visible row is
            // inflated once.
            mHolder = (MyViewHolder) convertView.getTag();
        }
        mHolder.name_txt.setText(mList.get(position).getTName());
        return convertView;

    }

    class MyViewHolder {
        private TextView name_txt;
        private TextView detail_txt;
        private TextView time_txt;
        private ImageView img;
        private LinearLayout item_ll;
        private TextView textView;

    }

}
