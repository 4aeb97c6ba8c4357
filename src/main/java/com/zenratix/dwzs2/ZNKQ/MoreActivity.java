/*
 * Menu screen with four entries, each a LinearLayout that sends both touches and clicks to this
 * activity. A touch goes to ButtonUtil.Touch and is left unconsumed, so the click still fires. The
 * click is dispatched on view id to AddAreaActivity, AreaListActivity, OutKQActivity or
 * RecordKQActivity. The add-area entry is visible only when the current user's oauth value is
 * exactly "D". In onCreate, initViews has to run before setVisibility and setlistener, because
 * both use the layout fields it fills.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

public class MoreActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = new String[]{"更多"};
    private MyApplication myApplication;
    private LinearLayout addarea_ll;
    private LinearLayout area_ll;
    private LinearLayout out_ll;
    private LinearLayout record_ll;

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction =fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("更多", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }
    //其他 点击
    private View.OnClickListener OtherTxtListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        MainUtil.setTheme(this);
        myApplication=(MyApplication)getApplication();
        initTitle();
        initViews();
        // The oauth value comes from userInf on the application object. It is compared with
        // oauth.equals("D"), so a null value would throw here.
        setVisibility(myApplication.userInf.getOauth());
        setlistener();
    }

    private void setVisibility(String oauth) {
        if(oauth.equals("D")){
            addarea_ll.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE hides the entry but keeps its space in the layout, so the other entries do
            // not shift up.
            addarea_ll.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        addarea_ll=findViewById(R.id.addarea_ll);
        area_ll=findViewById(R.id.area_ll);
        out_ll=findViewById(R.id.out_ll);
        record_ll=findViewById(R.id.record_ll);
    }

    /**
     * Each entry gets this activity as both its click and its touch listener, so onTouch and
     * onClick below serve all four.
     */
    private void setlistener() {
        addarea_ll.setOnClickListener(this);
        addarea_ll.setOnTouchListener(this);
        area_ll.setOnClickListener(this);
        area_ll.setOnTouchListener(this);
        out_ll.setOnClickListener(this);
        out_ll.setOnTouchListener(this);
        record_ll.setOnClickListener(this);
        record_ll.setOnTouchListener(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v, event);
        // Returning false leaves the touch unconsumed, so the view still turns it into a click and
        // onClick runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the four entry ids are matched; a view with any other id does nothing.
        switch (v.getId()){
            case R.id.addarea_ll:
                startActivity(new Intent(MoreActivity.this,AddAreaActivity.class));
                break;
            case R.id.area_ll:
                startActivity(new Intent(MoreActivity.this,AreaListActivity.class));
                break;
            case R.id.out_ll:
                startActivity(new Intent(MoreActivity.this,OutKQActivity.class));
                break;
            case R.id.record_ll:
                startActivity(new Intent(MoreActivity.this,RecordKQActivity.class));
                break;
        }
    }
}
