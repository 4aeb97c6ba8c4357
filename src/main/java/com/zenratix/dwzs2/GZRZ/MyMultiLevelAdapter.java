/*
 * Renders each visible model into a row view, reusing row views through a Holder kept in the
 * view's tag. The row's content is chosen by the model's level, and every row is indented in
 * proportion to its level.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dwzs.R;

import com.lijianxun.multilevellist.adapter.MultiLevelAdapter;
import com.lijianxun.multilevellist.model.MultiLevelModel;

/**
 * Draws level 0 rows as TeamNode names and level 1 rows as MemberNode users showing name, code and
 * icon.
 */
public class MyMultiLevelAdapter extends MultiLevelAdapter {
    public MyMultiLevelAdapter(Context context, boolean needAnimation, boolean autoScroll, int ActivePosition) {
        super(context, needAnimation, autoScroll, ActivePosition);

    }

    @Override
    public View onCreateView(int index, View view, ViewGroup parent) {
        Holder vh;
        // A null view means a fresh inflation. Otherwise the recycled view already carries its
        // Holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_multilevel, null);
            vh=new Holder(view);
            view.setTag(vh);
        }else{
            vh = (Holder) view.getTag();
        }
        MultiLevelModel mMultiLevelModel = (MultiLevelModel) getItem(index);

        // The level decides the cast: level 0 must be TeamNode and level 1 MemberNode. Any other
        // level only gets padding.
        switch (mMultiLevelModel.getLevel()) {
            case 0:
                TeamNode team = (TeamNode) mMultiLevelModel;
                vh.tv.setText(team.getTName());
                // Cleared because recycled rows may hold a member code, and MoreActivity reads
                // this text on click.
                vh.member.setText("");
                // The icon is hidden only for team rows.
                vh.img.setVisibility(View.GONE);
                break;
            case 1:
                MemberNode member = (MemberNode) mMultiLevelModel;
                vh.tv.setText(member.getUserName());
                vh.member.setText(member.getUserCode());
                vh.img.setVisibility(View.VISIBLE);
                break;
        }
        // Left padding grows 50 per level: level 0 gives 10, and level 1 gives 60.
        view.setPadding((mMultiLevelModel.getLevel() * 50)+10, 10, 10, 10);
        return view;
    }
    class  Holder{
        ImageView img;
        TextView tv,member;
        public Holder(View view){
            img=view.findViewById(R.id.img);
            tv=view.findViewById(R.id.tv);
            member=view.findViewById(R.id.member);
        }
    }
}
