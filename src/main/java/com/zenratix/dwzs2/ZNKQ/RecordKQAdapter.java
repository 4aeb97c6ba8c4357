/*
 * Binds each LocInfo to a row showing its address and time, and toggles the two connector views
 * view_1 and view_2 so the ends of the list look different from the middle rows.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.QD.LocInfo;
import com.google.gson.Gson;

import java.util.List;

public class RecordKQAdapter extends RecyclerView.Adapter<RecordKQAdapter.MyViewHolder> {

    private Gson gson;
    private Context context;
    /**
     * The caller's list itself, not a copy; changes appear once the caller calls
     * notifyDataSetChanged.
     */
    private List<LocInfo> mDates;

    public RecordKQAdapter(Context context, List<LocInfo> mDates) {
        this.context = context;
        this.mDates = mDates;
        this.gson = new Gson();
    }

    /**
     * Ids equal positions, so a row's id changes when items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_kq_record, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int Position) {
        LocInfo locInfo = mDates.get(Position);
        // Concatenating with "" keeps a null value from reaching setText; it shows as the text
        // null.
        myViewHolder.address_txt.setText("" + locInfo.getLocAddress());
        myViewHolder.RTime_txt.setText("" + locInfo.getLocDate());
        // Both views are set on every bind because recycled holders keep the visibility from their
        // last row. With 3 items, position 0 hides view_1, position 1 shows both and position 2
        // hides view_2; a single item hides both.
        if (mDates.size() == 1) {
            myViewHolder.view_1.setVisibility(View.INVISIBLE);
            myViewHolder.view_2.setVisibility(View.INVISIBLE);
        } else {
            if (Position == 0) {
                myViewHolder.view_1.setVisibility(View.INVISIBLE);
                myViewHolder.view_2.setVisibility(View.VISIBLE);
            } else {
                if (Position == mDates.size() - 1) {
                    myViewHolder.view_1.setVisibility(View.VISIBLE);
                    myViewHolder.view_2.setVisibility(View.INVISIBLE);
                } else {
                    myViewHolder.view_1.setVisibility(View.VISIBLE);
                    myViewHolder.view_2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDates.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView RTime_txt;
        TextView address_txt;
        View view_1;
        View view_2;

        public MyViewHolder(View view) {
            super(view);
            view_1 = view.findViewById(R.id.view_1);
            view_2 = view.findViewById(R.id.view_2);
            address_txt = (TextView) view.findViewById(R.id.address_txt);
            RTime_txt = (TextView) view.findViewById(R.id.RTime_txt);
        }
    }
}
