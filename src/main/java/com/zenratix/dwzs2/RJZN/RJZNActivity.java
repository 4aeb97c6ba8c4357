/*
 * Shows a software guide screen made of a menu of six entries and a text panel. Clicking an entry
 * hides the menu, shows the panel and fills its title and body with fixed help text for that
 * entry. Clicking txt_ll_ brings the menu back. onCreate must call initViews before setlisteners,
 * because the listeners are attached to the fields initViews fills. Each clickable view also gets
 * a touch listener that passes the event to ButtonUtil.Touch and returns false, so the click still
 * fires afterwards.
 */
package com.zenratix.dwzs2.RJZN;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

public class RJZNActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * A single empty entry, passed to the title fragment as its right-side text.
     */
    private String[] titleright_txt={""};
    private TitleFragment titleFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout ll_1,ll_2,ll_3,ll_4,ll_5,ll_6;
    private TextView txt;
    private RelativeLayout re;
    private LinearLayout txt_ll,txt_ll_;
    private TextView title;

    private MyApplication myApplication;

    /**
     * Adds the title fragment into the R.id.fragment container, which must already exist, so
     * onCreate calls this only after setContentView.
     */
    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("软件指南", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment,titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rjzn);

        myApplication=(MyApplication) getApplication();

        MainUtil.setTheme(RJZNActivity.this);

        initTitle();
        initViews();
        setlisteners();
    }

    /**
     * Caches the views the click handlers use; showMenu toggles re (the menu) against txt_ll (the
     * text panel).
     */
    private void initViews() {
        re=(RelativeLayout)findViewById(R.id.re);
        ll_1=(LinearLayout)findViewById(R.id.ll_1);
        ll_2=(LinearLayout)findViewById(R.id.ll_2);
        ll_3=(LinearLayout)findViewById(R.id.ll_3);
        ll_4=(LinearLayout)findViewById(R.id.ll_4);
        ll_5=(LinearLayout)findViewById(R.id.ll_5);
        ll_6=(LinearLayout)findViewById(R.id.ll_6);
        txt_ll=(LinearLayout)findViewById(R.id.txt_ll);
        txt_ll_=(LinearLayout)findViewById(R.id.txt_ll_);
        txt=(TextView)findViewById(R.id.txt);
        title=(TextView)findViewById(R.id.title);
    }

    private void setlisteners() {
        ll_1.setOnClickListener(this);
        ll_1.setOnTouchListener(this);
        ll_2.setOnClickListener(this);
        ll_2.setOnTouchListener(this);
        ll_3.setOnClickListener(this);
        ll_3.setOnTouchListener(this);
        ll_4.setOnClickListener(this);
        ll_4.setOnTouchListener(this);
        ll_5.setOnClickListener(this);
        ll_5.setOnTouchListener(this);
        ll_6.setOnClickListener(this);
        ll_6.setOnTouchListener(this);
        txt_ll_.setOnClickListener(this);
        txt_ll_.setOnTouchListener(this);
    }


    @Override
    public void onClick(View view) {
       // Each entry switches to the text panel first, then sets its title and body; ll_1 and ll_4
       // share the same body text.
       switch (view.getId()) {
           case R.id.ll_1:
               showMenu(false);
               title.setText("用户注册");
               txt.setText("注册成功后可以获取信息");
               break;

           case R.id.ll_2:
               showMenu(false);
               title.setText("工作日志");
               txt.setText("1.写新日志时定位需要手动点击获取\n\n2.首次进入页面刷新最新的20条\n\n3.上拉列表获取更多内容每次刷新20条");
               break;

           case R.id.ll_3:
               showMenu(false);
               title.setText("智能考勤");
               txt.setText("1.出差的考勤可以在更多页面中找到\n\n2.更多页面中可以查看考勤打卡记录\n\n3.如果拥有权限更多中会有添加考勤地点功能\n\n4.个人的考勤地点如需添加及修改请联系行政人员");
               break;

           case R.id.ll_4:
               showMenu(false);
               title.setText("签到");
               txt.setText("注册成功后可以获取信息");
               break;

           case R.id.ll_5:
               showMenu(false);
               title.setText("公司通讯录");
               txt.setText("1.通过名字和号码都可以进行查询\n\n2.查询后点击用户选择长短号选择确定后可以拨打电话");
               break;

           case R.id.ll_6:
               showMenu(false);
               title.setText("添加考勤地点");
               txt.setText("1.可以搜索需要添加的地点\n\n2.搜到后可以移动屏幕屏幕中央的指针会跟着移动\n\n3.确定好指针位置后按右上角的添加按钮就会以指针为中心生成考勤围栏\n\n4.拖动考勤围栏四周的指针能对围栏范围进行调整\n\n5.最终确定好围栏范围后点击上传编辑地址名称后方可确认上传");
               break;

           case R.id.txt_ll_:
               showMenu(true);
               break;

           default:break;
       }
    }

    /**
     * Keeps the menu and the text panel mutually exclusive: true shows the menu and hides the
     * panel, false does the reverse.
     */
    private void showMenu(boolean show){
        if (show){
            re.setVisibility(View.VISIBLE);
            txt_ll.setVisibility(View.GONE);
        }else{
            re.setVisibility(View.GONE);
            txt_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ButtonUtil.Touch(view,motionEvent);
        // Returning false leaves the event unconsumed, so after ButtonUtil.Touch runs the view's
        // click listener still gets the tap.
        return false;
    }
}
