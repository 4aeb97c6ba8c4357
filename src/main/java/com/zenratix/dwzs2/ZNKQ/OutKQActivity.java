/*
 * Out-of-office attendance sign-in. On each start it reloads the access token and user info from
 * the "User" preferences into the application object and restarts AMap location. Each good
 * location fix stores the latitude and longitude on the application object, shows the address and
 * centres the map on it. Tapping the sign text opens a progress dialog and posts the shown address
 * and stored coordinates through OkhttpUtil, whose outcome comes back to the handler. The handler
 * toasts the result, finishes on success and closes the dialog. onPause drops pending calls, the
 * dialog and queued messages, and the map view is driven through the activity lifecycle.
 */
package com.zenratix.dwzs2.ZNKQ;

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
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OutKQActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = new String[]{"更多"};
    private TextView sign_txt;
    private MapView mMapView = null;
    private AMapLocationClient aMapLocationClient = null;
    private AMapLocationClientOption aMapLocationClientOption = null;
    private AMap aMap;
    boolean isOK = false;
    private MyApplication myApplication;
    private SharedPreferences user_sp;
    private boolean state;
    private MyToast myToast;
    private ArrayList<AreaInf> mDates = new ArrayList<>();
    private String netstate = "";
    private Call call_getLatLngs;
    private ProgersssDialog progersssDialog;
    private Call call_sgin;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so handleMessage may touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5://网络连接失败
                    //移除所有请求
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    // Queued messages of kinds 1 and 2 are removed first, so a reply still waiting
                    // in the queue cannot toast after this failure message.
                    myToast.show(OutKQActivity.this, "网络连接失败");
                    break;
                case 2:
                    // msg.obj holds the server reply text for the request posted with what 2. A
                    // queued failure message is removed so it cannot toast after the reply.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("result", "----" + result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // getString throws if RC or OBJ is missing. The JSONException is logged and
                        // reported as a failed sign, and the dialog below is still closed.
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        // Only RC "R001" counts as success. A reply of {"RC":"R001","OBJ":"ok"}
                        // shows "打卡成功ok" and closes the screen, while "R002" shows "打卡失败" and the
                        // user stays to retry.
                        if (RC.equals("R001")) {
                            myToast.show(OutKQActivity.this, "打卡成功"+OBJ);
                            finish();
                        }else{
                            myToast.show(OutKQActivity.this, "打卡失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        myToast.show(OutKQActivity.this, "打卡失败");
                    }

                    break;
            }
            // The dialog is closed after every message, including message kinds the switch does
            // not handle.
            if(progersssDialog!=null)
                progersssDialog.cancel();
        }
    };
    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title's right-hand "更多" text opens the menu screen.
            Intent intent=new Intent(OutKQActivity.this,MoreActivity.class);
            startActivity(intent);
        }
    };
    private ArrayList<GeoFence> geoFences = new ArrayList<>();
    private TextView date_txt, address_txt;

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("出差考勤", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_kq);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        sign_txt = findViewById(R.id.sign_txt);
        sign_txt.setOnClickListener(this);
        sign_txt.setOnTouchListener(this);
        initTitle();
        initViews();
        setTime();
        setaMap();

    }

    private void initViews() {
        date_txt = findViewById(R.id.date_txt);
        address_txt = findViewById(R.id.address_txt);
    }

    private void setaMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    private void location() {
        // A fix arrives every 2000 ms with caching off, so each reading is fresh rather than a
        // stored position. The client of an earlier start is released first.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);//设置定位回调监听
        aMapLocationClientOption = new AMapLocationClientOption();

        //设置定位模式为高精度
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        aMapLocationClientOption.setInterval(2000);

        //不使用缓存定位
        aMapLocationClientOption.setLocationCacheEnable(false);

        // aMap is read here, so setaMap must run in onCreate before onStart calls location().
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //给定位客户端对象设置定位参数
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        //启动定位
        aMapLocationClient.startLocation();
    }

    private void setLocation() {
        location();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2000 is the request code this screen handles. If grantResults is empty, the condition is
        // false and location() still starts.
        if (requestCode == 2000) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(OutKQActivity.this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            } else {
                location();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setTime() {
        // The label shows the date and time, then the weekday text from MainUtil. It is computed
        // once in onCreate and is not updated while the screen stays open.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String week = MainUtil.getWeekOfDate(date);
        String dates = format.format(date);
        date_txt.setText(dates + " " + week);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDates.clear();
        user_sp = getSharedPreferences("User", MODE_PRIVATE);
        user_sp.getString("AreaInf", "");
        // Token and user info are reloaded on every start, so requests after returning to this
        // screen use the stored values; missing keys give "".
        myApplication.access_token = "" + user_sp.getString("access_token", "");
        myApplication.UserInf = user_sp.getString("UserInf", "");

        // Location restarts on every start; location() releases the previous client, so returning
        // to the screen does not leave two clients running.
        setLocation();
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();//在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        //销毁定位客户端
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();//在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消请求
        if (call_getLatLngs != null) {
            call_getLatLngs.cancel();
        }
        if (call_sgin != null) {
            call_sgin.cancel();
        }
        if(progersssDialog!=null)
            progersssDialog.cancel();
        //移除所有请求
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(5);
        mMapView.onPause();//在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mMapView.onSaveInstanceState(outState);//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is AMap's success value. On any other code the error is only logged,
            // and the last stored coordinates are kept for sgin.
            if (aMapLocation.getErrorCode() == 0) {
                // sgin reads these application fields, so a sign before the first fix sends
                // whatever coordinates were already stored there.
                myApplication.Latitude = aMapLocation.getLatitude();
                myApplication.Longitude = aMapLocation.getLongitude();
                LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                address_txt.setText(aMapLocation.getAddress());
                // Zoom level 16 is applied on every fix, so the camera jumps back to the user each
                // time a reading arrives, which is every 2000 ms.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
            } else {
                Log.e("AMapLocation", aMapLocation.getErrorCode() + "----");
            }
        }
    }

    private void sgin() {
        netstate = "sgin";
        try {
            // The body carries the trimmed address text as req, the latitude and longitude as
            // strings in req1 and req2, and the constant "1" as req3.
            String url = myApplication.BaseUrl + "Attendance/UpLoadChkINF";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req", address_txt.getText().toString().trim());
            jsonObject.put("req1", String.valueOf(myApplication.Latitude));
            jsonObject.put("req2", String.valueOf(myApplication.Longitude));
            jsonObject.put("req3", "1");
            // What value 2 tags the reply so the handler's case 2 parses it, and the access token
            // reloaded in onStart goes with the request.
            OkhttpUtil.httpPost(url, jsonObject.toString(), 2, handler, myApplication.mOkHttpClient, call_sgin, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_txt:
                // Each tap makes a new dialog with an empty message. The handler or onPause closes
                // it.
                progersssDialog=new ProgersssDialog(OutKQActivity.this,"");
                progersssDialog.show();
                sgin();

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same as the menu screen: ButtonUtil.Touch sees the touch, and false lets onClick still
        // run for the sign text.
        ButtonUtil.Touch(v, event);
        return false;
    }

}
