/*
 * Binds contact rows showing a name, a short number and a long number to a RecyclerView, with an
 * index header on the first row of each run of equal getTarget values. Each row view carries its
 * bound position as a tag, and the adapter's single click listener reports that position through
 * OnItemClickListener. A Filter matches names case-insensitively and swaps the displayed list for
 * the matches. mDatas and mOriginalValues both start as the caller's list.
 */
package com.zenratix.dwzs2.TXL;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import java.util.ArrayList;
import java.util.List;

public class TXLAdapter extends RecyclerView.Adapter<TXLAdapter.ViewHolder> implements Filterable, View.OnClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayFilter mFilter;
    private List<UserInfo> mOriginalValues;//调用方的数据源
    /**
     * Guards reads and replacement of mOriginalValues inside performFiltering, which Filter runs
     * on a worker thread.
     */
    private final Object mLock = new Object();
    private List<UserInfo> mDatas;//数据源
    private OnItemClickListener mItemClickListener;

    /**
     * The caller's list is kept by reference, so the activity's changes to it appear after
     * notifyDataSetChanged, and each filtering reads it as it is then.
     */
    public TXLAdapter(Context context, List<UserInfo> list) {
        this.mContext = context;
        this.mDatas = list;
        this.mOriginalValues = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_user_txl, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Every row view shares the adapter as its click listener, and onClick tells rows apart by
        // their tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    //重写onClick()方法
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag is rewritten on every bind, so a recycled view reports the position it
            // currently shows.
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    //自定义一个回调接口来实现条目点击事件
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvShortTel;
        TextView tvIndex;
        TextView tvLongTel;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvCity);
            tvShortTel = (TextView) view.findViewById(R.id.tvPhone);
            tvIndex = (TextView) view.findViewById(R.id.tv_index);
            tvLongTel = (TextView) view.findViewById(R.id.tvBZName);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        UserInfo contact = mDatas.get(position);

        holder.tvName.setText(contact.getName());
        holder.tvShortTel.setText(contact.getShortTel());
        holder.tvLongTel.setText(contact.getLongTel());
        // onClick reads this tag back as the row's position.
        holder.itemView.setTag(position);
        //第一条数据或索引字母变化时显示索引字母
        if (position == 0) {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.getTarget());
        } else {
            if (mDatas.get(position - 1).getTarget().equals(contact.getTarget())) {
                holder.tvIndex.setVisibility(View.GONE);
            } else {
                holder.tvIndex.setVisibility(View.VISIBLE);
                holder.tvIndex.setText(contact.getTarget());
            }
        }

    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The constructor keeps the caller's list here, so a snapshot is taken only for an
            // adapter without one.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserInfo>(mDatas);
                }
            }

            // A null or empty prefix restores the caller's list itself, which the adapter then
            // follows again.
            if (prefix == null || prefix.length() == 0) {
                List<UserInfo> list;
                synchronized (mLock) {
                    list = mOriginalValues;
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<UserInfo> values;
                synchronized (mLock) {
                    // Matching runs on a copy taken under the lock, so the loop does not iterate
                    // the shared list itself.
                    values = new ArrayList<UserInfo>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<UserInfo> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final UserInfo value = values.get(i);
                    final String valueText = value.getName().toString().toLowerCase();

                    //首先匹配开头或包含的字符串是否有符合的
                    if (valueText.startsWith(prefixString) || valueText.indexOf(prefixString) != -1) {
                        newValues.add(value);
                    } else {
                        //在匹配中间的是否有符合的
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This swaps in the matches, so the activity's list feeds the adapter again only
            // after an empty filter. The rows are redrawn even with zero matches.
            mDatas = (List<UserInfo>) results.values;
            notifyDataSetChanged();
        }

    }
}
