/*
 * Shows a team sign-in screen with a map of members' sign-in locations and a horizontal member
 * list split into signed-in and not-signed-in tabs. onCreate reads the chosen team from an intent
 * extra and builds a one-day window from the current date. It then starts a single device location
 * fix and requests the team's locations. Replies come back as Handler messages: message 1 matches
 * each location's user code against the team's members, fills the two lists and draws markers,
 * while message 2 draws one member's markers only. The team, state, mDatas, signedMembers,
 * unsignedMembers, st and et fields are shared between the request methods, the click listeners
 * and the handler.
 */
package com.zenratix.dwzs2.QD;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.HorizontalListView;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and touch listener for the two tab rows and the popup's cancel text, and as
 * the listener for the one-shot location fix started in location().
 */
public class TeamRecordActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {

    private LinearLayout record_ll, unrecord_ll, map_ll;
    private TextView mapdate_txt, cancel_txt, record_txt, unrecord_txt;

    private MapView mapView;
    private MyToast myToast;
    private ProgersssDialog progersssDialog;
    private AMap aMap;
    private TitleFragment titleFragment;
    /**
     * Single label for the title's right button; its click listener is attached in onStart and
     * opens the team picker.
     */
    private String[] titleright_txt = {"切换团队"};
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MyApplication myApplication;
    private HorizontalListView HorizontalListView;
    private PopupWindow popupWindow;
    private View popupView;
    private View bg_view;
    private TranslateAnimation animationpopup;
    /**
     * st and et are the start and end of the day chosen in setTime, as "yyyy-MM-dd HH:mm:ss" text;
     * getQDP sends both, so setTime must run before any member is tapped.
     */
    private String et, st;
    private TeamRecordAdapter adapter;
    /**
     * Index of the highlighted member in the horizontal list, or -1 when none is highlighted;
     * setAdapter resets it because old indexes do not apply to a new list.
     */
    int selectorPosition = -1;
    private View record_v,unrecord_v,record_v1,unrecord_v1;

    private AMapLocationClient aMapLocationClient = null;
    private AMapLocationClientOption aMapLocationClientOption = null;

    private ListView lv;
    /**
     * Locations from the latest reply; every handler case clears and refills it before passing it
     * to setMarkers.
     */
    private ArrayList<LocInfo> mDatas = new ArrayList<>();
    private HashMap<String, LocInfo> hashMap = new HashMap<>();

    /**
     * Both lists are rebuilt from team.getChildren() on each team reply, and the tab rows choose
     * which of them the horizontal list shows.
     */
    private ArrayList<MemberNode> signedMembers = new ArrayList<>();
    private ArrayList<MemberNode> unsignedMembers = new ArrayList<>();
    private LinearLayoutManager mManager;

    private TeamChoseAdapter choseAdapter = null;
    private TeamNode team;
    /**
     * With state "0", a team reply switches to the signed-in tab and rebuilds the member list;
     * with "1", set when a member is deselected, it updates only counts and markers.
     */
    private String state = "0", UserName, UserCode;
    private MyInfoWindowAdapter myInfoWindowAdapter = null;
    /**
     * Filled from myApplication.teamNodes in setTeam and shown in the team picker popup.
     */
    private ArrayList<TeamNode> teams = new ArrayList<>();

    /**
     * Adds the title fragment into R.id.fragment; the right button's listener is attached later,
     * in onStart, through the titleFragment field set here.
     */
    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("团队签到", true, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();

    }

    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTeamPicker();
        }
    };

    /**
     * Builds a new popup only when popupWindow is null, and the dismiss listener nulls it, so each
     * opening inflates a fresh view and adapter over teams; the background is dimmed on every
     * call.
     */
    private void showTeamPicker() {
        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.activity_popwindow_team, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field here is what makes the next call to showTeamPicker build
                    // the popup again.
                    popupWindow = null;
                    lighton();
                }
            });
            // A background drawable together with focusable and outside-touchable lets taps
            // outside the popup, or the back key, dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);//设置泡泡窗口是否获取焦点
            popupWindow.setOutsideTouchable(true);

            // Slides the popup up from one parent height below its final place to its final place,
            // over 200 ms with an accelerating curve.
            animationpopup = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0);
            animationpopup.setInterpolator(new AccelerateInterpolator());
            animationpopup.setDuration(200);

            lv = (ListView) popupView.findViewById(R.id.lv);


            choseAdapter = new TeamChoseAdapter(TeamRecordActivity.this, teams);
            lv.setAdapter(choseAdapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the tapped team by index from the adapter's current data, then sets
                    // state "0" so the reply selects the signed-in tab for the new team.
                    List<TeamNode> list = new ArrayList<>();
                    list.addAll(choseAdapter.getDatas());
                    team = list.get(i);


                    state = "0";
                    getQD();
                    // Dismissing also runs the dismiss listener, which nulls popupWindow and calls
                    // lighton as well.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        lighton();
                    }

                }
            });

            cancel_txt = popupView.findViewById(R.id.cancel_txt);
            cancel_txt.setOnClickListener(this);
            cancel_txt.setOnTouchListener(this);


            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                lighton();

            }

            // Anchored through R.id.view and shown at the bottom, centred horizontally, at full
            // width.
            popupWindow.showAtLocation((View) findViewById(R.id.view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupView.startAnimation(animationpopup);


        }

        lightoff();
    }

    /**
     * bg_view is the dim layer behind the popup; lightoff shows it and lighton hides it.
     */
    private void lightoff() {
        bg_view.setVisibility(View.VISIBLE);
    }

    private void lighton() {
        bg_view.setVisibility(View.GONE);
    }

    /**
     * The order matters. The map must exist before location() touches its UI settings. setTeam
     * must set team before getQD, and initViews must run before setTime writes the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_record);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view receives the saved state here, and onResume, onPause, onDestroy and
        // onSaveInstanceState forward their calls to it as well.
        mapView.onCreate(savedInstanceState);
        initTitle();

        initViews();
        setaMap();

        setTeam();
        setTime(new Date());
        location();
        // Makes the first team reply select the signed-in tab and fill the member list.
        state = "0";
        getQD();
    }


    private void initViews() {
        mapdate_txt = findViewById(R.id.mapdate_txt);
        HorizontalListView = findViewById(R.id.HorizontalListView);

        record_txt = findViewById(R.id.record_txt);
        unrecord_txt = findViewById(R.id.unrecord_txt);
        record_ll = findViewById(R.id.recored_ll);
        unrecord_ll = findViewById(R.id.unrecored_ll);
        record_v = findViewById(R.id.recored_v);
        unrecord_v = findViewById(R.id.unrecored_v);
        record_v1 = findViewById(R.id.recored_v1);
        unrecord_v1 = findViewById(R.id.unrecored_v1);


        bg_view = findViewById(R.id.bg_view);


        // Tapping a tab row restyles the tabs and swaps the member list in onClick; the touch
        // listener only passes the event on to ButtonUtil.
        record_ll.setOnClickListener(this);
        record_ll.setOnTouchListener(this);
        unrecord_ll.setOnClickListener(this);
        unrecord_ll.setOnTouchListener(this);

        // Tapping the highlighted member again clears the highlight and requests the whole team
        // with state "1". Tapping another member highlights it and requests only that member's
        // locations. For example, with member 2 highlighted, a tap on 2 reloads the team, while a
        // tap on 3 loads member 3 for the st to et window.
        HorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                if (selectorPosition == i) {
                    adapter.changeState(-1);
                    selectorPosition = -1;
                    state = "1";
                    getQD();
                } else {
                    adapter.changeState(i);
                    selectorPosition = i;
                    List<MemberNode> adapterdata = new ArrayList<>();
                    adapterdata.addAll(adapter.getDatas());
                    // The reply to this request comes back on message 2, which redraws the markers
                    // but leaves the member lists and tab counts unchanged.
                    getQDP(adapterdata.get(i).getUserName(), adapterdata.get(i).getUserCode());
                }

            }
        });

    }

    /**
     * Writes the counts into the tab labels; for example, 3 and 5 give "已签到(3)" and "未签到(5)".
     */
    private void setViews(int a, int b) {
        record_txt.setText("已签到(" + a + ")");
        unrecord_txt.setText("未签到(" + b + ")");
    }

    private void setTeam() {
        // Prefixing "" turns a missing extra into the text "null". getQD depends on this extra
        // holding a TeamNode in JSON.
        String teamJson = "" + getIntent().getStringExtra("ClassC");
        team = myApplication.mGson.fromJson(teamJson, TeamNode.class);
        // The picker list is a separate list holding the application's team nodes, so later
        // changes to teams do not reorder the application's list.
        teams.addAll(myApplication.teamNodes);


    }

    /**
     * Called when a tab is chosen and after a team reply with state "0"; each call builds a new
     * adapter, which drops any highlight.
     */
    private void setAdapter(ArrayList<MemberNode> members) {
        adapter = new TeamRecordAdapter(TeamRecordActivity.this, members);
        HorizontalListView.setAdapter(adapter);
        selectorPosition = -1;


    }


    /**
     * Sets st to midnight of the given date and et to midnight of the next day, then writes the
     * date and weekday into the map header.
     */
    private void setTime(Date date) {
        SimpleDateFormat dateTimeFormat, dayFormat, headerFormat;
        try {
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            headerFormat = new SimpleDateFormat("yyyy年MM月dd日");

            // The midnight text is parsed back into a Date so Calendar can add one day; Calendar
            // rolls the month and year over, so on a month's last day et becomes the first of the
            // next month.
            st = dayFormat.format(date) + " 00:00:00";
            Date midnight = dateTimeFormat.parse(st);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(midnight);
            calendar.add(Calendar.DATE, 1);

            et = dateTimeFormat.format(calendar.getTime());
            String week = MainUtil.getWeekOfDate(date);
            String header = headerFormat.format(date);

            // The header is the date formatted as year, month and day, then two spaces, then the
            // text from MainUtil.getWeekOfDate.
            mapdate_txt.setText(header + "  " + week);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    // 1：团队签到定位结果，2：单个成员定位结果，5：网络连接失败
    private Handler handler = new Handler() {
        // Whatever the message, the progress dialog is cancelled at the end when one exists.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // A failure drops any queued team reply, and each reply case drops any queued
                    // failure, so when both are queued only the first one handled takes effect.
                    handler.removeMessages(1);
                    myToast.show(TeamRecordActivity.this, "网络连接失败");
                    break;
                case 1:
                    handler.removeMessages(5);
                    // The reply must be a JSON object with RC and OBJ; if either key is missing,
                    // getString throws and the catch leaves the lists and the map as they were.
                    String result1 = msg.obj.toString();
                    Log.e("result2", "--result2--" + result1);
                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        // Only an RC equal to "R001" counts as success; any other value shows a
                        // failure toast and changes nothing.
                        if (RC.equals("R001")) {
                            // org.json returns the text "null" from getString when OBJ is a JSON
                            // null, so this branch means there are no locations. The map is
                            // cleared and every member is counted as not signed in.
                            if (OBJ.equals("null")) {
                                mDatas.clear();
                                signedMembers.clear();
                                unsignedMembers.clear();
                                // With no locations, every child of the team goes into the
                                // unsigned list, in team order.
                                unsignedMembers.addAll(team.getChildren());
                                setViews(0, unsignedMembers.size());
                                setMarkers(mDatas, "team");
                            } else {
                                List<LocInfo> locInfoList = new ArrayList<>();
                                // A TypeToken is needed so Gson can build a List of LocInfo from
                                // the OBJ array text.
                                Type type = new TypeToken<List<LocInfo>>() {
                                }.getType();
                                locInfoList = myApplication.mGson.fromJson(OBJ, type);
                                mDatas.clear();
                                mDatas.addAll(locInfoList);

                                // Flags a member as signed in when any location shares its user
                                // code, checking every member against every location. For example,
                                // with 4 members and 2 locations whose codes belong to members 1
                                // and 3, those two are flagged.
                                for (int i = 0; i < team.getChildren().size(); i++) {
                                    for (int j = 0; j < mDatas.size(); j++) {
                                        if (team.getChildren().get(i).getUserCode().equals(mDatas.get(j).getUserCode())) {
                                            hashMap.put(mDatas.get(j).getUserCode(), mDatas.get(j));
                                            team.getChildren().get(i).setSignedIn(true);
                                        }
                                    }
                                }

                                // Splits the children by their flag while keeping team order; in
                                // that example, the signed list is [1, 3], the unsigned list is
                                // [0, 2], and both labels show 2.
                                signedMembers.clear();
                                unsignedMembers.clear();
                                for (int i = 0; i < team.getChildren().size(); i++) {
                                    if (team.getChildren().get(i).isSignedIn()) {
                                        signedMembers.add(team.getChildren().get(i));
                                    } else {
                                        unsignedMembers.add(team.getChildren().get(i));
                                    }

                                }
                                setViews(signedMembers.size(), unsignedMembers.size());

                                // Team mode draws one marker for each location, all with the same
                                // icon.
                                setMarkers(mDatas, "team");

                            }


                            // Repeats the signed-in tab styling from onClick, only when the
                            // request came with state "0".
                            if (state.equals("0")) {
                                record_txt.setTextColor(Color.parseColor("#63b8ff"));
                                unrecord_txt.setTextColor(Color.parseColor("#2c2c2c"));
                                record_v.setBackgroundResource(R.color.bg_blue);
                                unrecord_v.setBackgroundResource(R.color.gray_light);
                                record_v1.setBackgroundResource(R.color.bg_blue);
                                unrecord_v1.setBackgroundResource(R.color.gray_light);
                                setAdapter(signedMembers);
                            }

                        } else {
                            myToast.show(TeamRecordActivity.this, "签到信息获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // A single member's reply only replaces mDatas and redraws the markers in
                    // person mode; the counts and member lists stay as they were.
                    handler.removeMessages(5);
                    String result2 = msg.obj.toString();
                    Log.e("result2", "--result2--" + result2);
                    try {
                        JSONObject jsonObject = new JSONObject(result2);
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            if (OBJ.equals("null")) {
                                mDatas.clear();
                                setMarkers(mDatas, "person");
                            } else {
                                List<LocInfo> locInfoList = new ArrayList<>();
                                Type type = new TypeToken<List<LocInfo>>() {
                                }.getType();
                                locInfoList = myApplication.mGson.fromJson(OBJ, type);
                                mDatas.clear();
                                mDatas.addAll(locInfoList);
                                setMarkers(mDatas, "person");
                            }
                        } else {
                            myToast.show(TeamRecordActivity.this, "签到信息获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };
    /**
     * Passed to OkhttpUtil for both the team and the member request; onPause cancels it when it is
     * not null.
     */
    private Call call_getQD;

    /**
     * team must be set before this is called, since its team code is the only request value. The
     * reply comes back on message 1.
     */
    private void getQD() {
        try {
            String url = myApplication.BaseUrl + "Sign/GetTeamLoc";
            JSONObject postobj = new JSONObject();
            // The "" prefix sends the text "null" when the team code is null.
            postobj.put("req", "" + team.getTCode());
            OkhttpUtil.httpPost(url, postobj.toString(), 1, handler, myApplication.mOkHttpClient, call_getQD, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user name, the user code and the st to et window; the reply comes back on message
     * 2.
     */
    private void getQDP(String UserName, String UserCode) {
        try {
            String url = myApplication.BaseUrl + "Sign/GetOther_LOC";
            JSONObject postobj = new JSONObject();
            postobj.put("req", UserName);
            postobj.put("req1", UserCode);   //签到人的用户账号
            postobj.put("req2", st);
            postobj.put("req3", et);
            OkhttpUtil.httpPost(url, postobj.toString(), 2, handler, myApplication.mOkHttpClient, call_getQD, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void location() {
        // Destroys any earlier client first, so running this again after a permission result does
        // not leave a second client active.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);
        aMapLocationClientOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single high-accuracy fix with the cache turned off; the map's own my-location button
        // is hidden, so aMap must already be set by setaMap.
        aMapLocationClientOption.setOnceLocation(true);//只定位一次
        aMapLocationClientOption.setLocationCacheEnable(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);

        aMapLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On error code 0 the coordinates are stored in the shared application fields and the
        // camera centres on them at zoom 16; any other code is only logged.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                myApplication.Latitude = aMapLocation.getLatitude();
                myApplication.Longitude = aMapLocation.getLongitude();
                LatLng geoLat = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geoLat, 16));
            } else {
                Log.e("AMapLocation", aMapLocation.getErrorCode() + "----");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2000 is handled here. A denied first permission shows a toast, while a
        // grant or an empty result array starts location again. All other codes go to the
        // superclass.
        if (requestCode == 2000) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(TeamRecordActivity.this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            } else {
                location();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setaMap() {
        // The info window adapter is created before the click listener, because the listener reads
        // its current marker.
        myInfoWindowAdapter = new MyInfoWindowAdapter(TeamRecordActivity.this);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // A tap on the map hides the info window of the adapter's current marker, and does nothing
        // when that marker is null.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Marker marker = myInfoWindowAdapter.getMarker();
                if (marker == null) return;
                if (marker.getPosition() != latLng) {
                    marker.hideInfoWindow();
                }
            }
        });

        aMap.setInfoWindowAdapter(myInfoWindowAdapter);

    }

    /**
     * Clears the whole map, then adds one marker for each location, parsing the latitude and
     * longitude text with Double.parseDouble. Person mode stops at loc_icons.length and uses the
     * icon at the same index, so 7 locations with 5 icons give 5 markers; team mode uses one
     * drawable for all of them.
     */
    private void setMarkers(List<LocInfo> mDatas, String mode) {
        aMap.clear();
        ArrayList<LatLng> latLngArrayList = new ArrayList<>();
        ArrayList<MarkerOptions> markerOptionsArrayList = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mode.equals("person")) {
                if (i < myApplication.loc_icons.length) {
                    LatLng mPosition = new LatLng(Double.parseDouble(mDatas.get(i).getLocLatitude()), Double.parseDouble(mDatas.get(i).getLocLongitude()));
                    latLngArrayList.add(mPosition);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(mPosition);
                    // Each marker has an empty title, and its snippet holds the location
                    // serialized to JSON by Gson.
                    markerOptions.title("").snippet("" + myApplication.mGson.toJson(mDatas.get(i), LocInfo.class));
                    markerOptions.draggable(false);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), myApplication.loc_icons[i])));
                    markerOptions.setFlat(true);
                    markerOptionsArrayList.add(markerOptions);
                }
            } else {
                LatLng mPosition = new LatLng(Double.parseDouble(mDatas.get(i).getLocLatitude()), Double.parseDouble(mDatas.get(i).getLocLongitude()));
                latLngArrayList.add(mPosition);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(mPosition);
                markerOptions.title("").snippet("" + myApplication.mGson.toJson(mDatas.get(i), LocInfo.class));
                markerOptions.draggable(false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_item_iconnew)));
                markerOptions.setFlat(true);
                markerOptionsArrayList.add(markerOptions);
            }


        }
        aMap.addMarkers(markerOptionsArrayList, true);

        // The same positions as the markers are handed to MainUtil.SeeAllMap.
        MainUtil.SeeAllMap(aMap, latLngArrayList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The location client is destroyed along with the map so the one-shot request does not
        // outlive the screen.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Cancels the stored call and the progress dialog, then drops queued messages 1 and 5;
        // message 2 is not removed here.
        if (call_getQD != null) {
            call_getQD.cancel();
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
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The two tab rows restyle the labels and underline views and rebuild the horizontal list
        // from the matching member list; cancel closes the popup.
        switch (view.getId()) {
            case R.id.cancel_txt:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    lighton();
                }
                break;

            case R.id.recored_ll:
                record_txt.setTextColor(Color.parseColor("#63b8ff"));
                unrecord_txt.setTextColor(Color.parseColor("#2c2c2c"));
                record_v.setBackgroundResource(R.color.bg_blue);
                unrecord_v.setBackgroundResource(R.color.gray_light);
                record_v1.setBackgroundResource(R.color.bg_blue);
                unrecord_v1.setBackgroundResource(R.color.gray_light);
                setAdapter(signedMembers);
                break;
            case R.id.unrecored_ll:
                record_txt.setTextColor(Color.parseColor("#2c2c2c"));
                unrecord_txt.setTextColor(Color.parseColor("#63b8ff"));
                record_v.setBackgroundResource(R.color.gray_light);
                unrecord_v.setBackgroundResource(R.color.bg_blue);
                record_v1.setBackgroundResource(R.color.gray_light);
                unrecord_v1.setBackgroundResource(R.color.bg_blue);
                setAdapter(unsignedMembers);
                break;


        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the click listener still fires after ButtonUtil's touch handling.
        ButtonUtil.Touch(v, event);
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the right-button listener on every start, once initTitle has set titleFragment.
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }
}
