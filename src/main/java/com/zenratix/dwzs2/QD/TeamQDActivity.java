/*
 * Shows the saved teams and their members as a multi-level list and opens PersonQDActivity for a
 * tapped member. onCreate builds the title, copies MyApplication.teamNodes into mDatas and then
 * hands that copy to MyMultiLevelAdapter, so the list depends on the team data QDActivity loaded
 * earlier. The title has no right-hand text, and its listener is empty.
 */
package com.zenratix.dwzs2.QD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MyMultiLevelAdapter;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.lijianxun.multilevellist.adapter.MultiLevelAdapter;
import com.lijianxun.multilevellist.model.MultiLevelModel;

import java.util.ArrayList;

// 组织签到列表

public class TeamQDActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = {""};
    private MyApplication myApplication;
    private SharedPreferences user_sp;
    private ListView listView;
    private MyMultiLevelAdapter adapter;
    private ArrayList<TeamNode> mDatas = new ArrayList<>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_qd);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        initTitle();
        initViews();
        setlisteners();
        // setData must run before setAdapter so that the adapter receives the filled list through
        // setList.
        setData();
        setAdapter();
    }

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("查看他人", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
    }

    private void setlisteners() {

    }

    private void setData() {
        mDatas.clear();
        // Takes a one-time snapshot, during onCreate, of the team list that QDActivity.setTeam
        // fills. Later changes to teamNodes are not reflected here.
        mDatas.addAll(myApplication.teamNodes);
        // With no teams the ListView is hidden, though setAdapter still attaches an empty adapter
        // to it.
        if (myApplication.teamNodes.size() < 1) {
            listView.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        adapter = new MyMultiLevelAdapter(this, true, true, 0);

        // 为列表设置点击事件
        adapter.setOnMultiLevelListener(new MultiLevelAdapter.OnMultiLevelListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MultiLevelModel item, MultiLevelModel parentItem) {
                TextView userName = (TextView) view.findViewById(R.id.tv);
                TextView code = view.findViewById(R.id.member);
                // Only items with no children open the person screen; taps on items that have
                // children do nothing here.
                if (item.getChildren().size() <= 0) {
                    Intent intent = new Intent(TeamQDActivity.this, PersonQDActivity.class);
                    // Name and code come from the row's visible text, so the extras hold
                    // CharSequence values read from the views, not fields taken from TeamNode or
                    // MemberNode.
                    intent.putExtra("UserName",userName.getText());
                    intent.putExtra("UserCode",code.getText());
                    startActivity(intent);
                }
            }
        });

        // The adapter is registered as the list's item-click listener as well as its data source.
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        // The list is handed over after the adapter is attached, and the mDatas snapshot is not
        // refreshed later.
        adapter.setList(mDatas);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title's right action is given a listener that does nothing.
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }

    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v, event);
        return false;
    }
}
