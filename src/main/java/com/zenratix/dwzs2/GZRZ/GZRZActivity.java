/*
 * Runs a paged list screen. onResume and pull-to-refresh request page 0, while load-more advances
 * page before asking for the next page. getrecord posts the page number through OkhttpUtil, which
 * reports back to handler: message 1 carries the JSON reply, and messages 5 and 6 are shown as a
 * timeout and a connection failure. An R001 reply replaces the rows for page 0 or appends them for
 * later pages, then setAdapter binds or refreshes the RecyclerView over the shared mDates list.
 * onStart reloads the access token from preferences, and onPause cancels pending calls and handler
 * messages.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilTimePicker.TimePickerView;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows log records fetched from the server page by page, with pull-to-refresh and load-more. The
 * current page index is kept in page.
 */
public class GZRZActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{


    private TextView addnew_txt, enddate_txt, other_txt;
    private LinearLayout backimg_ll, back_ll;
    private RecyclerView record_rv;

    /**
     * onClick parses the shown end-date text back with this same pattern, so writing and reading
     * the text must agree on it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TimePickerView endPV;
    private RecordAdapter mAdapter;
    private LinearLayoutManager mManager;
    /**
     * RecordAdapter receives this same list instance, so changing it and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<RecordInfo> mDates = new ArrayList<>();
    private SharedPreferences user_sp;
    private MyApplication myApplication;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Holds -1 until the first load sets it to 0. An R002 reply on page 0 leaves it at -1, and the
     * next load-more then asks for page 0 again.
     */
    private int page = -1;

    /**
     * Set to "getrecord" while a request is out. It is cleared only when a message 1 reply is
     * handled; messages 5 and 6 leave it set.
     */
    private String netState = "";

    private ProgersssDialog progersssDialog;
    private MyToast myToast;

    private int tokenstate = 0;
    private Call call_token, call_getrecord;

    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzrz);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) this.getApplication();
        initViews();
        setRefresh();
        setlisteners();
    }

    private void initViews()
    {
        addnew_txt = (TextView) findViewById(R.id.addnew_txt);
        backimg_ll = (LinearLayout) findViewById(R.id.backimg_ll);
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        record_rv = (RecyclerView) findViewById(R.id.record_rv);
        enddate_txt = (TextView) findViewById(R.id.enddate_txt);
        endPV = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        other_txt = (TextView) findViewById(R.id.othertxt);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void setlisteners()
    {
        addnew_txt.setOnClickListener(this);
        addnew_txt.setOnTouchListener(this);

        backimg_ll.setOnClickListener(this);
        backimg_ll.setOnTouchListener(this);

        enddate_txt.setOnClickListener(this);
        enddate_txt.setOnTouchListener(this);

        other_txt.setOnClickListener(this);
        other_txt.setOnTouchListener(this);
    }

    /**
     * Opening NewRZActivity or MoreActivity needs a non-empty UserInf; otherwise the tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addnew_txt:
                if (!myApplication.UserInf.equals(""))
                    startActivity(new Intent(GZRZActivity.this, NewRZActivity.class));
                break;
            case R.id.backimg_ll:
                finish();
                break;
            case R.id.enddate_txt:
            {
                // The select listener is set again on every tap, and writes the chosen day back in
                // yyyy-MM-dd form.
                endPV.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        enddate_txt.setText(sdf.format(date));
                    }
                });
                try {
                    Date enddate = null;
                    // If the text does not parse as yyyy-MM-dd, for example when it is empty, the
                    // ParseException skips show() and the picker never opens.
                    enddate = sdf.parse(enddate_txt.getText().toString());
                    endPV.setTime(enddate);
                    endPV.setCyclic(true);
                    endPV.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
                break;
            case R.id.othertxt:
            {
                if (!myApplication.UserInf.equals(""))
                    startActivity(new Intent(GZRZActivity.this, MoreActivity.class));
            }
                break;
            default:
                break;
        }
    }

    private void setRefresh() {
        // A rate of 1 means the header or footer must be dragged its full height before refresh or
        // load-more fires.
        refreshLayout.setHeaderTriggerRate(1f);
        refreshLayout.setFooterTriggerRate(1f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The 10000 ms delay closes the spinner after at most ten seconds. Handler case 1
                // closes it sooner when a reply arrives, but messages 5 and 6 leave it to this
                // delay.
                refreshLayout.finishRefresh(10000);
                // Restarting from page 0 also makes handler case 1 clear mDates before adding the
                // new rows.
                page = 0;
                getrecord(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(10000);
                // The page advances before the request. A timeout, a failure or an R002 reply rolls
                // it back, so the next load-more asks for the same page again.
                page++;
                getrecord(page);
            }
        });
    }

    /**
     * Sends a JSON body whose "req" field holds the page number as a string, posting to BaseUrl
     * plus WorkINF/GetLog_0_1 with result code 1 and the token loaded in onStart. The returned
     * Call is kept so onPause can cancel it. If put throws JSONException, the error is printed and
     * no request is sent.
     */
    private void getrecord(final int req)
    {
        netState = "getrecord";
        try {
            String url = myApplication.BaseUrl + "WorkINF/GetLog_0_1";
            JSONObject obj = new JSONObject();
            obj.put("req", "" + req);
            call_getrecord = OkhttpUtil.httpPost(url, obj.toString(), 1, handler, myApplication.mOkHttpClient, call_getrecord, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startTimer()
    {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getrecord(page);
            }
        };
    }

    /**
     * This Handler is built without a Looper argument during construction on the main thread, so
     * its messages run on the main thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // A handled reply drops any queued message 5, so a timeout already in the
                    // queue cannot roll page back after a success.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("--MTBLEDevice--", "--MTBLEDevice--result---" + result + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Prefixing "" means a JSON null OBJ becomes the text "null", which the
                        // check below compares against. A missing key throws and lands in the
                        // catch.
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            // Page 0 means a fresh load, so old rows are dropped. For example, a
                            // refresh that returns 3 records leaves exactly those 3.
                            if (page == 0)
                                mDates.clear();
                            if (!OBJ.equals("null")) {
                                List<RecordInfo> RecordInfos = new ArrayList<>();
                                Type listType = new TypeToken<List<RecordInfo>>() {
                                }.getType();
                                RecordInfos = myApplication.mGson.fromJson(OBJ, listType);
                                mDates.addAll(RecordInfos);
                            }
                            setAdapter();
                        } else if (RC.equals("R002")) {
                            page--;
                            MyToast.show(GZRZActivity.this, "没有更多信息啦!");
                        } else {
                            MyToast.show(GZRZActivity.this, "服务器错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress dialog exists only after onResume created it. Refresh and
                    // load-more rely on the layout's own spinner instead.
                    if (progersssDialog != null)
                        progersssDialog.cancel();
                    netState = "";
                    break;
                case 5:
                    // Drops result and status messages that are already queued so they are not
                    // also applied. The page rollback happens only above 0, so a failed first page
                    // stays at 0.
                    handler.removeMessages(1);
                    handler.removeMessages(6);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    if (page > 0)
                        page--;
                    MyToast.show(GZRZActivity.this, "网络连接超时");
                    if (progersssDialog != null)
                        progersssDialog.cancel();
                    break;
                case 6:
                    // Same clean-up as case 5, shown with a connection-failure toast instead of a
                    // timeout.
                    handler.removeMessages(1);
                    handler.removeMessages(5);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    if (page > 0)
                        page--;
                    MyToast.show(GZRZActivity.this, "连接服务器失败");
                    if (progersssDialog != null)
                        progersssDialog.cancel();
                    break;
            }
        }
    };

    /**
     * The layout manager and adapter are attached only on the first R001 reply; later replies just
     * notify. The success toast shows every time, even when OBJ was "null" and nothing was added.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new RecordAdapter(GZRZActivity.this, mDates);
            mManager = new LinearLayoutManager(GZRZActivity.this);
            record_rv.setLayoutManager(mManager);
            record_rv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        MyToast.show(GZRZActivity.this, "加载成功");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view go on to deliver onClick after ButtonUtil has handled the
        // touch.
        ButtonUtil.Touch(v, event);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here keeps replies from updating a paused screen; onResume reloads page 0
        // anyway.
        if (call_getrecord!=null)
            call_getrecord.cancel();
        if (call_token!=null)
            call_token.cancel();
        if (progersssDialog!=null)
            progersssDialog.cancel();
        handler.removeMessages(1);
        handler.removeMessages(200);
        handler.removeMessages(401);
        handler.removeMessages(5);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The token is read again each time the screen becomes visible, so the next getrecord uses
        // a token saved elsewhere.
        user_sp = getSharedPreferences("User", MODE_PRIVATE);
        myApplication.access_token = user_sp.getString("access_token", "");
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without user info nothing loads, and page keeps its previous value.
        if (!myApplication.UserInf.equals(""))
        {
            page = 0;
            progersssDialog = new ProgersssDialog(this,"");
            progersssDialog.show();
            getrecord(page);
        }
    }
}
