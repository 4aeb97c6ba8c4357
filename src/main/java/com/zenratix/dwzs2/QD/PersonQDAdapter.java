/*
 * Renders each LocInfo in the activity's shared list as a row showing the user's initial, the name
 * and time, the content, the address and, when photos are present, a four-column photo grid whose
 * paths are prefixed with myApplication.Base. Because the adapter holds the caller's list itself,
 * getCount and getView reflect whatever the activity has put in it when notifyDataSetChanged runs.
 */
package com.zenratix.dwzs2.QD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.LoadPhotoAdapter;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PersonQDAdapter extends BaseAdapter {
    private Context context;
    private List<LocInfo> mDatas;
    private MyApplication myApplication;
    private LoadPhotoAdapter photoAdapter;
    private RecyclerView rvResultPhoto;
    private LayoutInflater inflater;
    private List<String> path = new ArrayList<String>();
    public PersonQDAdapter(Context context, List<LocInfo> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
        myApplication = (MyApplication) context.getApplicationContext();
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no row carries
        // photo state over from another position.
        inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.item_list_per, null);
        TextView firstname_txt = (TextView) convertView.findViewById(R.id.firstname_txt);
        TextView username_txt = (TextView) convertView.findViewById(R.id.username_txt);
        TextView message_txt = (TextView) convertView.findViewById(R.id.message_txt);
        RecyclerView rvResultPhoto = (RecyclerView) convertView.findViewById(R.id.rvResultPhoto);
        TextView address_txt = (TextView) convertView.findViewById(R.id.address_txt);
        // The avatar text is the first character of the name, or the empty name itself when it has
        // no characters.
        if (mDatas.get(position).getUserName().length() > 0) {
            username_txt.setText(mDatas.get(position).getUserName().substring(0, 1));
        } else {
            username_txt.setText(""+mDatas.get(position).getUserName());
        }
        firstname_txt.setText(mDatas.get(position).getUserName() + "           " +mDatas.get(position).getLocDate());
        message_txt.setText(mDatas.get(position).getLocContent());
        address_txt.setText(mDatas.get(position).getLocAddress());
        // The photo grid is filled only when PhotoNum is non-empty, parses to a number above zero
        // and PhotoArr is present. The empty check runs first, so parseInt never sees an empty
        // string. For example, a PhotoNum of 0 or a null PhotoArr leaves the grid without an
        // adapter.
        if (mDatas.get(position).getPhotoNum().equals("") || Integer.parseInt(mDatas.get(position).getPhotoNum())<=0
                ||mDatas.get(position).getPhotoArr()==null){}else {
            // A new path list is made for each row, so the photo adapter of an earlier row keeps
            // its own list.
            path = new ArrayList<String>();
            if ( mDatas.get(position).getPhotoArr()!=null){
                for (String photo : mDatas.get(position).getPhotoArr()) {
                    // Each stored photo path is prefixed with myApplication.Base before it is
                    // handed to LoadPhotoAdapter.
                    photo = myApplication.Base + photo;
                    path.add(photo);
                }
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            rvResultPhoto.setLayoutManager(gridLayoutManager);
            photoAdapter = new LoadPhotoAdapter(context, path);
            rvResultPhoto.setAdapter(photoAdapter);
        }
        return convertView;
    }
}
