/*
 * Builds the "更多" screen in a fixed order inside onCreate: it sets the layout and theme, adds the
 * title fragment, finds the views, attaches listeners, copies the team data and finally attaches
 * the adapter. The title fragment is created in onCreate, so onStart can attach its right-text
 * listener. There are two paths into TJActivity. A leaf row passes the texts shown in that row.
 * tv_ll passes the current user, read from JSON saved in SharedPreferences.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.lijianxun.multilevellist.adapter.MultiLevelAdapter;
import com.lijianxun.multilevellist.model.MultiLevelModel;

import java.util.ArrayList;

/**
 * Lists the TeamNode groups held by the application as a two-level list. A leaf row or tv_ll opens
 * TJActivity with a user name and code.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TitleFragment titleFragment;
    /**
     * A single empty string passed to the title fragment as its right-side text.
     */
    private String[] titleright_txt ={""};

    private MyApplication myApplication;
    private SharedPreferences user_sp;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MyMultiLevelAdapter adapter;
    private ListView listView;
    private LinearLayout tv_ll;
    /**
     * A separate copy of the application's team list, which setData fills again and then passes to
     * the adapter.
     */
    private ArrayList<TeamNode> mDatas = new ArrayList<>();

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("更多", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more2);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        initTitle();
        initViews();
        setlisteners();
        setData();
        setAdapter();

    }
    private void initViews() {
        listView=findViewById(R.id.listView);
        tv_ll=findViewById(R.id.tv_ll);

    }
    private void setlisteners() {
        tv_ll.setOnClickListener(this);
        tv_ll.setOnTouchListener(this);
    }
    private void setData() {
        mDatas.clear();
        // Later changes to myApplication.teamNodes do not show here until setData runs again.
        mDatas.addAll(myApplication.teamNodes);
        // With no teams the list is hidden, but setAdapter still runs with the empty list.
        if (myApplication.teamNodes.size()<1){
            listView.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        // The arguments are passed as needAnimation true, autoScroll false and position 0.
        adapter = new MyMultiLevelAdapter(this, true, false, 0);
        adapter.setOnMultiLevelListener(new MultiLevelAdapter.OnMultiLevelListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id,
                                    MultiLevelModel model, MultiLevelModel parentModel) {
                // Name and code are read from the row's views, not from the model, so this relies
                // on MyMultiLevelAdapter writing them into tv and member.
                TextView userName = view.findViewById(R.id.tv);
                TextView member = view.findViewById(R.id.member);
                // Only models with no children open TJActivity. A TeamNode with zero children also
                // passes this test, and because team rows set member to "", it would open
                // TJActivity with an empty UserCode.
                if(model.getChildren().size()<=0) {
                    Intent intent = new Intent(MoreActivity.this, TJActivity.class);
                    intent.putExtra("UserName", userName.getText());
                    intent.putExtra("UserCode", member.getText());
                    startActivity(intent);
                }
            }
        });
        // The adapter itself receives item clicks, so clicks reach the onItemClick registered
        // above.
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        adapter.setList(mDatas);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached again on each start, after initTitle has created the fragment in onCreate.
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }

    private View.OnClickListener OtherTxtListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ll:
                // The guard checks the application's UserInf field, but the name and code come
                // from the JSON stored under "UserInf" in the "User" preferences.
                if (!myApplication.UserInf.equals("")){
                    user_sp = getSharedPreferences("User", MODE_PRIVATE);
                    String userInf = user_sp.getString("UserInf", "");
                    UserInf userInf1 = myApplication.mGson.fromJson(userInf, UserInf.class);
                    Intent intent= new Intent(MoreActivity.this, TJActivity.class);
                    intent.putExtra("UserName", userInf1.getUserName());
                    intent.putExtra("UserCode",userInf1.getUserCode());
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v,event);
        // Returning false lets the click listener still fire after ButtonUtil.Touch has handled
        // the press.
        return false;
    }
}
