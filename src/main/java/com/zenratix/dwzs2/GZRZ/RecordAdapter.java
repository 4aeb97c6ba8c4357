/*
 * Binds a list of work log records to rows of the item_gzrz layout. Each row shows the log
 * content, or a fallback text when it is empty, and the log time reformatted to month, day, hour
 * and minute. It also shows the user's name with its last two characters as a short label, and
 * loads the first photo with Glide. Tapping a row serializes that record to JSON and opens
 * RZDetialActivity with it in the "RecordInfo" extra, where it is parsed back.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.bumptech.glide.Glide;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 工作日志列表适配器
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> {
    private Gson gson = new Gson();
    private MyApplication myApplication;
    /**
     * formatter parses LogDate in the form year/month/day hour:minute:second. formatter1 rewrites
     * it as month and day with hour and minute, dropping the year and seconds.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    SimpleDateFormat formatter1 = new SimpleDateFormat("MM月dd日 HH:mm");

    private Context context;
    private List<RecordInfo> mDates;
    public RecordAdapter(Context context, List<RecordInfo> dataList) {
        this.context = context;
        this.mDates = dataList;
        myApplication = (MyApplication) context.getApplicationContext();
    }

    class MyViewHolder extends RecyclerView.ViewHolder { //定义
        LinearLayout RMessage_ll;
        TextView username_txt;
        TextView RMessage_txt;///日志内容
        TextView RTime_txt;
        TextView RMName_txt;
        ImageView img;//图片
        public MyViewHolder(View view) {
            super(view);
            RMessage_ll = view.findViewById(R.id.RMessage_ll);
            username_txt = view.findViewById(R.id.username_txt);
            RMessage_txt = view.findViewById(R.id.RMessage_txt);
            RTime_txt = view.findViewById(R.id.RTime_txt);
            RMName_txt = view.findViewById(R.id.RMName_txt);
            img = (ImageView) view.findViewById(R.id.img);
            // Starts the holder with no image so nothing shows before the first bind.
            img.setImageDrawable(null);
        }
    }

    //定义
    @Override
    public RecordAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gzrz, parent, false);
        return new RecordAdapter.MyViewHolder(view);
    }

    //绑定
    @Override
    public void onBindViewHolder(RecordAdapter.MyViewHolder holder, int position) {
        final RecordInfo recordInfo = mDates.get(position);
        if (recordInfo.getLogContent().equals("")) {
            holder.RMessage_ll.setVisibility(View.VISIBLE);
        } else {
            holder.RMessage_ll.setVisibility(View.VISIBLE);
        }
        // An empty content string is shown as the fallback text instead of a blank row.
        if (recordInfo.getLogContent().equals("")) {
           holder.RMessage_txt.setText("无");
        } else {
            holder.RMessage_txt.setText(recordInfo.getLogContent());
        }

        // When LogDate does not match formatter's pattern, the raw string is shown unchanged.
        try {
            Date date = formatter.parse(recordInfo.getLogDate());
            String format1 = formatter1.format(date);
            holder.RTime_txt.setText(format1);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.RTime_txt.setText(recordInfo.getLogDate());
        }

        holder.RMName_txt.setText(recordInfo.getUserName() + "的工作日志");
        // The short label keeps the last two characters: a four-character name "ABCD" gives
        // substring(2, 4) = "CD". Names of one or two characters are shown whole.
        if (recordInfo.getUserName().length() <= 2) {
            holder.username_txt.setText(recordInfo.getUserName());
        }
        else if (recordInfo.getUserName().length() > 2) {
            holder.username_txt.setText(recordInfo.getUserName().substring(recordInfo.getUserName().length() - 2, recordInfo.getUserName().length()));
        }

        // Loads only the first entry of PhotoArr, prefixed with the application's Base string, and
        // only when PhotoNum is a positive number. Otherwise the image is cleared, so a recycled
        // holder does not keep a previous row's photo. A non-numeric PhotoNum makes parseInt
        // throw.
        if (!recordInfo.getPhotoNum().equals("")) {
            if (Integer.parseInt(recordInfo.getPhotoNum()) > 0) {
                //Glide展示图片
                Glide.with(context).load(myApplication.Base + recordInfo.getPhotoArr()[0]).placeholder(R.mipmap.default_photo_).centerCrop().into(holder.img);
            } else {
                holder.img.setImageDrawable(null);
            }
        }else {
            holder.img.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordInfo is final, so the listener sends the record bound at this position.
                String json=gson.toJson(recordInfo);
                Intent intent = new Intent(context, RZDetialActivity.class);
                intent.putExtra("RecordInfo", json);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDates.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder for a row at
     * the same position value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
