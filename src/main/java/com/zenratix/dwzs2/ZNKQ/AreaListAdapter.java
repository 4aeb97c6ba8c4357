/*
 * Supplies the rows of the area list, each inflated from item_list_arealist and showing the name
 * of the AreaInf at that position. Count and items are read straight from the list passed to the
 * constructor, which is held by reference. changeState records a chosen position and asks the list
 * view to redraw.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.Settings.AreaInf;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AreaInf> mlist;
    /**
     * -1 means no row is chosen; changeState replaces it and triggers a redraw.
     */
    int selectorPosition = -1;

    public AreaListAdapter(Context mContext, ArrayList<AreaInf> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;

    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions, so id 3 means the fourth AreaInf in mlist.
        return position;
    }
    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_arealist, null);
        TextView companyname_txt=view.findViewById(R.id.companyname_txt);
        ImageView companyname_img=view.findViewById(R.id.companyname_img);
        String id = mlist.get(position).getID();
        // Only the name is shown; each call inflates a new row without a parent.
        companyname_txt.setText(mlist.get(position).getName());

        return view;
    }

}
