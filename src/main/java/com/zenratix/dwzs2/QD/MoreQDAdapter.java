/*
 * Adapter that lists teams, one row each, showing the team code and name. It holds the caller's
 * list by reference, so the owner changes that list and calls notifyDataSetChanged to refresh.
 * Tapping a row turns its TeamNode into JSON with Gson and opens TeamRecordActivity with that text
 * under the "ClassC" extra.
 */
package com.zenratix.dwzs2.QD;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.google.gson.Gson;

import java.util.List;

public class MoreQDAdapter extends RecyclerView.Adapter<MoreQDAdapter.MyViewHolder> {
    private List<TeamNode> teams;
    private Gson gson=new Gson();
    private Context context;

    public MoreQDAdapter(Context context, List<TeamNode> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_qd,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured by the click listener below, so each row sends the team that was bound to it at
        // bind time.
        TeamNode teamNode = teams.get(position);

        holder.code_txt.setText(teamNode.getTCode());
        holder.name_txt.setText(teamNode.getTName());

        // A fresh listener is attached on every bind, replacing the one from the row's previous
        // team when the view is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ClassStr=gson.toJson(teamNode);
                Intent intent=new Intent(context, TeamRecordActivity.class);
                intent.putExtra("ClassC",ClassStr);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return teams.size(); // 数据项的数量
    }

    @Override
    public long getItemId(int position) {
        // 返回指定位置的数据项的ID
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt,code_txt;
        public MyViewHolder(View itemView) {
            super(itemView);
            name_txt=itemView.findViewById(R.id.name_txt);
            code_txt=itemView.findViewById(R.id.code_txt);
        }
    }
}
