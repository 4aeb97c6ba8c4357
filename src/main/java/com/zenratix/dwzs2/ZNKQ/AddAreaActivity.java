/*
 * Lets the user draw a four-corner attendance area on an AMap and upload it with a name. onCreate
 * prepares the map and title and starts a single location fix; the fix recenters the camera and
 * marks the device. Tapping addarea_img switches into drawing mode, which puts a square with
 * draggable corner markers around the camera target; ending a drag moves that corner and redraws
 * the shape. The title's right text opens a name dialog only in drawing mode, and confirming posts
 * the corners in the shared latLngs list to the server, whose reply is handled by the message
 * handler. The visibility of center_img is the mode flag throughout: VISIBLE means browsing and
 * GONE means a rectangle is being edited.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加考勤区域
 */

public class AddAreaActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    /**
     * Text for the title bar's right-hand action; onStart attaches onClickListener to it.
     */
    private String[] titleright_txt = {"上传"};
    private ImageView addarea_img;
    private LinearLayout search_ll;
    private MyApplication myApplication;
    private ImageView center_img;
    private String city="";

    private MyToast myToast;
    private ProgersssDialog progersssDialog;
    /**
     * Passed into OkhttpUtil.httpPost with each upload.
     */
    private Call call_setArea;

    private TextView btn_cancel, btn_comfirm;
    private EditText title;

    //弹出信息
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        // GONE means drawing mode, so latLngs already holds the four corners that setArea reads;
        // in browsing mode only a toast is shown.
        @Override
        public void onClick(View v) {
            if (center_img.getVisibility() == View.GONE){
                createDialog();
            }else {
                myToast.show(AddAreaActivity.this,"请先绘制考勤区域");
            }
        }
    };

    /**
     * Must run in onCreate before onStart, because onStart attaches the upload listener to
     * titleFragment.
     */
    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("添加考勤区域", true, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    private AlertDialog dialog;

    //创建输入框
    private void createDialog() {
        // The dialog is built on the first request and reused after that, so the name field keeps
        // its earlier text between openings.
        if (dialog == null) {
            View view = View.inflate(this, R.layout.add_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(true);
            title = (EditText) view.findViewById(R.id.title);
            btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
            btn_comfirm = (TextView) view.findViewById(R.id.btn_comfirm);
            dialog = builder.create();
            // Both buttons send clicks to this activity's onClick, where their ids are handled,
            // and touches to onTouch.
            btn_cancel.setOnTouchListener(this);
            btn_cancel.setOnClickListener(this);
            btn_comfirm.setOnTouchListener(this);
            btn_comfirm.setOnClickListener(this);
        }
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so the listener is attached again after the activity returns from
        // the background.
        titleFragment.setOtherTxtListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_area);
        myApplication = (MyApplication) getApplication();
        mapview = (MapView) findViewById(R.id.mapview);
        // The MapView must receive onCreate before setaMap calls getMap.
        mapview.onCreate(savedInstanceState);
        MainUtil.setTheme(this);
        initTitle();
        initViews();
        setlisteners();
        // setaMap has to run before location, because location reads aMap's UI settings.
        setaMap();
        location();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy(),销毁地图
        mapview.onDestroy();
        // Releases the location client created in location(); the null check covers the case where
        // it was never created.
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapview.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapview.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapview.onSaveInstanceState(outState);
    }

    private void initViews() {
        addarea_img = (ImageView) findViewById(R.id.addarea_img);
        center_img = (ImageView) findViewById(R.id.center_img);
        search_ll = (LinearLayout) findViewById(R.id.search_ll);
    }

    private void setlisteners() {
        addarea_img.setOnClickListener(this);
        addarea_img.setOnTouchListener(this);
        search_ll.setOnClickListener(this);
        search_ll.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from addarea_img, search_ll and the two dialog buttons by view id.
        switch (v.getId()) {
            case R.id.addarea_img:
                // Entering drawing mode: hide the crosshair, clear all overlays, including the
                // device marker, and build a square around the camera target. For example, a
                // target at (31.5753, 120.3570) with half sizes of 0.0018 degrees gives corners at
                // latitudes 31.5735 and 31.5771 and longitudes 120.3552 and 120.3588.
                if (center_img.getVisibility() == View.VISIBLE) {
                    center_img.setVisibility(View.GONE);
                    addarea_img.setImageResource(R.drawable.cancelarea);
                    aMap.clear();
                    // Cleared before refilling so the list holds exactly four corners, with
                    // indices 0 to 3 matching the marker titles.
                    latLngs.clear();
                    latLngs.addAll(createRectangle(aMap.getCameraPosition().target, 0.0017999999690800905, 0.0017999999690800905));
                    setPolygon(latLngs);
                    setMarkers(latLngs);

                } else if (center_img.getVisibility() == View.GONE) {
                    center_img.setVisibility(View.VISIBLE);
                    addarea_img.setImageResource(R.drawable.addarea);
                    aMap.clear();
                }
                break;

            case R.id.search_ll:
                Intent intent = new Intent(AddAreaActivity.this, SearchMapActivity.class);
                // Request code 1 pairs with onActivityResult, which acts only on that code with
                // result 100.
                intent.putExtra("city", "");
                startActivityForResult(intent, 1);
                break;

            case R.id.btn_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_comfirm:
                // setArea runs before the dialog closes; the dialog is dismissed even when setArea
                // only shows the missing-name toast and does not upload.
                if (dialog != null) {
                    setArea();
                    dialog.dismiss();
                }
                break;

        }
    }

    //设置新考勤区域
    private void setArea(){
        // The literal text "null" is rejected just like an empty name.
        String titleTxt=title.getText().toString().trim();
        if (titleTxt.equals("null")||titleTxt.equals("")){
            myToast.show(AddAreaActivity.this,"请设置区域名称");
        }else {
            progersssDialog=new ProgersssDialog(this,"");
            progersssDialog.show();
            String url = myApplication.BaseUrl + "Attendance/UpLoadChkArea";
            AreaInf areaInf=new AreaInf();
            // The ID is left empty; only the name and the four corners are filled.
            areaInf.setID("");
            areaInf.setName(titleTxt);
            // Corner 0 becomes Lat1/Long1, and so on through corner 3 as Lat4/Long4, each as a
            // decimal string; for example, 31.5735 becomes "31.5735".
            areaInf.setLat1(latLngs.get(0).latitude+"");
            areaInf.setLong1(latLngs.get(0).longitude+"");
            areaInf.setLat2(latLngs.get(1).latitude+"");
            areaInf.setLong2(latLngs.get(1).longitude+"");
            areaInf.setLat3(latLngs.get(2).latitude+"");
            areaInf.setLong3(latLngs.get(2).longitude+"");
            areaInf.setLat4(latLngs.get(3).latitude+"");
            areaInf.setLong4(latLngs.get(3).longitude+"");
            // Gson turns the AreaInf into a JSON string, which is then stored as a string value
            // under "req", so the body is JSON wrapped inside JSON.
            String json=myApplication.mGson.toJson(areaInf,AreaInf.class);
            Log.e("--json--", "-----" + json);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("req", json);
                // The handler's case 1 parses the server reply; cases 5, 6 and 401 show failure
                // toasts.
                OkhttpUtil.httpPost(url, jsonObject.toString(), 1, handler, myApplication.mOkHttpClient, call_setArea, myApplication.access_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //地址划重点
    private LatLng initlatlng = new LatLng(31.575300216674805, 120.3570327758789);
    private AMap aMap;

    private void setaMap() {
        // The map is fetched once; the listeners below are registered on it each time this runs.
        if (aMap == null) {
            aMap = mapview.getMap();
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                center_img.getVisibility();
            }
        });
        // Only drag end matters: it writes the new corner position back into latLngs.
        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            // The marker title holds its corner index "0" to "3", set in setMarkers. Only the
            // markers from setMarkers are draggable, so the parse always finds an index.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng latLng = marker.getPosition();
                int index = Integer.parseInt(marker.getTitle());
                latLngs.set(index, latLng);
                // The whole map is cleared and redrawn from latLngs, because the polygon drawn
                // earlier does not follow a dragged marker.
                aMap.clear();
                setPolygon(latLngs);
                setMarkers(latLngs);
            }
        });
    }

    //创建矩形
    private ArrayList<LatLng> latLngs = new ArrayList<>();

    /**
     * Returns corners in the order (low lat, low lon), (low lat, high lon), (high lat, high lon),
     * (high lat, low lon), so the polygon edges run around the rectangle. The half sizes are in
     * degrees, not metres.
     */
    private List<LatLng> createRectangle(LatLng center, double halfWidth, double halfHeight) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(new LatLng(center.latitude - halfHeight, center.longitude - halfWidth));
        latLngs.add(new LatLng(center.latitude - halfHeight, center.longitude + halfWidth));
        latLngs.add(new LatLng(center.latitude + halfHeight, center.longitude + halfWidth));
        latLngs.add(new LatLng(center.latitude + halfHeight, center.longitude - halfWidth));
        return latLngs;
    }

    //画出矩形区域
    private void setPolygon(List<LatLng> latLngs) {
        // Draws only when exactly four points are given; the fill alpha is 0, so only the 6-pixel
        // blue outline shows.
        if (latLngs.size() == 4) {
            PolygonOptions polygonOption = new PolygonOptions();
            LatLng latLng1 = latLngs.get(0);
            LatLng latLng2 = latLngs.get(1);
            LatLng latLng3 = latLngs.get(2);
            LatLng latLng4 = latLngs.get(3);
            polygonOption.add(latLng1, latLng2, latLng3, latLng4);
            polygonOption.strokeWidth(6).strokeColor(Color.parseColor("#4799E8")).fillColor(Color.argb(0, 0, 0, 0));
            aMap.addPolygon(polygonOption);
        }
    }

    //自身定位
    private AMapLocationClient aMapLocationClient = null;
    /**
     * Client and options live for the whole activity; onDestroy releases the client.
     */
    private AMapLocationClientOption aMapLocationClientOption = null;
    private MapView mapview = null;
    private LatLng latLng;

    /**
     * Asks for a single high-accuracy fix with the location cache off, so the result is a fresh
     * reading that reaches onLocationChanged.
     */
    private void location() {
        //初始化定位
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        aMapLocationClient.setLocationListener(this);
        //初始化定位参数
        aMapLocationClientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setLocationCacheEnable(false);
        UiSettings mapSettings = aMap.getUiSettings();
        mapSettings.setMyLocationButtonEnabled(false); //不显示默认的定位按钮
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }

    //设可拖动Marker
    private void setMarkers(List<LatLng> latLngs) {
        // Each marker's title is its list index as text, which onMarkerDragEnd parses to know
        // which corner moved; with the info window disabled, the title is never shown. Passing
        // false to addMarkers keeps the camera where it is.
        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
        for (int i = 0; i < latLngs.size(); i++) {
            MarkerOptions options = new MarkerOptions();
            options.title("" + i);
            options.position(latLngs.get(i));
            options.draggable(true);
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.loc_map)));
            options.setFlat(true);
            options.infoWindowEnable(false);
            markerOptionlst.add(options);
        }
        aMap.addMarkers(markerOptionlst, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing extra becomes the string "null" through concatenation, so the check below
        // catches it; a valid result returns to browsing mode, clears all overlays and centres on
        // the chosen point at zoom 16.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 100) {
            String latitude = "" + data.getStringExtra("la");
            String longitude = "" + data.getStringExtra("lon");
            if (latitude.equals("null") || latitude.equals("") | longitude.endsWith("null") | longitude.equals("")) {
                myToast.show(AddAreaActivity.this,"无法获取该地具体位置");
            } else {
                LatLng latLng2 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                center_img.setVisibility(View.VISIBLE);
                addarea_img.setImageResource(R.drawable.addarea);
                aMap.clear();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng2, 16));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the click listener still fires.
        ButtonUtil.Touch(v, event);
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 means the fix succeeded; any other code is only logged, and the
            // map stays where it is.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容
                myApplication.Latitude = aMapLocation.getLatitude();
                myApplication.Longitude = aMapLocation.getLongitude();
                city = aMapLocation.getCity();
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                this.latLng = latLng;
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                // Not draggable, so the drag listener only ever sees the corner markers from
                // setMarkers.
                options.draggable(false);
                options.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.loc_map)));
                options.setFlat(true);
                // Clearing removes any rectangle drawn before the fix arrived, so drawing mode ends
                // too; the device's marker is then drawn.
                aMap.clear();
                center_img.setVisibility(View.VISIBLE);
                addarea_img.setImageResource(R.drawable.addarea);
                ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
                markerOptionlst.add(options);
                aMap.addMarkers(markerOptionlst, false);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

            } else {
                Log.e("AMapLocation",aMapLocation.getErrorCode()+"----");
            }
        }
    }
    /**
     * Messages are keyed by what: 1 carries the server reply, and 5, 6 and 401 are failures. Each
     * case removes queued messages of the other kinds, so only one outcome is shown.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("--result--", "-----" + result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        String RC = "" + jsonObject.getString("RC");
                        // Read only to require it: if the reply has no OBJ key, the JSONException
                        // skips both the success and the failure toasts.
                        jsonObject.getString("OBJ");
                        // Only R001 counts as success, which also ends drawing mode and clears the
                        // map; any other RC shows the failure toast.
                        if (RC.equals("R001")) {
                            myToast.show(AddAreaActivity.this,"添加成功");
                            aMap.clear();
                            center_img.setVisibility(View.VISIBLE);
                            addarea_img.setImageResource(R.drawable.addarea);
                        }else{
                            myToast.show(AddAreaActivity.this,"添加失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    handler.removeMessages(1);
                    handler.removeMessages(6);
                    handler.removeMessages(401);
                    myToast.show(AddAreaActivity.this,"网络连接失败");
                    break;
                case 6:
                    handler.removeMessages(1);
                    handler.removeMessages(5);
                    handler.removeMessages(401);
                    myToast.show(AddAreaActivity.this,"服务器连接失败");
                    break;
                case 401:
                    handler.removeMessages(1);
                    handler.removeMessages(5);
                    handler.removeMessages(6);
                    myToast.show(AddAreaActivity.this,"服务器异常");
                    break;

            }
            // Runs after every message, so the progress dialog from setArea closes whatever the
            // outcome.
            if (progersssDialog!=null){
                progersssDialog.cancel();
            }
        }
    };
}
