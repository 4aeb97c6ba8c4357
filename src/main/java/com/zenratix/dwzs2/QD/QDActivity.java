/*
 * Runs the sign-in screen: it shows the user's name, the time the screen opened, the current
 * address on a map and how many times the user has signed in today, and it leads to the sign-in
 * form and to a statistics screen. onCreate rebuilds the shared team list from saved preferences,
 * wires the views and takes the map controller. onStart then reloads the stored token and user,
 * restarts locating and posts the count request. Location results and the HTTP reply come back
 * through onLocationChanged and the handler, which write into the views and into fields of the
 * shared MyApplication. onPause cancels the pending request and any queued handler messages.
 */
package com.zenratix.dwzs2.QD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QDActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    /**
     * Right-hand title text; its tap handler is attached in onStart and opens MoreQDActivity.
     */
    private String[] titleright_txt = {"统计"};
    private MyApplication myApplication;
    private MyToast myToast;
    private ProgersssDialog progersssDialog;

    private TextView sign_txt, date_txt, state_txt, address_txt, username_txt;
    private boolean state;
    private Timer timer;
    private TimerTask timerTask;
    private SharedPreferences user_sp;
    boolean isOK = false;
    /**
     * 地图属性
     */
    private AMap aMap;
    /**
     * Each lifecycle callback below forwards to this view, and setaMap must take its controller
     * before location() can use aMap.
     */
    private MapView mMapView = null;
    private ArrayList<GeoFence> geoFences = new ArrayList<>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qd);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        // Runs before any view setup so that myApplication.teamNodes is rebuilt from the "Team"
        // preferences before any later screen reads it.
        setTeam();

        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        sign_txt = findViewById(R.id.sign_txt);
        sign_txt.setOnClickListener(this);
        sign_txt.setOnTouchListener(this);//简单优化点击事件
        // Order matters: initViews must run before setTime writes date_txt, and setaMap must run
        // before onStart reaches location(), which reads aMap.
        initTitle();
        initViews();
        setTime();
        setaMap();
    }

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("签到", true, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    private void initViews() {
        username_txt = findViewById(R.id.username_txt);
        state_txt = findViewById(R.id.state_txt);
        date_txt = findViewById(R.id.date_txt);
        address_txt = findViewById(R.id.address_txt);
    }


    //------------------------------------start--------------------
    //---------------地图----------------------------

    /**
     * 初始化地图控制器对象
     */
    private void setaMap() {
        // The controller is fetched only once, so repeated calls keep the same AMap.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    /**
     * Replaced on each location() call; onDestroy releases whichever client is current at that
     * point.
     */
    private AMapLocationClient aMapLocationClient = null;
    private AMapLocationClientOption aMapLocationClientOption = null;

    /**
     * Releases the previous client, builds a fresh one and starts continuous high-accuracy locating.
     * Results arrive in onLocationChanged.
     */
    private void location() {
        //初始化定位
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        aMapLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        aMapLocationClientOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds, so a fix is requested every 2 seconds, and with the
        // cache off each result comes from a new fix rather than a cached one.
        aMapLocationClientOption.setInterval(2000);
        aMapLocationClientOption.setLocationCacheEnable(false);
        // Turns on the map's own locate button, which is separate from the client that feeds
        // onLocationChanged.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //设置定位参数
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        // 启动定位
        aMapLocationClient.startLocation();
    }


    /**
     * Called from every onStart, so returning to this screen restarts locating with a new client.
     */
    private void setLocation() {
        location();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 2000 is matched as this screen's permission request code and other codes go to the
        // superclass. Only the first result is checked, and an empty grantResults array falls to
        // the else branch and starts locating.
        if (requestCode == 2000) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            } else {
                location();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //---------------------------------------end---------------------------------
    private void setTeam() {
        // 存取组织信息
        SharedPreferences team = getSharedPreferences("Team", Context.MODE_PRIVATE);
        // An empty string means nothing is saved. In that case teamNodes is left exactly as it was,
        // not cleared.
        String team_txt = team.getString("team", "");
        if (!team_txt.equals("")) {
            try {
                // The shared list is cleared first and filled only at the end. If any JSON step
                // throws, teamNodes stays empty rather than half filled.
                myApplication.teamNodes.clear();
                ArrayList<TeamNode> teamNodes = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(team_txt);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    // getString throws JSONException when a key is missing, which ends the whole
                    // parse in the catch below.
                    String tName = "" + jsonObject.getString("TName");
                    String tCode = "" + jsonObject.getString("TCode");
                    String members = "" + jsonObject.getString("Members");
                    TeamNode teamNode = new TeamNode(tName, tCode, members);
                    ArrayList<MemberNode> memberNodes = new ArrayList<>();
                    // Members is a JSON array stored as text. Each element is turned back into
                    // text and mapped by Gson into a MemberNode child of this TeamNode.
                    JSONArray memberArray = new JSONArray(members);
                    for (int q = 0; q < memberArray.length(); q++) {
                        String memberJson = "" + ((JSONObject) memberArray.opt(q)).toString();
                        MemberNode memberNode = myApplication.mGson.fromJson(memberJson, MemberNode.class);
                        memberNodes.add(memberNode);
                    }
                    // Members are attached as children before the TeamNode is added, so every team
                    // in teamNodes carries its member list.
                    teamNode.getChildren().addAll(memberNodes);
                    teamNodes.add(teamNode);
                }
                myApplication.teamNodes.addAll(teamNodes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void setTime() {
        //实例化SimpleDateFormat，指定显示格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取当前时间Date对象
        Date date = new Date();
        //将Date对象进行格式化，产生一个String对象
        String week = MainUtil.getWeekOfDate(date);
        String formatDate = format.format(date);
        // Written once from onCreate and not refreshed, so the text shows when the screen was
        // created, followed by the weekday from MainUtil.
        date_txt.setText(formatDate + " " + week);
    }

    private ArrayList<AreaInf> mDates = new ArrayList<>();

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onStart() {
        super.onStart();
        mDates.clear();
        user_sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        // The token and user JSON are reloaded on every start, so getSignCount() below posts with the
        // current stored token.
        myApplication.access_token = "" + user_sp.getString("access_token", "");
        myApplication.UserInf = user_sp.getString("UserInf", "");
        // An empty UserInf leaves userInf and username_txt as they were before.
        if (!myApplication.UserInf.equals("")) {
            myApplication.userInf = myApplication.mGson.fromJson(myApplication.UserInf, UserInf.class);
            // Names longer than two characters show only their last two: for a five-character
            // name, substring(3, 5) keeps characters 4 and 5. Names of two characters or fewer are
            // shown whole.
            if (myApplication.userInf.getUserName().length() > 2) {
                String userNames = myApplication.userInf.getUserName().substring(myApplication.userInf.getUserName().length() - 2, myApplication.userInf.getUserName().length());
                username_txt.setText(userNames);
            } else {
                username_txt.setText(myApplication.userInf.getUserName());
            }
        }
        setLocation();
        // Attached here rather than in onCreate because the title fragment is only committed there
        // and is ready by the time onStart runs.
        titleFragment.setOtherTxtListener(OtherTxtListener);
        getSignCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Stops the last client built by location(); earlier clients were already destroyed inside
        // location().
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels in-flight requests, closes the dialog and drops queued messages 1, 2 and 5, so
        // messages already queued are not delivered while the screen is paused.
        if (call_getLatLngs != null) call_getLatLngs.cancel();
        if (call_getSignCount != null) call_getSignCount.cancel();
        if (progersssDialog != null) progersssDialog.cancel();
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(5);
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Called by the client on each interval; a null location is ignored.
        if (null != location) {
            //解析定位结果
            if (location.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                myApplication.Latitude = location.getLatitude();//获取纬度
                myApplication.Longitude = location.getLongitude();//获取经度
                // Coordinates are also stored in MyApplication for other screens. The camera
                // recenters at zoom 16 on every fix, so manual panning is undone on the next
                // update.
                LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                address_txt.setText(location.getAddress());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
            } else {
                //定位失败
                Log.e("AMapLocation", location.getErrorCode() + "----");
            }
        }
    }

    private Call call_getLatLngs;
    private Call call_getSignCount;
    private String netstate = "";

    /**
     * Asks the server for today's sign-in count by sending the window from today's midnight to the
     * next midnight as req and req1. For example, at 15:30 on day D, req is D 00:00:00 and req1 is
     * D+1 00:00:00; Calendar.add rolls the day over month and year ends.
     */
    private void getSignCount() {
        netstate = "sgin";
        Date dNow = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String req = dayFormat.format(dNow) + " 00:00:00";
        try {
            // Midnight is parsed back from the formatted string so that the Calendar starts at
            // 00:00:00 rather than at the current time.
            Date midnight = dateTimeFormat.parse(dayFormat.format(dNow) + " 00:00:00");
            Calendar cal = Calendar.getInstance();
            cal.setTime(midnight);
            cal.add(Calendar.DATE, 1);
            String req1 = dateTimeFormat.format(cal.getTime());

            String url = myApplication.BaseUrl + "Sign/GetTIMES_LOC";
            JSONObject jsonObjects = new JSONObject();
            jsonObjects.put("req", req);
            jsonObjects.put("req1", req1);
            // The reply goes to handler, and 2 matches the case in handleMessage that parses the
            // count.
            OkhttpUtil.httpPost(url, jsonObjects.toString(), 2, handler, myApplication.mOkHttpClient, call_getSignCount, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Expects JSON with RC and OBJ: RC R001 means OBJ holds today's count, any other
                // RC shows a failure toast, and a malformed body is only logged.
                case 2:
                    // Drops a queued failure message so that a successful reply is not followed by
                    // the network-error toast.
                    handler.removeMessages(5);
                    String result2 = msg.obj.toString();
                    Log.e("result2", "--result2--" + result2);
                    try {
                        JSONObject jsonObject = new JSONObject(result2);
                        String rc = "" + jsonObject.getString("RC");
                        String obj = "" + jsonObject.getString("OBJ");
                        if (rc.equals("R001")) {
                            state_txt.setText("今日已签到" + obj + "次");
                        } else {
                            myToast.show(QDActivity.this, "签到次数获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Drops queued results so that the error toast is not followed by a stale
                    // count.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    myToast.show(QDActivity.this, "网络连接失败");
                    break;
            }
            // Runs after every message, whichever case matched.
            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };


    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QDActivity.this, MoreQDActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the sign-in form; the count is requested again when this screen's onStart runs
            // on return.
            case R.id.sign_txt: {
                intent = new Intent(this, ADDSginActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed, and the click listener on sign_txt still
        // fires after ButtonUtil.Touch handles the press.
        ButtonUtil.Touch(v, event);
        return false;
    }
}
