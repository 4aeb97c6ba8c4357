/*
 * Shows one day's attendance records from the server in a list with pull-to-refresh. onCreate
 * fixes the query window st to et around today, adds the title, finds the views and sets up the
 * refresh layout. onStart then shows a progress dialog and calls getKQ, which posts the window as
 * JSON. The reply reaches handler, which parses RC and OBJ, refills mDates in place and calls
 * setAdapter to build or refresh the RecyclerView; a pull-down refresh repeats the same request.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.QD.LocInfo;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordKQActivity extends BaseActivity {

    private TitleFragment titleFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String[] titleright_txt = {"更多"};
    private RecyclerView record_rv;
    private RecordKQAdapter mAdapter;
    private TextView txt;
    private LinearLayoutManager mManager;
    private MyApplication myApplication;
    /**
     * Shared by reference with RecordKQAdapter, so it is cleared and refilled rather than
     * reassigned; a new list object here would leave the adapter showing the old one.
     */
    private ArrayList<LocInfo> mDates = new ArrayList<LocInfo>();
    private Call call_getKQ;
    private ProgersssDialog progersssDialog;
    private MyToast myToast;
    /**
     * Query window as yyyy-MM-dd HH:mm:ss strings: st is midnight at the start of the day and et
     * is midnight at the start of the next day, both set once in onCreate.
     */
    private String st,et;
    private SmartRefreshLayout refreshLayout;

    private void initTitle(){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("考勤记录",false,titleright_txt);
        fragmentTransaction.add(R.id.fragment,titleFragment);
        fragmentTransaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_kq);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        setTime(new Date());
        initTitle();
        initViews();
        setRefresh();
    }

    /**
     * Builds st straight from the date, then parses that same midnight text back into a Date so
     * Calendar can add one day for et; Calendar.add carries over, so a time on the last day of a
     * month gives et at 00:00:00 on the first of the next month.
     */
    private void setTime(Date date) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日");
            st = df1.format(date) + " 00:00:00";
            String s = df1.format(date) + " 00:00:00";
            Date d1 = df.parse(s);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d1);
            cal.add(Calendar.DAY_OF_MONTH, +1);  //设置为后一天
            et = df.format(cal.getTime());
            String week = MainUtil.getWeekOfDate(date);
            String t = df2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        record_rv = findViewById(R.id.record_rv);
        txt = findViewById(R.id.txt);
    }

    /**
     * Posts {"req": st, "req1": et} to BaseUrl plus Attendance/GetChkINF with the app's access
     * token, and OkhttpUtil hands the reply to handler; the 1 passed here matches the handler case
     * that parses attendance data. If put throws, the error is only printed and nothing is sent.
     */
    private void getKQ() {
        try {
            String url = myApplication.BaseUrl + "Attendance/GetChkINF";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req", st);
            jsonObject.put("req1", et);
            OkhttpUtil.httpPost(url, jsonObject.toString(), 1, handler, myApplication.mOkHttpClient, call_getKQ, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Trigger rates of 1.0 need a drag to the full header or footer height, and with load-more off
     * only the pull-down listener reacts. finishRefresh(10000) closes the spinner after ten
     * seconds if no reply comes, while handler's case 1 closes it sooner.
     */
    private void setRefresh() {
        refreshLayout.setHeaderTriggerRate(1.0f);
        refreshLayout.setFooterTriggerRate(1.0f);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(10000);
                getKQ();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(10000);
                getKQ();
            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so with no Looper given
     * it binds there and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://考勤数据
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // Drops any pending network-error message so a failure toast does not follow a
                    // reply that arrived; case 5 likewise drops pending data messages.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("result", result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // getString throws if RC or OBJ is missing, which skips the update; a JSON
                        // null in OBJ comes back as the text "null", which the check below treats
                        // as no data.
                        String RC = "" + jsonObject1.getString("RC");
                        String OBJ = "" + jsonObject1.getString("OBJ");
                        // Only R001 with a non-null OBJ replaces the list; any other reply keeps
                        // the records already shown and gives no success toast.
                        if (RC.equals("R001")) {
                            if (!OBJ.equals("null")) {
                                ArrayList<LocInfo> list = new ArrayList<LocInfo>();
                                Type listType = new TypeToken<List<LocInfo>>() {
                                }.getType();
                                list = myApplication.mGson.fromJson(OBJ, listType);
                                mDates.clear();
                                mDates.addAll(list);
                                setAdapter();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://网络错误提示
                    handler.removeMessages(1);
                    MyToast.show(RecordKQActivity.this, "网络连接失败");
                    break;
            }
            // Runs after every message, including codes the switch does not handle, so the dialog
            // from onStart closes on success and failure alike.
            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };

    /**
     * The first call creates the adapter and layout manager and attaches them; later calls only
     * notify, since the adapter already reads mDates. txt is hidden when there are records and
     * shown for an empty list.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new RecordKQAdapter(this, mDates);
            mManager = new LinearLayoutManager(this);
            record_rv.setLayoutManager(mManager);
            record_rv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mDates.size() > 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
        }
        MyToast.show(RecordKQActivity.this, "加载成功");
    }

    /**
     * st and et are not recomputed here, so coming back to the screen on a later day still queries
     * the day computed in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A new dialog is created on every return to the foreground, together with a fresh fetch.
        // One still showing from the start before is closed first.
        if (progersssDialog != null) {
            progersssDialog.cancel();
        }
        progersssDialog = new ProgersssDialog(this, "");
        progersssDialog.show();
        getKQ();
    }
}
