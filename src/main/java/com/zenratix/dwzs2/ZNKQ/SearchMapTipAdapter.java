/*
 * ListView adapter that shows the name of each input Tip in an item_list_teamchose row. getDatas
 * hands back the displayed list so the activity can read a tapped tip's point, and rows are
 * recycled through a holder stored in each view's tag.
 */
package com.zenratix.dwzs2.ZNKQ;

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

import com.amap.api.services.help.Tip;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import java.util.List;

public class SearchMapTipAdapter extends BaseAdapter {
    private List<Tip> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private SharedPreferences sharedPreferences;
    private MyApplication myApplication;

    public SearchMapTipAdapter(Context context, List<Tip> tips) {
        this.mContext = context;
        // The caller's list is kept by reference.
        this.mList = tips;
        this.mInflater = LayoutInflater.from(context);
    }

    public List<Tip> getDatas() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // Inflation happens only when ListView has no row to reuse; attachToRoot is false because
        // the ListView adds the row, and the holder in the tag spares later lookups.
        if (convertView == null) {
            myApplication = (MyApplication) mContext.getApplicationContext();
            convertView = mInflater.inflate(R.layout.item_list_teamchose, parent, false);
            holder = new MyViewHolder();
            holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Written on every call, since a recycled row still carries the previous tip's name.
        holder.name_txt.setText(mList.get(position).getName());
        return convertView;
    }

    /**
     * getView fills only name_txt.
     */
    class MyViewHolder {
        private ImageView img;
        private LinearLayout item_ll;
        private TextView textView;
        private TextView name_txt;
        private TextView detail_txt;
        private TextView time_txt;
    }
}
