/*
 * Binds a list of notices into list rows and records a tapped notice as read in shared
 * preferences. getView inflates a row only when no recycled view is given, caches its child views
 * in a MyViewHolder stored as the view's tag, then fills date, title, content and the unread
 * marker from the notice at that position. Clicking a row rewrites the JSON list stored under
 * "MSG_SP": Gson parses it, the entry at the same position gets state "1", and the list is saved
 * back. The click changes only that stored copy, not mList.
 */
package com.zenratix.dwzs2.TZTG;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TZTGListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TZTGInfo> mList;
    /**
     * Holds the JSON notice list under "MSG_SP" that row clicks update.
     */
    private SharedPreferences sharedPreferences;
    private MyApplication myApplication;

    public TZTGListViewAdapter(Context mContext, List<TZTGInfo> mList, SharedPreferences sharedPreferences) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
        this.sharedPreferences = sharedPreferences;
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
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // A recycled view already carries its holder in the tag, so the lookups run once per
        // inflated view and the tag must be set before the view is returned.
        if (convertView == null) {
            myApplication = (MyApplication) mContext.getApplicationContext();
            convertView = mInflater.inflate(R.layout.item_list_tztg, parent, false);
            holder = new MyViewHolder();
            holder.unread_txt = convertView.findViewById(R.id.textView);
            holder.time_txt = convertView.findViewById(R.id.time_txt);
            holder.name_txt = convertView.findViewById(R.id.name_txt);
            holder.detail_txt = convertView.findViewById(R.id.detail_txt);
            holder.item_ll = convertView.findViewById(R.id.item_ll);
            holder.img = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // 大家注意：在这里写上所有的数据绑定！！！
        SimpleDateFormat storedFormat = new SimpleDateFormat("yyyyMMdd");
        // A stored date such as an eight-digit year-month-day string is shown with dashes; a value
        // that fails to parse shows the fixed error text instead.
        SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd");
        String t = mList.get(position).getNDate();
        try {
            t = shownFormat.format(storedFormat.parse(t));
            holder.time_txt.setText(t);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.time_txt.setText("时间格式错误");
        }
        // Title and content must not be null, since trim is called on them.
        holder.name_txt.setText(mList.get(position).getNTitle().trim());
        String content = mList.get(position).getNContent().trim();

        holder.detail_txt.setText(content);

        ////////////////////////////////////////////////////////////////////判断消息是否为已读状态///////////////
        Log.e("--uc_t--", "--NOTICESTATE-" + mList.get(position).getNOTICESTATE() + "---");
        // The else branch is needed because a recycled row may still carry the previous item's
        // hidden marker; INVISIBLE keeps the marker's space so the row layout does not shift.
        if (mList.get(position).getNOTICESTATE().equals("1")) {
            holder.unread_txt.setVisibility(View.INVISIBLE);
        } else {
            holder.unread_txt.setVisibility(View.VISIBLE);
        }
        ////////////////////////////////////////////////////////////////////判断消息是否为已读状态///////////////
        holder.img.setImageResource(R.drawable.tz);
        // A new listener replaces any left on a recycled view and captures this call's position.
        holder.item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ////////////////////////////////////////////////////////////////////修改消息为已读状态///////////////
                String nid = mList.get(position).getNId();
                SharedPreferences.Editor mEdit = sharedPreferences.edit();
                String msg_json = sharedPreferences.getString("MSG_SP", "");//取出上一个获取到的公告集合
                List<TZTGInfo> cachelist = new ArrayList<TZTGInfo>();//声明一个公告集合实体类对象
                // With nothing stored the click does nothing.
                if (!msg_json.equals("")) {
                    Type type = new TypeToken<ArrayList<TZTGInfo>>() {
                    }.getType();
                    cachelist = new Gson().fromJson(msg_json, type);
                    // Indexes the stored list by row position, so the stored list must be in the
                    // same order as mList.
                    cachelist.get(position).setNOTICESTATE("1");
                    mEdit.putString("MSG_SP", new Gson().toJson(cachelist));
                    // commit writes synchronously before returning.
                    mEdit.commit();
                }
                ////////////////////////////////////////////////////////////////////修改消息为已读状态///////////////

            }
        });
        return convertView;
    }

    class MyViewHolder {
        private ImageView img;
        private TextView time_txt;
        private TextView name_txt;
        private TextView detail_txt;
        private TextView unread_txt;
        private LinearLayout item_ll;
    }
}
