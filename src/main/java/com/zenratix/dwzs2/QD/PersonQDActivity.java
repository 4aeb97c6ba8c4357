/*
 * Shows one user's location check-in records for a single day, either as a list or as map markers,
 * and a button in the title bar switches between the two views. onCreate reads the user from the
 * launching Intent and sets the query window st/et to today. It then prepares the map, asks for
 * one location fix and posts the query. The reply arrives on handler, which refills the shared
 * mDatas list and redraws both the list adapter and the markers. Picking another day from the date
 * row recomputes the window and runs the query again. onPause cancels pending requests and removes
 * queued handler messages.
 */
package com.zenratix.dwzs2.QD;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dwzs.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.zenratix.dwzs2.UtilTimePicker.TimePickerView;
import com.google.gson.reflect.TypeToken;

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

public class PersonQDActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {
    private TimePickerView endPV;
    private TextView date_txt,mapdate_txt;
    private LinearLayout chose_ll,list_ll,map_ll;
    private ListView lv;
    /**
     * Query window in yyyy-MM-dd HH:mm:ss: st is midnight of the shown day and et is midnight of
     * the next day, and only setTime writes them.
     */
    private String st,et;
    private String UserName,UserCode;
    private MyApplication myApplication;
    private MyToast myToast;
    private ProgersssDialog progersssDialog;
    private Call call_getQD,call_getQD_mine;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private TitleFragment titleFragment;
    /**
     * Starting label of the title's right-hand button; OtherTxtListener compares the current label
     * against this text and its list counterpart to decide which view to show.
     */
    private String[] titleright_txt = {"切换地图"};
    private MyInfoWindowAdapter myInfoWindowAdapter=null;
    private MapView mapview = null;
    private AMap aMap;
    private AMapLocationClient aMapLocationClient= null;
    private AMapLocationClientOption aMapLocationClientOption= null;
    private PersonQDAdapter adapter;
    private LinearLayoutManager mManager;
    /**
     * Reads the title button's current label, swaps it and toggles list_ll and map_ll, so the
     * label always names the view that is hidden; a label matching neither string leaves both
     * views unchanged.
     */
    private View.OnClickListener OtherTxtListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleFragment.getOtherTxt().equals("切换地图")) {
                titleFragment.setOtherTxt("切换列表");
                list_ll.setVisibility(View.GONE);
                map_ll.setVisibility(View.VISIBLE);
            } else if (titleFragment.getOtherTxt().equals("切换列表")) {
                titleFragment.setOtherTxt("切换地图");
                list_ll.setVisibility(View.VISIBLE);
                map_ll.setVisibility(View.GONE);
            }
        }
    };
    private void initTitle() {
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        titleFragment=TitleFragment.newInstance("签到记录",true,titleright_txt);
        fragmentTransaction.add(R.id.fragment,titleFragment);
        fragmentTransaction.commit();
    }
    /**
     * Order matters. mapview.onCreate runs before anything touches the map. initViews runs before
     * setTime, which writes date_txt. setaMap runs before location, which uses aMap. setUser and
     * setTime run before getQD, which sends UserName, UserCode, st and et.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qd);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        mapview = (MapView) findViewById(R.id.mapview);
        mapview.onCreate(savedInstanceState);
        initTitle();
        initViews();
        setUser();
        setTime(new Date());
        setaMap();
        location();
        getQD();
    }
    /**
     * endPV is built here once and reused on every click of the date row; only chose_ll gets click
     * and touch listeners.
     */
    private void initViews() {
        endPV = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        list_ll = (LinearLayout) findViewById(R.id.list_ll);
        lv = (ListView) findViewById(R.id.lv);
        date_txt = (TextView) findViewById(R.id.date_txt);
        mapdate_txt = (TextView) findViewById(R.id.mapdate_txt);
        chose_ll = (LinearLayout) findViewById(R.id.chose_ll);
        map_ll = (LinearLayout) findViewById(R.id.map_ll);
        chose_ll.setOnClickListener(this);
        chose_ll.setOnTouchListener(this);
    }
    private void setaMap() {
        myInfoWindowAdapter = new MyInfoWindowAdapter(this);
        // The map object is fetched only when aMap is still null; later calls reuse it.
        if (aMap == null) {
            aMap = mapview.getMap();
        }
        // A tap on the map hides the info window of the marker that myInfoWindowAdapter.getMarker
        // returns, and does nothing when that is null.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Marker marker = myInfoWindowAdapter.getMarker();
                if (marker == null) return;
                LatLng p = marker.getPosition();
                if (p != point) {
                    marker.hideInfoWindow();
                }
            }
        });
        aMap.setInfoWindowAdapter(myInfoWindowAdapter);
    }
    private void location() {
        // Any earlier client is destroyed first, so a repeat call, such as the one after a
        // permission grant, does not leave two clients reporting to this listener.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient=new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);
        aMapLocationClientOption= new AMapLocationClientOption();
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single fix with the cache turned off, so onLocationChanged receives a fresh position
        // rather than a stored one.
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setLocationCacheEnable(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }
    /**
     * Replaces every marker with one per record whose latitude and longitude strings are both
     * non-empty. In "person" mode the icon is taken from myApplication.loc_icons at the record's
     * index, and records at or past loc_icons.length get no marker; any other mode uses the single
     * poi_item_iconnew drawable. For example, with 12 records and 10 icons, records 10 and 11 are
     * not drawn.
     */
    private void setMarkers(List<LocInfo> MarkersGPS,String mode) {
        // Clearing first keeps markers from the previously shown day off the map.
        aMap.clear();
        ArrayList<LatLng> latLngs=new ArrayList<>();
        List<MarkerOptions> options = new ArrayList<MarkerOptions>();
        for (int i = 0; i < MarkersGPS.size(); i++) {
            if (!mode.equals("person")){
                if (MarkersGPS.get(i).getLocLatitude().equals("") || MarkersGPS.get(i).getLocLongitude().equals("")){}
                else {
                    LatLng mLatLng = new LatLng(Double.parseDouble(MarkersGPS.get(i).getLocLatitude()),
                            Double.parseDouble(MarkersGPS.get(i).getLocLongitude()));
                    latLngs.add(mLatLng);
                    MarkerOptions option = new MarkerOptions();
                    option.position(mLatLng);
                    // The whole record is serialized to JSON into the snippet, so the full record
                    // travels with its marker.
                    option.title("").snippet(""+myApplication.mGson.toJson(MarkersGPS.get(i),LocInfo.class));
                    option.draggable(false);
                    option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.poi_item_iconnew)));
                    option.setFlat(true);
                    options.add(option);
                }
            }
            else {
                if (i<myApplication.loc_icons.length){
                    if (MarkersGPS.get(i).getLocLatitude().equals("") || MarkersGPS.get(i).getLocLongitude().equals("")){}
                    else {
                        LatLng mLatLng = new LatLng(Double.parseDouble(MarkersGPS.get(i).getLocLatitude()),
                                Double.parseDouble(MarkersGPS.get(i).getLocLongitude()));
                        latLngs.add(mLatLng);
                        MarkerOptions option = new MarkerOptions();
                        option.position(mLatLng);
                        option.title("").snippet("" + myApplication.mGson.toJson(MarkersGPS.get(i), LocInfo.class));
                        option.draggable(false);
                        option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), myApplication.loc_icons[i])));
                        option.setFlat(true);
                        options.add(option);
                    }
                }
            }
        }
        // The collected points go to MainUtil.SeeAllMap together with aMap; a day with no usable
        // coordinates passes an empty list.
        aMap.addMarkers(options, true);//添加markers
        MainUtil.SeeAllMap(aMap, latLngs);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // The location client is released here, as well as before each restart in location().
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        // Cancelling both calls and removing queued messages 1 and 5 stops a late reply from
        // updating the list, the markers or the toasts while the activity is paused.
        if (call_getQD != null) {
            call_getQD.cancel();
        }
        if (call_getQD_mine != null) {
            call_getQD_mine.cancel();
        }
        if (progersssDialog != null) {
            progersssDialog.cancel();
        }
        handler.removeMessages(1);
        handler.removeMessages(5);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }
    private void setUser(){
        Intent intent=getIntent();
        // Concatenating with an empty string turns a missing extra into the text null rather than
        // a null reference, so the request always carries a string value.
        UserName=""+intent.getStringExtra("UserName");
        UserCode=""+intent.getStringExtra("UserCode");
    }
    /**
     * Builds the one-day query window from any moment of the chosen day: formatting to yyyy-MM-dd
     * and reparsing with 00:00:00 drops the time, then one calendar day is added for et. A pick at
     * 15:40 on some day gives st as that day at 00:00:00 and et as the following day at 00:00:00,
     * and this also works across month ends because Calendar.add rolls the month. date_txt's tag
     * keeps the full picked timestamp so onClick can preset the picker.
     */
    private void setTime(Date date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat headerFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date d = format.parse(dayFormat.format(date)+" "+"00:00:00");
            st  = format.format(d);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.add(Calendar.DATE, 1);
            et  = format.format(calendar.getTime());
            String week= MainUtil.getWeekOfDate(date);
            date_txt.setText(headerFormat.format(date)+"   "+week);
            mapdate_txt.setText(headerFormat.format(date)+"  "+week);
            date_txt.setTag(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    private void getQD() {
        try {
            // Posts the user name, the user code and the st/et window as req to req3; the 1 passed
            // to httpPost is the message code that handler's case 1 parses.
            String url = myApplication.BaseUrl + "Sign/GetOther_LOC";
            JSONObject object = new JSONObject();
            object.put("req", UserName);
            object.put("req1", UserCode);
            object.put("req2", st);
            object.put("req3", et);
            OkhttpUtil.httpPost(url, object.toString(), 1, handler, myApplication.mOkHttpClient, call_getQD,myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The adapter is built over this same list object, so the list is only cleared and refilled in
     * place; assigning a new list here would leave the list view showing old data.
     */
    private ArrayList<LocInfo> mDatas = new ArrayList<LocInfo>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 carries the reply body and code 5 signals a network failure; each branch
            // removes the other code, so only one outcome is shown per request.
            switch (msg.what) {
                case 1:
                    handler.removeMessages(5);
                    String result2 = msg.obj.toString();
                    Log.e("result2", "--result2--" + result2);
                    try {
                        JSONObject json = new JSONObject(result2);
                        String RC = "" + json.getString("RC");
                        String OBJ = "" + json.getString("OBJ");
                        // R001 counts as success. An OBJ holding the literal text null, which
                        // getString returns for a JSON null, means there are no records, and it
                        // empties both the list and the map.
                        if (RC.equals("R001")){
                            if (OBJ.equals("null")){
                                mDatas.clear();
                                setAdapter();
                                setMarkers(mDatas, "person");
                            }else {
                                List<LocInfo> records = new ArrayList<LocInfo>();
                                Type type = new TypeToken<List<LocInfo>>() {}.getType();
                                records = myApplication.mGson.fromJson(OBJ, type);
                                mDatas.clear();
                                mDatas.addAll(records);
                                setAdapter();
                                setMarkers(mDatas, "person");
                            }
                        }else {
                            myToast.show(PersonQDActivity.this,"签到信息获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myToast.show(PersonQDActivity.this,"签到信息获取失败");
                    }
                    break;
                case 5:
                    handler.removeMessages(1);
                    myToast.show(PersonQDActivity.this,"网络连接失败");
                    break;
            }
            // The progress dialog is closed after every message, whether it reports success or
            // failure.
            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };
    /**
     * The first call creates the adapter over mDatas; later calls only notify it, because the
     * adapter shares that list.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new PersonQDAdapter(PersonQDActivity.this, mDatas);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    protected void onStart() {
        super.onStart();
        // The title fragment is added in onCreate, so its button listener is attached here each
        // time the activity starts.
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chose_ll:
                // The listener is set again on every click; choosing a date recomputes st/et and
                // runs the query again.
                endPV.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        setTime(date);
                        getQD();
                    }
                });
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    // Presets the picker with the timestamp that setTime stored in date_txt's tag,
                    // so the picker opens on the day currently shown.
                    Date date = format.parse(date_txt.getTag().toString());
                    endPV.setTime(date);
                    endPV.setCyclic(true);
                    endPV.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener on chose_ll still
        // fires.
        ButtonUtil.Touch(v,event);
        return false;
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of zero means a valid fix: the position is stored on the application
            // object and the camera centres there at zoom level 16.
            if (amapLocation.getErrorCode() == 0) {
                myApplication.Latitude=amapLocation.getLatitude();
                myApplication.Longitude=amapLocation.getLongitude();
                LatLng mLatLng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16));
            } else {
                Log.e("AMapLocation", amapLocation.getErrorCode() + "----");
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles request code 2000 only: a denial shows a toast, while a grant, or an empty
        // result array, runs location() again.
        if (requestCode == 2000) {
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"请打开定位权限",Toast.LENGTH_SHORT).show();
            } else {
                location();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
