/*
 * Loads one user's work-log entries from the server and shows them on a swipeable calendar with a
 * list below it. onCreate first copies the "Team" preference into the application's teamNodes. It
 * then asks for a three-month window around today: getMonthData builds the range, getrecord posts
 * it, and the reply comes back on handler, which refills the shared recordInfoList, marks the
 * logged days on the calendar and lists the entries of the centre month. Later calendar changes
 * either fetch a new window or filter the cached recordInfoList for one day. onStart reloads
 * access_token, and onPause cancels the calls and pending messages.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.necer.ncalendar.calendar.NCalendar;
import com.necer.ncalendar.listener.OnCalendarChangedListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 记工日志界面
public class TJActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{
    private TextView touch;
    private TextView enddate_txt, titletxt; // 结束时间、日期

    private Button bt_add; // 添加新日志
    private RecyclerView record_rv; // 日志列表
    private LinearLayout backimg_ll, back_ll; // 返回
    private TextView sign_txt; // 暂无数据
    private TextView other_txt; // 其它

    /**
     * Cancelled in onPause when not null.
     */
    private Call call_getrecord, call_token;
    private Timer timer;
    private TimerTask timerTask;

    private TimePickerView endPV; // 年月弹框
    private NCalendar ncalendar; // 日历控件

    private SharedPreferences team_sp, user_sp; // 获取存储的Preference

    private MyApplication myApplication;
    private MyToast myToast;
    private ProgersssDialog progersssDialog;

    private LinearLayoutManager mManager;
    private RecordAdapter mAdapter;
    /**
     * Holds the records of the last "R001" reply. It is cleared on each such reply and then copied
     * into myApplication.recordInfoList, which the calendar listener filters later.
     */
    private ArrayList<RecordInfo> mDates = new ArrayList<>();

    /**
     * sdf builds the "yyyy-MM-dd" day keys that filtering compares, sdf1 reads and writes the
     * month-picker text, and sdf2 parses each record's LogDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * The time part is literal text, so every formatted date carries 08:00:00 whatever the hour of
     * the Date; locDate is built with it.
     */
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd 08:00:00");
    /**
     * Set to "getrecord" when a request goes out and reset only after a success message; timeout
     * and failure messages leave it set.
     */
    private String netState = ""; // 接口请求回调标志

    /**
     * The last date the calendar reported. The listener compares the new date with it to tell a
     * month swipe, a week swipe and a day tap apart.
     */
    private LocalDate localDate = LocalDate.now().minusYears(0); // 默认今日
    /**
     * Centre of the window last requested, set only by getMonthData; the reply handler lists just
     * this month's entries.
     */
    private LocalDate centerDate = LocalDate.now().minusYears(0); // 默认今日
    /**
     * Filled in onStart and by the month picker; the TimerTask from startTimer passes them to
     * getrecord.
     */
    private String start, end; // 开始日期、结束日期
    private int tokenstate = 0;
    /**
     * The tapped day formatted by sdf3, sent to NewRZActivity as the "date" extra. It is set only
     * for days that show the add button.
     */
    String locDate="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tj);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        // getMonthData touches no views, only the progress dialog and the request, so it can run
        // before initViews.
        getMonthData(LocalDate.now());// 初始月份
        setTeam(); // 存储班组

        initViews();
        setNcalendar(); //日历控件的滑动监听
        setRefresh();   //下拉刷新[未启用]
        setlisteners();
    }

    // 初始班组数据
    private void setTeam(){
        // 清空本地班组数据
        team_sp = getSharedPreferences("Team", Context.MODE_PRIVATE);
        String team = team_sp.getString("team","");
        // An empty or missing "team" entry leaves teamNodes as it was, without clearing it.
        if (!team.equals("")) {
            try {
                myApplication.teamNodes.clear();
                ArrayList<TeamNode> teamNodes = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(team);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                    // getString throws when a key is missing, which abandons the whole parse
                    // through the catch below.
                    String TName = "" + jsonObj.getString("TName");
                    String TCode = "" + jsonObj.getString("TCode");
                    String Members = "" + jsonObj.getString("Members");
                    TeamNode teamNode = new TeamNode(TName, TCode, Members);
                    ArrayList<MemberNode> memberNodes = new ArrayList<>();
                    JSONArray jsonArray1 = new JSONArray(Members);
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        // Each member object is turned back into text so that Gson can map it to
                        // MemberNode.
                        String memberJson = "" + jsonArray1.opt(j).toString();
                        MemberNode memberNode = myApplication.mGson.fromJson(memberJson, MemberNode.class);
                        memberNodes.add(memberNode);
                    }
                    teamNode.getChildren().addAll(memberNodes);
                    teamNodes.add(teamNode);
                }
                // Entries go into teamNodes only after the whole array parses. A JSONException part
                // way leaves teamNodes cleared and empty.
                myApplication.teamNodes.addAll(teamNodes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 初始化控件
    private void initViews(){
        titletxt = findViewById(R.id.titletxt); // 日期
        ncalendar = findViewById(R.id.ncalendar); // 日历
        bt_add = findViewById(R.id.bt_add); // 添加
        sign_txt = findViewById(R.id.sign_txt); // 无数据
        backimg_ll = findViewById(R.id.backimg_ll); // 返回
        back_ll = findViewById(R.id.back_ll);
        record_rv =  findViewById(R.id.record_rv); // 日志列表
        enddate_txt = findViewById(R.id.enddate_txt); // 日志日期
        Calendar c = Calendar.getInstance();
        // Starts as today in "yyyy-MM-dd". onStart copies this text into start, and the month
        // picker overwrites it with "yyyy-MM".
        enddate_txt.setText(sdf.format(c.getTime()));
        endPV = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);//类型年月
        other_txt = findViewById(R.id.othertxt); // 其它
    }

    // 获取中心日期前后各一个月的数据
    private void getMonthData(LocalDate localDate) {
        String min="", plus="", day="";
        LocalDate startDate = localDate.minusMonths(1); //获得前一个月日期对象
        LocalDate endDate = localDate.plusMonths(1); //获得后一个月日期对象
        centerDate=localDate; //当前中心日期 全局变量
        min = startDate.getMonthOfYear() + ""; //获得月份
        plus = endDate.getMonthOfYear() + "";
        day = MainUtil.GetDayCountOfMonth(endDate.getYear(),endDate.getMonthOfYear()) + "";
        // Zero-padding keeps the bounds in "yyyy-MM-dd", the form getrecord sends with " 00:00:00"
        // appended.
        if(startDate.getMonthOfYear() < 10) min = "0"+startDate.getMonthOfYear();
        if(endDate.getMonthOfYear() < 10) plus = "0"+endDate.getMonthOfYear();

        String start = startDate.getYear()+"-"+min+"-"+"01";
        String end = endDate.getYear()+"-"+plus+"-"+day;
        // Any open dialog is closed first, so repeated fetches never stack dialogs; the handler
        // closes the new one when any message arrives.
        if(progersssDialog!=null) progersssDialog.cancel();
        progersssDialog = new ProgersssDialog(TJActivity.this,"");
        progersssDialog.show();
        getrecord(start, end);
    }

    // 日历控件的滑动监听
    private void setNcalendar() {
        ncalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChanged(LocalDate date) {
                // These "yyyy-MM-dd" keys are only compared for equality with one another, never
                // parsed.
                String currentLocalDate = ""+localDate ;
                String currentDate = ""+date ;
                String title=date.getYear()+"年"+date.getMonthOfYear()+"月";
                titletxt.setText(title);
                Date currTime=new Date();
                Date newTime=date.toDate();
                long betweenDays = 0;
                long newTimeLong=newTime.getTime();
                // toDate gives midnight at the start of the picked day, and the integer division
                // drops partial days. At 15:00, a day seven days back gives 7 days and 15 hours,
                // floored to 7, so the button shows; eight days back gives 8, so it hides. Today
                // gives 0, and future days fail after().
                betweenDays = (currTime.getTime() - newTimeLong) / (1000 * 60 * 60 * 24);
                //只有今日之前7天内才能添加日志
                if(currTime.after(newTime) && (int)betweenDays<=7){
                    Date dt=date.toDate();
                    locDate=sdf3.format(dt);
                    Log.e("locDate","locDate: "+locDate);
                    bt_add.setVisibility(View.VISIBLE);
                }else{
                    bt_add.setVisibility(View.GONE);
                }
                // When the listener reports the same date again, nothing below runs, so it neither
                // fetches again nor filters the list again.
                if(!currentLocalDate.equals(currentDate)){
                    String minDate = ""+date.minusMonths(1) ;
                    String plusDate = ""+date.plusMonths(1) ;

                    String min1DateW = ""+date.minusWeeks(1) ;
                    String plus1DateW = ""+date.plusWeeks(1) ;

                    // A move of exactly one month from the last date counts as a month swipe and
                    // fetches a new three-month window centred on the new date.
                    if(minDate.equals(currentLocalDate) ||
                            plusDate.equals(currentLocalDate)){
                        localDate=date;
                        getMonthData(localDate); // 初始月份
                    }else if(min1DateW.equals(currentLocalDate) ||
                            plus1DateW.equals(currentLocalDate)){
                        // On a week swipe, if either neighbouring week falls in the month at the
                        // centre of the fetched window, the day is filtered from the cached list
                        // with no request. Otherwise the window is fetched again around the new day.
                        if(date.minusWeeks(1).getMonthOfYear() == centerDate.getMonthOfYear() || date.plusWeeks(1).getMonthOfYear() == centerDate.getMonthOfYear()){//说明在本月
                            localDate=date;

                            // Builds the same zero-padded "yyyy-MM-dd" key that sdf produces from
                            // each LogDate, so plain string equality picks the day's records.
                            String month=""+date.getMonthOfYear();
                            String day=""+date.getDayOfMonth();
                            if( date.getMonthOfYear() < 10)  month="0"+date.getMonthOfYear();
                            if( date.getDayOfMonth() < 10) day="0"+date.getDayOfMonth();
                            String thisDate = date.getYear()+"-"+month+"-"+day;
                            List<RecordInfo> adapterInfo = new ArrayList<>();
                            for (int i = 0; i < myApplication.recordInfoList.size(); i++) {
                                String date1 = myApplication.recordInfoList.get(i).getLogDate();
                                Date tDate = null;
                                try {
                                    // A record whose LogDate fails to parse is skipped, and the
                                    // rest are still checked.
                                    tDate = sdf2.parse(date1);
                                    String tDate1=sdf.format(tDate);
                                    if(tDate1.equals(thisDate)){
                                        adapterInfo.add(myApplication.recordInfoList.get(i));
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Both branches install the filtered list, so an empty day clears the
                            // previous entries; only the "no data" label differs.
                            if (adapterInfo.size() > 0) {
                                setAdapter(adapterInfo);
                                sign_txt.setVisibility(View.GONE);
                            } else {
                                setAdapter(adapterInfo);
                                sign_txt.setVisibility(View.VISIBLE);
                            }
                        }else{
                            localDate=date;
                            getMonthData(localDate); // 初始月份
                        }
                    } else { // 日期
                        int datey = date.getYear();
                        int datem = date.getMonthOfYear();
                        int dated = date.getDayOfMonth();
                        LocalDate tomorrow = date.plusDays(1);
                        int datem1 = tomorrow.getMonthOfYear();
                        int dated1 = tomorrow.getDayOfMonth();

                        String month2=""+date.getMonthOfYear();
                        String day2=""+date.getDayOfMonth();
                        String month1=""+tomorrow.getMonthOfYear();
                        String day1=""+tomorrow.getDayOfMonth();
                        if( date.getMonthOfYear() < 10)  month2="0"+date.getMonthOfYear();
                        if( date.getDayOfMonth() < 10) day2="0"+date.getDayOfMonth();
                        if( tomorrow.getMonthOfYear() < 10) month1="0"+tomorrow.getMonthOfYear();
                        if( tomorrow.getDayOfMonth() < 10) day1="0"+tomorrow.getDayOfMonth();
                        // Only start, the picked day as "yyyy-MM-dd", is used for matching below.
                        String start = date.getYear()+"-"+month2+"-"+day2;
                        int startDay = date.getDayOfMonth();
                        String end = tomorrow.getYear()+"-"+month1+"-"+day1;
                        int endDay = tomorrow.getDayOfMonth();
                        // Updated before filtering, so the next swipe is measured from this tapped
                        // day.
                        localDate=date;

                        List<RecordInfo> adapterInfo = new ArrayList<>();
                        for (int i = 0; i < myApplication.recordInfoList.size(); i++) {
                            String date1 = myApplication.recordInfoList.get(i).getLogDate();
                            Date tDate = null;
                            try {
                                tDate = sdf2.parse(date1);
                                String tDate1=sdf.format(tDate);
                                if(tDate1.equals(start)){
                                    adapterInfo.add(myApplication.recordInfoList.get(i));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (adapterInfo.size() > 0) {
                            setAdapter(adapterInfo);
                            sign_txt.setVisibility(View.GONE);
                        } else {
                            setAdapter(adapterInfo);
                            sign_txt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    // 设置监听
    private void setlisteners() {
        backimg_ll.setOnClickListener(this);
        backimg_ll.setOnTouchListener(this);
        titletxt.setOnClickListener(this);
        titletxt.setOnTouchListener(this);

        other_txt.setOnClickListener(this);
        other_txt.setOnTouchListener(this);

        bt_add.setOnClickListener(this); // 跳转新增日志
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        // Every view sent here also has the onTouch animation attached in setlisteners.
        switch (v.getId()) {
            case R.id.backimg_ll:
                this.finish();
                break;
            case R.id.titletxt: // 顶部日期
                // The listener is set again on each tap; a picked month moves both the calendar
                // and the fetched window to that month's first day.
                endPV.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        Date currTime=new Date();
                        enddate_txt.setText(sdf1.format(date));
                        start = enddate_txt.getText().toString();
                        ncalendar.setDate(start+"-01");
                        getMonthData(LocalDate.parse(start+"-01"));
                    }
                });
                try {
                    // sdf1 reads only the leading "yyyy-MM" of the text. DateFormat.parse(String)
                    // ignores trailing characters, so the first-run "yyyy-MM-dd" text also parses.
                    Date endDate = sdf1.parse(enddate_txt.getText().toString());
                    endPV.setTime(endDate);
                    endPV.setCyclic(true);
                    endPV.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.othertxt: // 其它
                // Opens another instance of this same screen with this intent's extras copied, so
                // it asks for the same UserCode and UserName.
                Intent intent1 = new Intent(TJActivity.this, TJActivity.class);
                intent1.putExtras(getIntent());
                startActivity(intent1);
                break;
            case R.id.bt_add:
                Intent intent = new Intent(TJActivity.this, NewRZActivity.class);
                intent.putExtra("date",locDate);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    // 获取记工记录
    private void getrecord(String start, String end){
        this.netState = "getrecord";
        Intent intent = getIntent();
        String UserCode = intent.getStringExtra("UserCode");
        String UserName = intent.getStringExtra("UserName");
        Log.e("--MTBLEDevice--","--MTBLEDevice--result---" + UserCode + UserName + "---"+start+" 00:00:00"+end+" 00:00:00");
        try {
            String getrecord = myApplication.BaseUrl + "WorkINF/GetLog_1_1";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req", ""+UserCode);
            jsonObject.put("req1", ""+UserName);
            jsonObject.put("req2", start+" 00:00:00");
            jsonObject.put("req3", end+" 00:00:00");
            Log.e("TAG", "getrecord: start="+start+" 00:00:00");
            Log.e("TAG", "getrecord: end="+end+" 00:00:00");
            // The reply is delivered to handler; this class handles what values 1 (success), 5
            // (timeout) and 6 (connection failure).
            OkhttpUtil.httpPost(getrecord, jsonObject.toString(), 1, handler, myApplication.mOkHttpClient, call_getrecord, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task asks for the start and end fields set in onStart or by the picker, not for a
     * three-month window.
     */
    private void startTimer(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getrecord(start, end);//开始,结束
            }
        };
    }

    // 请求日志后请求回调处理
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //成功
                    // A success drops any queued timeout message so that no timeout toast follows
                    // a good reply.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("--MTBLEDevice--","--MTBLEDevice--result---" + result + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when RC or OBJ is absent; the catch below then leaves
                        // the list and the calendar points unchanged.
                        String RC = ""+jsonObject.getString("RC");
                        String OBJ = ""+jsonObject.getString("OBJ");
                        if(RC.equals("R001")) { // 日志记录
                            // Both lists are emptied before parsing. An "R001" reply whose OBJ is
                            // JSON null, which getString returns as "null", therefore leaves them
                            // empty and shows the "no data" label.
                            mDates.clear();
                            myApplication.recordInfoList.clear();
                            if (!OBJ.equals("null")) {
                                List<RecordInfo> recordList = new ArrayList<>();
                                Type recordListType = new TypeToken<List<RecordInfo>>() {
                                }.getType();
                                recordList = myApplication.mGson.fromJson(OBJ, recordListType);
                                mDates.addAll(recordList);
                                myApplication.recordInfoList.addAll(mDates);
                                List<String> strings=new ArrayList<>();
                                for (int i = 0; i < myApplication.recordInfoList.size(); i++) {
                                    String date = myApplication.recordInfoList.get(i).getLogDate();
                                    // One LogDate that fails to parse ends this loop and skips the
                                    // list refresh below, through the ParseException catch.
                                    Date tDate = sdf2.parse(date);
                                    strings.add((sdf.format(tDate)));
                                }
                                // Each record marks its day on the calendar, with days given in
                                // sdf's "yyyy-MM-dd" form.
                                ncalendar.setPoint(strings);
                            }

                            List<RecordInfo> adapterInfo = new ArrayList<>();
                            for (int i = 0; i < myApplication.recordInfoList.size(); i++) {
                                String date = myApplication.recordInfoList.get(i).getLogDate();
                                Date tDate = sdf2.parse(date);
                                Log.e("--centerDate--",date+"---"+tDate.getMonth()+"---"+centerDate.getMonthOfYear());
                                // Date.getMonth is zero-based, hence the +1. Only the month number
                                // is compared. For a centre in month 3, records from months 2 and
                                // 4 of the window get calendar points but stay out of the list.
                                if(tDate.getMonth()+1==centerDate.getMonthOfYear()){
                                    adapterInfo.add(myApplication.recordInfoList.get(i));
                                }
                            }
                            if (adapterInfo.size() > 0) {
                                setAdapter(adapterInfo);
                                sign_txt.setVisibility(View.GONE);
                            } else {
                                setAdapter(adapterInfo);
                                sign_txt.setVisibility(View.VISIBLE);
                            }
                        } else if(RC.equals("R004")){ // 无更多记录
                            MyToast.show(TJActivity.this, "没有更多信息啦!");
                        } else {
                            MyToast.show(TJActivity.this, "服务器错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                case 5:// 请求超时
                    // A timeout drops queued success and other messages, so only the timeout toast
                    // is shown.
                    handler.removeMessages(1);
                    handler.removeMessages(6);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    MyToast.show(TJActivity.this, "网络连接超时");
                    break;
                case 6: // 连接异常
                    handler.removeMessages(1);
                    handler.removeMessages(5);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    MyToast.show(TJActivity.this, "连接服务器失败");
                    break;
            }

            // The progress dialog closes after every message, including a what value with no case.
            if(progersssDialog!=null){
                progersssDialog.cancel();
            }
        }
    };

    // 填充数据
    private void setAdapter(List<RecordInfo> lists) {
        // A new adapter and layout manager are created on each call, so the list returns to the
        // top whenever it is refilled.
        mAdapter = new RecordAdapter(TJActivity.this,lists);
        mManager = new LinearLayoutManager(this);
        record_rv.setLayoutManager(mManager);
        record_rv.setAdapter(mAdapter);
    }

    // 下拉刷新
    private void setRefresh() {
    }

    // 触摸动画
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v,event);
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // touch animation.
        return false;
    }

    // 界面退出
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the calls and removing messages 1, 200, 401 and 5 keeps a late reply from
        // updating the list or showing a toast after the screen is paused.
        if(call_getrecord!=null){
            call_getrecord.cancel();
        }
        if(call_token!=null){
            call_token.cancel();
        }
        if(progersssDialog!=null){
            progersssDialog.cancel();
        }
        handler.removeMessages(1);
        handler.removeMessages(200);
        handler.removeMessages(401);
        handler.removeMessages(5);
    }

    // 界面启动
    @Override
    protected void onStart() {
        // start takes the current enddate_txt text and end becomes tomorrow in "yyyy-MM-dd". The
        // access_token is read again from the "User" preferences on each start, so later requests
        // use the stored value.
        super.onStart();
        Date startTime = new Date();
        start = enddate_txt.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.DATE, 1);
        Date endTime = calendar.getTime();
        end = sdf.format(endTime);
        user_sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        myApplication.access_token = user_sp.getString("access_token","");
    }
}
