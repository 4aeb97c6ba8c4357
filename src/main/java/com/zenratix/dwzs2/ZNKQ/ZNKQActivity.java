/*
 * Runs an attendance check-in screen: it loads the user's attendance areas from the server, or
 * from a cached copy, registers each as a four-corner geofence and draws its outline on the map.
 * The geofence broadcast receiver records, per fence, whether the device is inside, and enables
 * the sign button only while at least one fence reports inside. Location updates keep the shared
 * coordinates in MyApplication current, and a tap on the button posts them to the server. Every
 * HTTP reply comes back through the Handler keyed by a message code. netstate, kqstate and
 * locationstate decide how a reply is treated. A sign attempt that does not clearly succeed is
 * queued in the "ZNKQ" preferences and re-uploaded on the next onStart.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能考勤 定位打卡
 * 用户需要开户钱围栏功能
 * */
public class ZNKQActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,AMapLocationListener,GeoFenceListener{
    /**
     * One action string serves two purposes: GeoFenceClient uses it for its pending intent, and
     * onCreate adds it to the receiver's filter. The two must stay equal or fence events are never
     * delivered.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.zenratix.znjx.UtilAll.ZNKQActivity";
    private AMap aMap;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private Call call_getLatLngs,call_sgin,call_later_sgin;
    private SharedPreferences user_sp,znkq_sp;
    private ProgersssDialog progersssDialog;
    private GeoFenceClient mGeoFenceClient;
    private ArrayList<GeoFence> geoFences = new ArrayList<>();
    private String[]titleright_txt = {"更多"};
    private TextView date_txt,state_txt,username_txt,sign_txt,address_txt;
    private MapView mMapView = null;
    private AMapLocationClient aMapLocationClient = null;
    private AMapLocationClientOption aMapLocationClientOption = null;
    boolean isOK = false;
    private MyToast myToast;
    private ArrayList<AreaInf> mDates = new ArrayList<>();
    private MyApplication myApplication;
    private boolean state;
    private Timer timer;
    private TimerTask timerTask;
    private String netstate = "";                                                   //网络状态：getLatLngs  ----获取围栏区域；sgin ---打卡； ；
    private ArrayList<ZNKQInfo> znkqInfos = new ArrayList<>();
    /**
     * Built with no Looper argument, so it runs on the thread that created the activity. The what
     * codes 1, 2 and 3 match the codes passed to OkhttpUtil by getLatLngs, sgin and later_sgin.
     * Codes 5, 6 and 401 are handled as failure outcomes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = "";
            switch (msg.what) {
                case 1:                                        //getLatLngs      获取围栏区域
                    // A reply has arrived, so any pending code-5 failure message is dropped so it
                    // cannot also fire. Every reply case starts this way.
                    handler.removeMessages(5);
                    result = msg.obj.toString();
                    Log.e("result","----"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String RC = "" + jsonObject.getString("RC");
                    String obj = "" + jsonObject.getString("OBJ");
                    // Areas, fence states, registered fences and map overlays are all cleared
                    // before RC is checked. Cached areas drawn in onStart are replaced, not
                    // doubled, and a non-R001 reply leaves the map empty.
                    mDates.clear();
                    hashMap.clear();
                    myApplication.areaInfs.clear();
                    mGeoFenceClient.removeGeoFence();
                    aMap.clear();
                    // Only R001 is treated as success. OBJ is then parsed by Gson as a list of
                    // AreaInf, and each area becomes both a geofence and an outline.
                    if (RC.equals("R001")) {
                        ArrayList<AreaInf> areaInfs = new ArrayList<>();
                        Type type = new TypeToken<List<AreaInf>>() {}.getType();
                        areaInfs = myApplication.mGson.fromJson(obj, type);
                        myApplication.areaInfs.addAll(areaInfs);
                        mDates.addAll(areaInfs);
                        for (int i = 0; i < mDates.size(); i++) {
                            setPolygon(mDates.get(i));

                        }
                        // The raw OBJ JSON is cached under "AreaInf" so that onStart can redraw
                        // the areas before the network replies.
                        user_sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spedit = user_sp.edit();
                        spedit.putString("AreaInf", obj);
                        spedit.commit();
                        netstate = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    break;
                case 2:                      //紧急打卡
                    handler.removeMessages(5);
                    result = msg.obj.toString();
                    Log.e("result","----"+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String RC = "" + jsonObject.getString("RC");
                        String obj = "" + jsonObject.getString("OBJ");
                        // On R001, OBJ is shown in the success toast and the screen closes.
                        if (RC.equals("R001")) {
                            myToast.show(ZNKQActivity.this,"打卡成功"+obj);
                            finish();
                        }else {
                            // Any other RC also shows a success toast, using the current local
                            // time, and the attempt is handed to setznkq_sp for queuing. The
                            // record is then uploaded later by later_sgin.
                            myToast.show(ZNKQActivity.this,"打卡成功"+MainUtil.getNowTime());
                            setznkq_sp();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    netstate = "";
                    break;
                case 3:                              //离线打卡记录 上报
                    handler.removeMessages(5);
                    result = msg.obj.toString();
                    Log.e("result","--1--"+result);
                    // The queue is cleared in preferences and in memory only on R001. Otherwise it
                    // stays stored and is sent again on the next onStart.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String RC = "" + jsonObject.getString("RC");
                        String obj = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            znkq_sp = getSharedPreferences("ZNKQ", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spedit = znkq_sp.edit();
                            spedit.putString("ZNKQInfos", "");
                            spedit.commit();
                            znkqInfos.clear();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    netstate = "";
                    break;
                case 5:                        //网络超时
                    // Any reply still in the queue is removed, so a late answer cannot be
                    // processed after the failure toast. setznkq_sp queues the attempt only if a
                    // sign was in progress (kqstate 1).
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    handler.removeMessages(401);
                    handler.removeMessages(6);
                    myToast.show(ZNKQActivity.this,"网络连接失败");
                    setznkq_sp();
                    break;
                case 6:                      //紧急打卡
                    handler.removeMessages(5);
                    Log.e("result3","----"+netstate);
                    // This case applies only while a sign request is pending. The result depends
                    // on the last location callback: with a good fix the attempt is queued
                    // offline, reported as done and the screen closes; with a failed fix, signing
                    // is reported as failed.
                    if (netstate.equals("sgin")){
                        if (locationstate){
                            myToast.show(ZNKQActivity.this,"打卡成功"+MainUtil.getNowTime());
                            setznkq_sp();
                            finish();
                        }else {
                            myToast.show(ZNKQActivity.this,"打卡失败");
                        }
                    }
                    netstate = "";
                    break;
                case 401:                      //紧急打卡
                    handler.removeMessages(5);
                    // A sign request pending at this point is treated as success: it is queued
                    // offline, a success toast with the current time is shown, and the screen
                    // closes.
                    if (netstate.equals("sgin")){
                        myToast.show(ZNKQActivity.this,"打卡成功"+MainUtil.getNowTime());
                        setznkq_sp();
                        finish();
                    }
                    netstate = "";
                    break;
            }
            // The progress dialog opened by onClick is closed after every message, whatever its
            // code.
            if (progersssDialog != null)
                progersssDialog.cancel();
        }
    };
    /**
     * Set to 1 by sgin and reset to 0 by setznkq_sp. At most one offline record is written per
     * tap, even if several failure messages arrive for it.
     */
    private int kqstate = 0;
    /**
     * Builds a record from the displayed address, the latest coordinates in MyApplication, the
     * current time and location type "1". It appends the record to the in-memory queue and
     * rewrites the whole list as JSON under "ZNKQInfos". The in-memory list must already hold the
     * earlier stored records, which onStart loads, or they would be overwritten.
     */
    private void setznkq_sp() {
        if (kqstate == 1){
            ZNKQInfo znkqInfo = new ZNKQInfo();
            znkqInfo.setAddress(""+address_txt.getText().toString());
            znkqInfo.setLatitude(myApplication.Latitude);
            znkqInfo.setLongitude(myApplication.Longitude);
            znkqInfo.setTime(new Date());
            znkqInfo.setLocType("1");

            znkqInfos.add(znkqInfo);
            String ZNKQInfos = myApplication.mGson.toJson(znkqInfos);
            znkq_sp = getSharedPreferences("ZNKQ", Context.MODE_PRIVATE);
            SharedPreferences.Editor spedit = znkq_sp.edit();
            spedit.putString("ZNKQInfos", ZNKQInfos);
            spedit.commit();

            kqstate = 0;

        }

    }

    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Places the title fragment, titled 智能考勤 with the single right-hand text 更多, into
     * R.id.fragment. onStart later attaches its right-hand click listener, so this must run first.
     */
    private void initTitle() {    //初始话Fragment
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("智能考勤",true,titleright_txt);//传递过去的值可自定义，可写数组也可以直接定义字符串
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();

    }   //初始话Fragment
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_znkq);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        mMapView = (MapView)findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded. This one must come before getMap in
        // setaMap, and onResume, onPause, onSaveInstanceState and onDestroy forward the rest.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        sign_txt = (TextView)findViewById(R.id.sign_txt);
        sign_txt.setOnClickListener(this);
        sign_txt.setOnTouchListener(this);
        // The button starts disabled and grey. Only the geofence receiver, or setUI, enables it
        // once the device is inside an area.
        sign_txt.setEnabled(false);
        sign_txt.setBackgroundColor(Color.parseColor("#c0c0c0"));

        initTitle();//初始話Fragment
        initViews();
        setTime();
        setaMap(); //初始化地图

        setmGeoFenceClient();
        // Areas are requested only if the application already holds a token. onStart runs after
        // this and reloads the token from the "User" preferences, but it does not request the
        // areas again.
        if (!myApplication.access_token.equals("")){
            getLatLngs();
        }
        // The receiver is registered as not exported, for both connectivity changes and fence
        // events; onDestroy unregisters it. Connectivity broadcasts fail the action check in
        // onReceive and are ignored.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        ContextCompat.registerReceiver(this, mGeoFenceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Asks for enter, leave and stay events. Fence triggers are delivered as broadcasts with
     * GEOFENCE_BROADCAST_ACTION rather than directly to this activity. The listener only receives
     * fence-creation results, which onGeoFenceCreateFinished ignores.
     */
    private void setmGeoFenceClient() {
        mGeoFenceClient = new GeoFenceClient(getApplicationContext());
        // 设置希望侦测的围栏触发行为，默认只侦测用户进入围栏的行为
         mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED);
        //设置广播
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        //创建一个监听
        mGeoFenceClient.setGeoFenceListener(this);
    }

    //添加多边形围栏方式
    private void setPolygon(AreaInf areaInf) {
        // Each area supplies exactly four latitude/longitude string pairs. Double.parseDouble
        // throws NumberFormatException if any is not numeric, which stops the loop that draws the
        // areas.
        List<DPoint> dPoints = new ArrayList<DPoint>();
        dPoints.add(new DPoint(Double.parseDouble(areaInf.getLat1()), Double.parseDouble(areaInf.getLong1())));
        dPoints.add(new DPoint(Double.parseDouble(areaInf.getLat2()), Double.parseDouble(areaInf.getLong2())));
        dPoints.add(new DPoint(Double.parseDouble(areaInf.getLat3()), Double.parseDouble(areaInf.getLong3())));
        dPoints.add(new DPoint(Double.parseDouble(areaInf.getLat4()), Double.parseDouble(areaInf.getLong4())));
        // The area name becomes the fence's custom id, which the receiver later reads back and can
        // show as the address.
        mGeoFenceClient.addGeoFence(dPoints, areaInf.getName().toString());

        LatLng latLng1 = new LatLng(Double.parseDouble(areaInf.getLat1()),Double.parseDouble(areaInf.getLong1()));
        LatLng latLng2 = new LatLng(Double.parseDouble(areaInf.getLat2()),Double.parseDouble(areaInf.getLong2()));
        LatLng latLng3 = new LatLng(Double.parseDouble(areaInf.getLat3()),Double.parseDouble(areaInf.getLong3()));
        LatLng latLng4 = new LatLng(Double.parseDouble(areaInf.getLat4()),Double.parseDouble(areaInf.getLong4()));
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(latLng1);
        latLngs.add(latLng2);
        latLngs.add(latLng3);
        latLngs.add(latLng4);

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.add( latLng1, latLng2, latLng3, latLng4);
        // Fill alpha 0 makes the polygon transparent, so only its 6-pixel blue outline is drawn.
        polygonOptions.strokeWidth(6).strokeColor(Color.parseColor("#4799E8")).fillColor(Color.argb(0,0,0,0));
        aMap.addPolygon(polygonOptions);
    }
    private void initViews() {
        date_txt = (TextView)findViewById(R.id.date_txt);
        username_txt = (TextView)findViewById(R.id.username_txt);
        state_txt = (TextView)findViewById(R.id.state_txt);
        address_txt = (TextView)findViewById(R.id.address_txt);
    }
    private void setaMap() {  //初始化地图
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }
    private void location(){
        // Any earlier client is destroyed first, because onStart calls this each time the activity
        // becomes visible. Without this, two clients would both feed onLocationChanged.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);

        aMapLocationClientOption = new AMapLocationClientOption();
        // High-accuracy mode with a 3-second interval and no cache, so each callback carries a
        // fresh fix rather than a stored one.
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setInterval(3 * 1000);
        aMapLocationClientOption.setLocationCacheEnable(false);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }
    private void setLocation() {  //定位
        location();
    }
    //系统权限管理页面的参数
    private static final int MY_LOCATION_REQUEST_CODE = 2000;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == MY_LOCATION_REQUEST_CODE) {
            // A denied first result shows a toast. A grant, or an empty result array, falls
            // through to starting location.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            } else {//定位权限
                location();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Writes the date, time and weekday once. Nothing refreshes it, so it shows the time the
     * screen was created.
     */
    private void setTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();          //下面是写了个将日期转化为星期几
        String week = MainUtil.getWeekOfDate(date);
        String time = "" + sf.format(date);
        date_txt.setText(time + " " + week);
    }

    /**
     * Marks the network state and sends an authenticated GET; the reply arrives as handler message
     * 1.
     */
    private void getLatLngs() {//获取围栏区域
        netstate = "getLatLngs";
        String url = myApplication.BaseUrl + "Attendance/GetChkArea";
        OkhttpUtil.httpGet(url, 1, handler, myApplication.mOkHttpClient, call_getLatLngs, myApplication.access_token);
    }

    /**
     * Runs on each return to the screen. It first retries stored offline check-ins, then redraws
     * cached areas, reloads the token, shows the user name and restarts location.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mDates.clear();
        hashMap.clear();
        user_sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        znkq_sp = getSharedPreferences("ZNKQ", Context.MODE_PRIVATE);

        // The stored queue is loaded into znkqInfos before uploading. setznkq_sp appends to that
        // list, so a new failure keeps the older records rather than replacing them.
        String later_sgin = znkq_sp.getString("ZNKQInfos", "");
        if (!later_sgin.equals("")){
            ArrayList<ZNKQInfo> znkqInfoArrayList = new ArrayList<>();
            Type type = new TypeToken<List<ZNKQInfo>>() {}.getType();
            znkqInfoArrayList = myApplication.mGson.fromJson(later_sgin, type);
            znkqInfos.clear();
            znkqInfos.addAll(znkqInfoArrayList);

            later_sgin(later_sgin);
        }

        String areaInfJson = user_sp.getString("AreaInf", "");
        // Concatenating with "" turns a missing token into an empty string. getLatLngs relies on
        // that empty value to skip the request in onCreate.
        myApplication.access_token = ""+user_sp.getString("access_token","");
        // Cached areas are drawn straight away so fences exist before the server reply. Message 1
        // later clears and rebuilds them.
        if (!areaInfJson.equals("")) {
            myApplication.areaInfs.clear();
            ArrayList<AreaInf> areaInfs = new ArrayList<>();
            Type type = new TypeToken<List<AreaInf>>() {}.getType();
            areaInfs = myApplication.mGson.fromJson(areaInfJson, type);
            myApplication.areaInfs.addAll(areaInfs);
            mDates.addAll(areaInfs);
            for (int i = 0; i < mDates.size(); i++) {
                setPolygon(mDates.get(i));
            }
        }
        //显示用户姓名。 “2”
        if (!myApplication.UserInf.equals("")) {
            myApplication.userInf = myApplication.mGson.fromJson(myApplication.UserInf, UserInf.class);
            Log.e("result","--getAreaArrStr--"+myApplication.userInf.getAreaArrStr());
            String username = "";
            // Only the last two characters of a longer name are shown: "ABCD" gives "CD". Names of
            // two or fewer characters are shown whole.
            if (myApplication.userInf.getUserName().length() > 2) {
                username = myApplication.userInf.getUserName().substring(myApplication.userInf.getUserName().length() - 2,myApplication.userInf.getUserName().length());
                username_txt.setText(username);
            } else {
                username_txt.setText(myApplication.userInf.getUserName());
            }
        }
        // Location starts here without a permission check in this method.
        // onRequestPermissionsResult starts it again after a grant.
        setLocation();
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. Skipping this would leak it, and a
        // second unregister would throw.
        unregisterReceiver(mGeoFenceReceiver);
        mMapView.onDestroy();
        if (null != aMapLocationClient){
            aMapLocationClient.onDestroy();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (call_getLatLngs != null){
            call_getLatLngs.cancel();
        }
        if (call_sgin != null){
            call_sgin.cancel();
        }
        if (call_later_sgin != null){
            call_later_sgin.cancel();
        }
        if (progersssDialog != null){
            progersssDialog.cancel();
        }
        // In-flight calls are cancelled and queued messages 1, 2 and 5 removed, so a reply that
        // lands after pausing does not update the map or finish the screen.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(5);
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    //TitleFragment 右边文字监听
    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ZNKQActivity.this,MoreActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Only error code 0 counts as a fix. It updates the shared coordinates used by sgin,
     * setznkq_sp and the zero check in onClick, shows the address and centres the map at zoom 16.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                myApplication.Latitude = amapLocation.getLatitude();
                myApplication.Longitude = amapLocation.getLongitude();
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                address_txt.setText(amapLocation.getAddress());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                // locationstate tells handler case 6 whether a failed sign can be reported as
                // queued success or must be reported as failed. It keeps the last result and
                // starts true.
                locationstate = true;
            } else {
                //ErrCode是错误码
                Log.e("AMapLocation", amapLocation.getErrorCode() + "--1--");
                locationstate = false;
            }
        }else {
            Log.e("AMapLocation", "--2--");
        }

    }

    /**
     * Maps fence id to whether the device was last reported inside that fence. Only the receiver
     * fills it, and onStart and message 1 clear it.
     */
    private HashMap<String,Boolean> hashMap = new HashMap<>();
    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int i, String s) {
    }
    private boolean locationstate = true;
    /**
     * Only fence broadcasts are processed. Enter and leave events update hashMap, while stay
     * events leave it unchanged; the button is then enabled if any fence is marked inside.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收广播
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                //获取当前触发的围栏的状态，进入，离开，停留
                int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
                //获取自定义的围栏标识
                String customId = "" + bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
                //获取围栏ID
                String fenceId = "" + bundle.getString(GeoFence.BUNDLE_KEY_FENCEID);
                //获取当前有触发的围栏对象
                GeoFence fence = bundle.getParcelable(GeoFence.BUNDLE_KEY_FENCE);
                LatLng latLng = new LatLng(myApplication.Latitude,myApplication.Longitude);
                Log.e("customId","" + customId +"---status2---"+customId+"---"+fenceId);
                if (!customId.equals("null")){
                    if (status == GeoFence.STATUS_IN){
                        hashMap.put(fenceId,true);
                    }else if (status == GeoFence.STATUS_OUT){
                        hashMap.put(fenceId,false);
                    }
                }
                // A true entry enables the button and returns at once, so a false entry visited
                // earlier cannot leave it disabled. The button ends disabled only when every entry
                // is false. With an empty map nothing changes.
                for (String key:hashMap.keySet()) {
                    Log.e("hashMap",""+hashMap.get(key)+"---status2---"+customId+"---"+fenceId);
                    if (hashMap.get(key)){
                        sign_txt.setEnabled(true);
                        sign_txt.setBackgroundResource(R.color.bg_blue);
                        state_txt.setText("您已进入考勤区域");
                        state_txt.setTextColor(Color.parseColor("#696969"));

                        // If no location address has arrived yet, the fence's custom id, which is
                        // the area name, is shown instead.
                        if (address_txt.getText().toString().equals("")){
                            address_txt.setText(customId);
                        }
                        return;
                    }else {
                        sign_txt.setEnabled(false);
                        sign_txt.setBackgroundColor(Color.parseColor("#c0c0c0"));
                        state_txt.setText("您未进入考勤区域");
                        state_txt.setTextColor(Color.parseColor("#FF0000"));
                    }
                }
            }
        }
    };


    /**
     * Tests the current coordinates against each area's corners with MainUtil.PtInPolygon. It sets
     * the button and status text the same way the receiver does, stopping at the first area that
     * contains the point.
     */
    private void setUI(){
        LatLng latLng = new LatLng(myApplication.Latitude,myApplication.Longitude);          //判断是否在指定的多边形区域内
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i=0;i<mDates.size();i++){
            AreaInf areaInf = mDates.get(i);
            LatLng latLng1 = new LatLng(Double.parseDouble(areaInf.getLat1()),Double.parseDouble(areaInf.getLong1()));
            LatLng latLng2 = new LatLng(Double.parseDouble(areaInf.getLat2()),Double.parseDouble(areaInf.getLong2()));
            LatLng latLng3 = new LatLng(Double.parseDouble(areaInf.getLat3()),Double.parseDouble(areaInf.getLong3()));
            LatLng latLng4 = new LatLng(Double.parseDouble(areaInf.getLat4()),Double.parseDouble(areaInf.getLong4()));
            latLngs.add(latLng1);
            latLngs.add(latLng2);
            latLngs.add(latLng3);
            latLngs.add(latLng4);
            if (MainUtil.PtInPolygon(latLng, latLngs)){
                sign_txt.setEnabled(true);
                sign_txt.setBackgroundResource(R.color.bg_blue);
                state_txt.setText("您已进入考勤区域");
                state_txt.setTextColor(Color.parseColor("#696969"));
                break;
            }else {
                sign_txt.setEnabled(false);
                sign_txt.setBackgroundColor(Color.parseColor("#c0c0c0"));
                state_txt.setText("您未进入考勤区域");
                state_txt.setTextColor(Color.parseColor("#FF0000"));
            }
        }

    }

    /**
     * netstate "sgin" and kqstate 1 mark a sign as in progress, so cases 2, 5, 6 and 401 can queue
     * it. The body sends the trimmed address, latitude, longitude and type "1" as req to req3, and
     * the reply arrives as message 2.
     */
    private void sgin(){//紧急打卡
        netstate = "sgin";
        kqstate = 1;
        try {
            String url = myApplication.BaseUrl +"Attendance/UpLoadChkINF";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req", address_txt.getText().toString().trim());
            jsonObject.put("req1", String.valueOf(myApplication.Latitude));
            jsonObject.put("req2", String.valueOf(myApplication.Longitude));
            jsonObject.put("req3", "1");

            OkhttpUtil.httpFreePost(url,jsonObject.toString(),2, handler, myApplication.mOkHttpClient, call_sgin,myApplication.access_token, 5, 15000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is replaced by a fresh read of "ZNKQInfos", so the upload always reflects what
     * is currently stored.
     */
    private void later_sgin(String later_sgin) {

        znkq_sp = getSharedPreferences("ZNKQ", Context.MODE_PRIVATE);
        later_sgin = znkq_sp.getString("ZNKQInfos", "");

        if (!later_sgin.equals("")){
            ArrayList<ZNKQInfo> znkqinfo = new ArrayList<>();
            Type type = new TypeToken<List<ZNKQInfo>>() {}.getType();
            znkqinfo = myApplication.mGson.fromJson(later_sgin, type);
            ArrayList<ZNKQInfo> znkqInfos = new ArrayList<>();
            for (int i = 0;i<znkqinfo.size();i++){
                // The age in whole days uses integer division by 86,400,000 ms. A record 6.9 days
                // old gives 6 and is kept, while one 7.2 days old gives 7 and is dropped.
                int day = (int) ((System.currentTimeMillis() - znkqinfo.get(i).getTime().getTime()) / (1000 * 3600 * 24));
                if (day<7){             //最多上报七天内的记录
                    znkqInfos.add(znkqinfo.get(i));
                }
            }
            Log.e("result3","----"+znkqInfos.size());

            // The surviving records are serialized again and sent as a single JSON string inside
            // the req field. The reply arrives as message 3, and only R001 clears the stored
            // queue.
            if (znkqInfos.size()>0){
                String ZNKQInfos = myApplication.mGson.toJson(znkqInfos);
                netstate = "sginlater_sgin";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("req", ZNKQInfos);
                    String json = jsonObject.toString();
                    String url = myApplication.BaseUrl +"Attendance/UpLoadChkINF_later";
                    OkhttpUtil.httpFreePost(url,json,3, handler, myApplication.mOkHttpClient, call_later_sgin,myApplication.access_token, 5, 15000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // When every stored record is a week old or more, the queue is emptied without
                // contacting the server.
                znkq_sp = getSharedPreferences("ZNKQ", Context.MODE_PRIVATE);
                SharedPreferences.Editor spedit = znkq_sp.edit();
                spedit.putString("ZNKQInfos", "");
                spedit.commit();
            }
        }else {
            if (progersssDialog != null)
                progersssDialog.cancel();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_txt:
                // A new dialog is created on each tap. It is closed by the zero-coordinate check
                // below or at the end of handleMessage.
                progersssDialog = new ProgersssDialog(ZNKQActivity.this,"");
                progersssDialog.show();//显示dialog

                // Both coordinates stay 0 until the first location fix arrives.
                if (myApplication.Latitude == 0 && myApplication.Longitude == 0){
                    progersssDialog.cancel();
                    myToast.show(ZNKQActivity.this, "请等待定位成功后再试");
                    return;
                }else {
                    sgin();
                }
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.sign_txt:
                ButtonUtil.Touch(v,event);
                break;
        }
        // Returning false lets the click still reach onClick after ButtonUtil.Touch has handled
        // the press feedback.
        return false;
    }
}
