/*
 * Loads the saved team list from the "Team" preferences into the application-wide
 * myApplication.teamNodes, copies it into mDatas and shows it in a RecyclerView through
 * MoreQDAdapter. It also offers two tappable rows: one opens PersonQDActivity for the stored user,
 * the other opens TeamQDActivity. Order matters in onCreate: setTeam must fill teamNodes before
 * setData copies them, and initViews must find the views before setlisteners and setData touch
 * them. mDatas is the same list object the adapter holds, so refreshing means refilling it and
 * notifying the adapter.
 */
package com.zenratix.dwzs2.QD;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreQDActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private RecyclerView listView;
    private LinearLayout tv_ll,tvs_ll,team_ll;
    private TitleFragment titleFragment;
    private String[] titleright_txt={""};
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MoreQDAdapter adapter;
    private LinearLayoutManager mManager;
    private ArrayList<TeamNode> mDatas = new ArrayList<>();
    private SharedPreferences user_sp;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_qd);
        MainUtil.setTheme(this);
        myApplication= (MyApplication) getApplication();
        // Runs before setData, because setData only copies whatever myApplication.teamNodes holds
        // at that moment.
        setTeam();
        initTitle();
        // Must come before setlisteners, setData and setAdapter, which all dereference the views
        // found here.
        initViews();
        setlisteners();
        setData();
        // Runs last, so the adapter is built around an mDatas that is already filled.
        setAdapter();
    }

    //初始化班组
    private void setTeam() {
        // An empty or absent "team" value skips parsing and leaves myApplication.teamNodes as it
        // was.
        SharedPreferences sp = getSharedPreferences("Team", MODE_PRIVATE);
        String Team = sp.getString("team", "");
        if(!Team.equals("")) {
            try {
                // Cleared before parsing, so a JSONException part-way leaves teamNodes empty rather
                // than partly filled, because the parsed teams are only added at the end.
                myApplication.teamNodes.clear();
                ArrayList<TeamNode> teamNodes=new ArrayList<>();
                JSONArray array = new JSONArray(Team);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject)array.opt(i);
                    // getString throws JSONException when a key is absent, and that one exception
                    // ends the parse of every remaining team through the catch below.
                    String TName=""+object.getString("TName");
                    String TCode=""+object.getString("TCode");
                    // Members is itself a JSON array held as a string; it is stored on the
                    // TeamNode as is and also parsed again below into MemberNode children.
                    String Members=""+object.getString("Members");
                    TeamNode team=new TeamNode(TName,TCode,Members);
                    ArrayList<MemberNode> memberNodes=new ArrayList<>();
                    JSONArray memberArray = new JSONArray(Members);
                    for (int j = 0; j < memberArray.length(); j++) {
                        JSONObject memberObj = (JSONObject)memberArray.opt(j);
                        String jsonStr=""+memberObj.toString();
                        // Each member object is turned back into text so Gson can map its fields
                        // onto MemberNode.
                        MemberNode member = myApplication.mGson.fromJson(jsonStr, MemberNode.class);
                        memberNodes.add(member);
                    }
                    team.getChildren().addAll(memberNodes);
                    teamNodes.add(team);
                }
                // teamNodes belongs to the Application, so the parsed teams stay visible to other
                // screens after this activity is gone.
                myApplication.teamNodes.addAll(teamNodes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The title fragment is added into the R.id.fragment container, with titleright_txt as a
        // one-element array holding an empty string.
        titleFragment= TitleFragment.newInstance("统计",false,titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }
    private void initViews() {
        listView = (RecyclerView)findViewById(R.id.listView);
        tv_ll=(LinearLayout)findViewById(R.id.tv_ll);
        tvs_ll=(LinearLayout)findViewById(R.id.tvs_ll);
        team_ll=(LinearLayout)findViewById(R.id.team_ll);
    }
    private void setlisteners() {
        tv_ll.setOnClickListener(this);
        tv_ll.setOnTouchListener(this);
        tvs_ll.setOnClickListener(this);
        tvs_ll.setOnTouchListener(this);
    }
    private void setData() {
        mDatas.clear();
        mDatas.addAll(myApplication.teamNodes);
        // With no teams the whole team section is hidden, and nothing in this class makes it
        // visible again.
        if(myApplication.teamNodes.size()<1)
        {
            team_ll.setVisibility(View.GONE);
        }
    }
    private void setAdapter() {
        // Only the first call builds the adapter; later calls just notify it, which works because
        // it holds mDatas by reference.
        if(this.adapter==null)
        {
            adapter=new MoreQDAdapter(this,mDatas);
            mManager = new LinearLayoutManager(this);
            listView.setLayoutManager(mManager);
            listView.setAdapter(adapter);
        }else
        {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate has created titleFragment, and the listener is set again on
        // every start.
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }
    private View.OnClickListener OtherTxtListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ll:
                // The guard checks myApplication.UserInf, but the code and name sent on come from
                // the JSON saved under "UserInf" in the "User" preferences.
                if (!myApplication.UserInf.equals(""))
                {
                    user_sp = getSharedPreferences("User", MODE_PRIVATE);
                    String UserInf_str=user_sp.getString("UserInf","");
                    UserInf UserInf = myApplication.mGson.fromJson(UserInf_str, UserInf.class);
                    Intent i=new Intent(this, PersonQDActivity.class);
                    i.putExtra("UserCode",UserInf.getUserCode());
                    i.putExtra("UserName",UserInf.getUserName());
                    startActivity(i);
                }
                break;
            case R.id.tvs_ll:
                Intent intent=new Intent(this, TeamQDActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v, event);
        // Returning false leaves the event unconsumed, so after ButtonUtil reacts to the touch the
        // same view still receives its click.
        return false;
    }
}
