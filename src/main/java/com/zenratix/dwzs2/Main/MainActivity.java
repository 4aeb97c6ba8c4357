/*
 * Drives the app's home screen: a drawer menu, an image banner and a grid of feature tiles, each
 * of which opens another activity or an embedded uni mini program. Opening most features requires
 * a cached user profile and `myApplication.tokenflag` of 0. Network work goes through `OkhttpUtil`
 * with a numeric tag, and `handler`'s switch has a case for each tag used here. Replies then chain
 * further requests: token (2), team list (4), user info (3), then a version query (7). Version
 * replies either prompt for an APK update or download/open a mini program. Registration, token and
 * version data are cached in the "User", "Team" and "Check" SharedPreferences files.
 */
package com.zenratix.dwzs2.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.GZRZ.GZRZActivity;
import com.zenratix.dwzs2.QD.QDActivity;
import com.zenratix.dwzs2.RJZN.RJZNActivity;
import com.zenratix.dwzs2.Settings.AboutActivity;
import com.zenratix.dwzs2.Settings.SettingActivity;
import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.TXL.TXLActivity;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.GlideImageLoader;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyDownLoadCompleteReciver;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.PermissionUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TipDialog;
import com.zenratix.dwzs2.UtilAll.VerTipDialog;
import com.zenratix.dwzs2.View.UpdateProgressBar;
import com.zenratix.dwzs2.Web.UniInfo;
import com.zenratix.dwzs2.Web.WebviewActivity;
import com.zenratix.dwzs2.ZNKQ.ZNKQActivity;
import com.nineoldandroids.view.ViewHelper;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the touch and click listener for every tile and drawer button, so one `onClick`
 * switch on view id and one `onTouch` serve them all.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Application object shared with the rest of the app; this activity reads and writes its
     * token, `UserInf`, `tokenflag`, OAID, HTTP client, Gson and team list.
     */
    private MyApplication myApplication;
    private SharedPreferences team_sp, user_sp;
    private View include, menu;
    private TextView ver_now, username_txt;
    private UpdateProgressBar roundProgressBar;
    /**
     * Drawer buttons are `left_btn1` to `left_btn5` inside `include`; the rest are tiles on the
     * main content.
     */
    private LinearLayout login_btn, myinfo_btn, update_btn, about_btn, policy_btn, ZNKQ_ll, TXL_ll, TZTG_ll, DB_LL,
            GZRZ_ll, QD_ll, RJZN_ll, info_icon;
    private Banner banner;
    /**
     * `titles` and `images` are paired by index, so the banner's nth title belongs to its nth
     * picture.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Integer> images = new ArrayList<>();
    /**
     * Recreated before every manual update check; see `startTimer_newver`.
     */
    private Timer timer_newver;
    private TimerTask timerTask_newver;
    private DrawerLayout drawerLayout;
    /**
     * Handed to `OkhttpUtil` with each request and cancelled in `onPause` when non-null.
     */
    private Call call_getVer, call_token, call_getUserInfo, call_getTeamAll;
    /**
     * Holds the name of the last request started, and is reset to "" when its reply case runs.
     */
    private String netState = "";
    /**
     * Counts 401 replies. Only a successful case 7 reply sets it back to 0, so after three
     * failures every later 401 skips the retry.
     */
    int tokenFailures = 0;
    /**
     * Stays 0.0 until a version reply arrives; case 3 treats 0.0 as "not yet checked" and starts a
     * check.
     */
    float newver;
    private TipDialog tipDialog;
    private VerTipDialog vertipDialog;
    private DownloadManager downManager;
    /**
     * Id returned by `DownloadManager.enqueue` for the last APK download started from `updateApk`.
     */
    long downloadId;
    private MyDownLoadCompleteReciver receiver;
    /**
     * True while `receiver` is registered. It is set by `setFilter`, cleared by `onDestroy`, and
     * also passed to `VerTipDialog`.
     */
    private boolean mReceiverTag = false;
    private String CLIENT_NAME, CLIENT_PHONE;//缓存终端账号信息

    /**
     * Builds the screen once in order: views must be found before listeners and the banner use
     * them; then the download receiver is registered and the mini-program callbacks are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        MainUtil.setTheme(MainActivity.this);
        myApplication = (MyApplication) getApplication();

        // Receives the application object, whose `OAID` field `getToken` and the 401 branch read
        // later.
        MainUtil.getOAID(this, myApplication);

        initViews();
        setlisteners();

        setBanner();

        setFilter();
        // Only registers callbacks here; the SDK itself is initialised on every `onStart` through
        // `configureDCUniMPSDK`.
        initDCUniMPSDK();
    }

    /**
     * Finds every widget this activity uses and sets up the drawer; all later methods assume these
     * fields are non-null.
     */
    private void initViews() {
        roundProgressBar = (UpdateProgressBar) findViewById(R.id.roundProgressBar);
        info_icon = (LinearLayout) findViewById(R.id.info_icon);
        banner = (Banner) findViewById(R.id.banner);
        ZNKQ_ll = (LinearLayout) findViewById(R.id.ZNKQ_ll);
        GZRZ_ll = (LinearLayout) findViewById(R.id.GZRZ_ll);
        TXL_ll = (LinearLayout) findViewById(R.id.TXL_ll);
        QD_ll = (LinearLayout) findViewById(R.id.QD_ll);
        RJZN_ll = (LinearLayout) findViewById(R.id.RJZN_ll);
        DB_LL = (LinearLayout) findViewById(R.id.DB_LL);
        TZTG_ll = (LinearLayout) findViewById(R.id.TZTG_ll);

        // The drawer buttons and labels are looked up inside the included layout rather than the
        // activity root.
        include = findViewById(R.id.include);
        ver_now = (TextView) include.findViewById(R.id.ver_now);
        username_txt = include.findViewById(R.id.username_txt);
        login_btn = include.findViewById(R.id.left_btn1);
        myinfo_btn = include.findViewById(R.id.left_btn2);
        update_btn = include.findViewById(R.id.left_btn3);
        about_btn = include.findViewById(R.id.left_btn4);
        policy_btn = include.findViewById(R.id.left_btn5);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setDrawerShadow(R.drawable.shadow, GravityCompat.START);
        // The toggle is given no toolbar and zero description strings; it is kept only as a drawer
        // listener, and `syncState` aligns it with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slides the main content alongside the drawer: a 300 px drawer at offset 0.5
                // shifts child 0 by 150 px, and a closed drawer (offset 0) restores it.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Tiles with a touch listener get `ButtonUtil` press feedback before the click. `TZTG_ll`,
     * `DB_LL` and `policy_btn` only get the click.
     */
    private void setlisteners() {
        info_icon.setOnClickListener(this);
        info_icon.setOnTouchListener(this);

        ZNKQ_ll.setOnClickListener(this);
        ZNKQ_ll.setOnTouchListener(this);
        GZRZ_ll.setOnClickListener(this);
        GZRZ_ll.setOnTouchListener(this);
        TXL_ll.setOnClickListener(this);
        TXL_ll.setOnTouchListener(this);
        QD_ll.setOnClickListener(this);
        QD_ll.setOnTouchListener(this);
        RJZN_ll.setOnClickListener(this);
        RJZN_ll.setOnTouchListener(this);

        login_btn.setOnClickListener(this);
        login_btn.setOnTouchListener(this);
        myinfo_btn.setOnClickListener(this);
        myinfo_btn.setOnTouchListener(this);
        update_btn.setOnClickListener(this);
        update_btn.setOnTouchListener(this);
        about_btn.setOnClickListener(this);
        about_btn.setOnTouchListener(this);
        TZTG_ll.setOnClickListener(this);
        DB_LL.setOnClickListener(this);
        policy_btn.setOnClickListener(this);
    }

    /**
     * Appends to `titles` and `images` rather than replacing them, so it relies on being run once,
     * from `onCreate`.
     */
    private void setBanner() {
        titles.add("1");
        titles.add("2");
        titles.add("3");
        images.add(R.drawable.photo1);
        images.add(R.drawable.photo2);
        images.add(R.drawable.photo6);
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());//设置图片加载器
        banner.setImages(images);//设置图片源
        banner.setBannerAnimation(Transformer.Default);//设置banner样式
        banner.setBannerTitles(titles);//设置标题集合（当banner样式有显示title时）
        banner.isAutoPlay(true);//设置自动轮播，默认为true
        // Each slide stays 5 × 1000 = 5000 ms before auto-play advances.
        banner.setDelayTime(5 * 1000);//设置轮播时间
        banner.setIndicatorGravity(6);//设置指示器位置（当banner模式中有指示器时）
        // Called after all settings so the banner starts with the images, titles and delay above;
        // `onStart`/`onStop` later pause and resume auto-play.
        banner.start();
    }

    /**
     * Opens the attendance screen directly when location services are on. Otherwise it consults
     * the "location" flag in "Check" preferences.
     */
    private void clickznkq() {
        if (MainUtil.isLocationServiceOn(MainActivity.this)) {
            Intent intent = new Intent(MainActivity.this, ZNKQActivity.class);
            startActivity(intent);
        } else {
            SharedPreferences sp = this.getSharedPreferences("Check", Context.MODE_PRIVATE);
            String dontAskLocation = sp.getString("location", "");
            // A stored "0", or no value at all, shows the prompt to enable location. The
            // `TipDialog` gets the key "location". Any other stored value opens the screen without
            // asking.
            if (dontAskLocation.equals("0") || dontAskLocation.equals("")) {
                tipDialog = new TipDialog(MainActivity.this, "手机位置信息未开启，将导致定位可能不准，是否前往开启？", "location");
                tipDialog.show();
            } else {
                Intent intent = new Intent(MainActivity.this, ZNKQActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Most tiles follow one gate: an empty `UserInf` means no registration and only shows a toast.
     * A non-zero `tokenflag`, set by the 401 branch of `handler`, blocks the feature with a
     * verification-failed toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Login, privacy policy, the drawer icon and `RJZN_ll` open without the registration
            // gate.
            case R.id.left_btn1:
                Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.left_btn2:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        Intent intent2 = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent2);
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.left_btn3:
                // On API 23+, a manual update check needs both storage permissions. If they are
                // missing, request code 2006 is used, and `onRequestPermissionsResult` repeats
                // this same sequence once they are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isPermissionGranted = PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    boolean isPermissionGranted2 = PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (isPermissionGranted && isPermissionGranted2) {
                        progersssDialog = new ProgersssDialog(MainActivity.this, "正在查询中...");
                        progersssDialog.show();
                        // A cancelled `java.util.Timer` cannot take new tasks, so an existing
                        // timer is cancelled and replaced rather than reused.
                        if (timer_newver == null) {
                            startTimer_newver();
                        } else {
                            timer_newver.cancel();
                            startTimer_newver();
                        }
                        // After 100 ms, the task calls `queryNewVersion(7)` on the timer's thread,
                        // not the UI thread. The progress dialog shown above is cancelled after
                        // `handler` processes its next message.
                        timer_newver.schedule(timerTask_newver, 100);
                    } else {
                        // 否则，动态申请权限
                        PermissionUtil.applyPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2006);
                    }
                } else {// Android 6.0 以下直接执行操作
                    // Below API 23 the same timer sequence runs with no permission check.
                    progersssDialog = new ProgersssDialog(MainActivity.this, "正在查询中...");
                    progersssDialog.show();
                    if (timer_newver == null) {
                        startTimer_newver();
                    } else {
                        timer_newver.cancel();
                        startTimer_newver();
                    }
                    timer_newver.schedule(timerTask_newver, 100);
                }
                break;
            case R.id.left_btn4:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        Intent intent4 = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(intent4);
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.left_btn5:
                Intent intent9 = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent9);
                break;
            case R.id.info_icon:
                // The drawer icon opens the drawer from the start edge, which matches the shadow
                // set in `initViews`.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.DB_LL:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        try {
                            // The mini-program tile needs both storage permissions before
                            // `getUniVer`. When they are missing it requests them with code 2005,
                            // which calls `getUniVer` once both are granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean isPermissionGranted = PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                                boolean isPermissionGranted2 = PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (isPermissionGranted && isPermissionGranted2) {
                                    getUniVer();
                                } else {
                                    // 否则，动态申请权限
                                    PermissionUtil.applyPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2005);
                                }
                            } else {// Android 6.0 以下直接执行操作
                                getUniVer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToast.show(MainActivity.this, "请先注册" + e.toString());
                        }
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.GZRZ_ll:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        Intent intent2 = new Intent(MainActivity.this, GZRZActivity.class);
                        startActivity(intent2);
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.QD_ll:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only coarse location is checked before opening sign-in, though the
                            // request below also asks for read storage. Code 2002 opens the screen
                            // whatever the user answers.
                            boolean isPermissionGranted = PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (isPermissionGranted) {
                                Log.e("checkCall", isPermissionGranted + "---checkCallPhonePermission---");
                                Intent intent5 = new Intent(MainActivity.this, QDActivity.class);
                                startActivity(intent5);
                            } else {
                                PermissionUtil.applyPermission(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE}, 2002);
                            }
                        } else {// Android 6.0 以下直接执行操作
                            Intent intent5 = new Intent(MainActivity.this, QDActivity.class);
                            startActivity(intent5);
                        }
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.RJZN_ll:
                Intent intent6 = new Intent(MainActivity.this, RJZNActivity.class);
                startActivity(intent6);
                break;
            case R.id.TZTG_ll:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        // Opens the web view activity with no extras, after the same registration
                        // and token gate.
                        Intent intent7 = new Intent(MainActivity.this, WebviewActivity.class);
                        startActivity(intent7);
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.TXL_ll:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        Intent intent8 = new Intent(MainActivity.this, TXLActivity.class);
                        startActivity(intent8);
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            case R.id.ZNKQ_ll:
                if (myApplication.UserInf.equals("")) {
                    MyToast.show(MainActivity.this, "请先注册");
                } else {
                    if (myApplication.tokenflag == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Attendance follows the same pattern with request code 2000. Its
                            // result handler calls `clickznkq` even when location is denied.
                            boolean isPermissionGranted = PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (isPermissionGranted) {
                                Log.e("checkCall", isPermissionGranted + "---checkCallPhonePermission---");
                                clickznkq();
                            } else {
                                PermissionUtil.applyPermission(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                            }
                        } else {// Android 6.0 以下直接执行操作
                            clickznkq();
                        }
                    } else {
                        MyToast.show(MainActivity.this, "验证失败，重新联系管理员解绑手机");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(myApplication.apkUri, "application/vnd.android.package-archive");
                startActivity(installIntent);
                break;
            default:
                break;
        }
    }

    /*
     * 获取小程序更新信息
     */
    private void getUniVer() {
        //网络请求小程序更新信息
        OkhttpUtil.httpGet(myApplication.BaseUrl + "Update/GetUpdateInfo", 8, handler, myApplication.mOkHttpClient, call_getVer, myApplication.access_token);
    }

    /*
     * 获取token
     */
    public void getToken() {
        // Sends the device identifiers as the password field of an OAuth-style password grant,
        // with the current time as the username. The reply comes back tagged 2.
        try {
            JSONObject jsonObject = new JSONObject();
            //获取IMEI
            String imei = MainUtil.getIMEI(MainActivity.this);
            // IMEI, Android id and OAID are combined into one JSON object. The 401 branch of
            // `handler` later compares these identifiers against the one cached under "IEMI".
            String aid = MainUtil.getAndroidId(MainActivity.this);
            jsonObject.put("IEMI", imei);
            jsonObject.put("AndroidID", aid);
            jsonObject.put("OAID", myApplication.OAID);

            String deviceJson = jsonObject.toString();
            Log.e("MTBLEDevice", "getToken: " + deviceJson);
            //网络请求验证(用户名|token)
            netState = "getToken";
            String time = MainUtil.getTime();
            String url = myApplication.BaseUrl + "token";
            // The form body is assembled by plain concatenation, so the device JSON is sent inside
            // it as-is.
            String formBody = "grant_type=password&username=" + time + "&password=" + deviceJson;
            OkhttpUtil.getToken(url, formBody, 2, handler, myApplication.mOkHttpClient, call_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 查询更新
     */
    private void getVer_1(int num) {
        // `num` becomes the reply tag. With 7, case 7 parses a version object and may show
        // `VerTipDialog`; with 1, case 1 reads a bare version number and calls `updateApk`.
        Log.e("getVer_1", "getVer_1: " + num);
        try {
            //网络请求最新版本号
            netState = "getVer_1";
            String baseUrl = myApplication.BaseUrl + "User/GetVer_1";
            JSONObject jsonObject = new JSONObject();
            // The request body only names the platform, e.g. {"req":"android"}, and the token
            // travels separately.
            jsonObject.put("req", "android");
            OkhttpUtil.httpPost(baseUrl, jsonObject.toString(), num, handler, myApplication.mOkHttpClient, call_getVer, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取用户信息
     */
    private void getUserInfo() {
        //网络请求用户信息
        netState = "getUserInfo";
        // Reply tag 3. Case 3 caches the profile and may then trigger the first version check.
        OkhttpUtil.httpGet(myApplication.BaseUrl + "User/GetUserInfo", 3, handler, myApplication.mOkHttpClient, call_getUserInfo, myApplication.access_token);
    }

    /*
     * 获取团队列表
     */
    private void getTeamAll() {
        //网络请求团队列表
        netState = "getTeamAll";
        // Reply tag 4. Case 4 rebuilds `myApplication.teamNodes` and then calls `getUserInfo`,
        // which continues the start-up chain.
        OkhttpUtil.httpGet(myApplication.BaseUrl + "Team/GetTeamAll", 4, handler, myApplication.mOkHttpClient, call_getTeamAll, myApplication.access_token);
    }

    /**
     * Builds a new timer and a new task each time, because a `TimerTask` can be scheduled only
     * once. The task queries with tag 7.
     */
    private void startTimer_newver() {
        timer_newver = new Timer();
        timerTask_newver = new TimerTask() {
            @Override
            public void run() {
                //7表示查询版本号并提示更新
                queryNewVersion(7);
            }
        };
    }

    /**
     * 更新apk逻辑
     */
    private void updateApk() {
        // Compares the installed `versionName` with `newver` as floats. For example, installed
        // "2.1" against server 2.3 shows the download dialog, while 2.3 or higher shows the
        // up-to-date layout.
        Log.v("myokhttp", versionCode + "@@@" + versionName + "@@@" + newver);
        if (Float.parseFloat(versionName) < newver) {
            View inflate = View.inflate(MainActivity.this, R.layout.custom_dialog_old, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(inflate);
            builder.setCancelable(true);
            TextView text = (TextView) inflate.findViewById(R.id.title);
            final TextView cancel = (TextView) inflate.findViewById(R.id.btn_cancel);
            final TextView comfirm = (TextView) inflate.findViewById(R.id.btn_comfirm);
            final AlertDialog dialog = builder.create();
            dialog.show();
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without write permission, confirming only requests it with code 0 and leaves
                    // the dialog open. The user must tap confirm again after granting.
                    if (PermissionUtil.checkPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            MyToast.show(MainActivity.this, "下载开始");
                            // The APK is fetched from `DownLoadUrl` plus "DWZS.apk" and saved
                            // under the same name in the public Downloads folder. Completion is
                            // reported to `receiver` through the filter from `setFilter`.
                            Request request = new Request(Uri.parse(myApplication.DownLoadUrl + "DWZS.apk"));
                            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);//下载的通知栏中可见
                            request.setTitle("办公助手");//下载显示的标题
                            request.setAllowedOverRoaming(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "DWZS.apk");
                            //获取DownloadManager
                            downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            //将下载请求放入队列, 返回下载任务的ID
                            downloadId = downManager.enqueue(request);
                            // The dialog closes only after the request is queued; if enqueuing
                            // throws, it stays open and a download-error toast is shown.
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyToast.show(MainActivity.this, "下载错误");
                        }
                    } else {
                        // 动态申请权限
                        String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionUtil.applyPermission(MainActivity.this, mPermissionList, 0);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // When the installed version is not lower, a different layout is shown whose only
            // button dismisses it.
            View inflate = View.inflate(MainActivity.this, R.layout.custom_dialog_new, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(inflate);
            builder.setCancelable(true);
            TextView text = (TextView) inflate.findViewById(R.id.title);
            final TextView comfirm = (TextView) inflate.findViewById(R.id.btn_comfirm);
            final AlertDialog dialog = builder.create();
            dialog.show();
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Registers `receiver` for download-complete and notification-click broadcasts. The flag stops
     * a second registration and tells `onDestroy` whether to unregister.
     */
    private void setFilter() {
        //用开关状态避免重复注册
        if (!mReceiverTag) {
            mReceiverTag = true;
            //建立一个IntentFilter的对象
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//完成
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);//通知栏
            receiver = new MyDownLoadCompleteReciver();
            //注册广播接收者
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Filled by `showVersion` on every `onStart`. `versionName` is parsed as a float in case 7 and
     * in `updateApk`.
     */
    int versionCode;
    String versionName;

    /**
     * 显示版本号
     */
    private void showVersion() {
        // Reads the installed package's version. If the lookup throws, the previous `versionCode`
        // and `versionName` values and the label are kept.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String packageName = getPackageName();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            ver_now.setText("当前版本:" + versionName);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so after `ButtonUtil` applies its press effect the event still reaches
        // the view, and `onClick` still fires.
        ButtonUtil.Touch(v, event);
        return false;
    }

    /**
     * Created on the thread that builds the activity, so the cases below run on the UI thread.
     * Each value of `msg.what` matches a request tag or a control code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 6 drops any pending messages 1, 2, 3, 5 and 401 without running them.
                case 6:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    handler.removeMessages(3);
                    handler.removeMessages(5);
                    handler.removeMessages(401);
                    break;
                // A 401 first cancels pending code 5, then retries `getToken` until three
                // failures. On the first and second 401 the counter is 1 and 2, and the token is
                // requested again; the third moves to the identity check.
                case 401:
                    handler.removeMessages(5);
                    tokenFailures++;
                    if (tokenFailures < 3) {
                        getToken();
                    } else {
                        // Compares the cached "IEMI" value with the current OAID and with
                        // `MainUtil.getID` to decide whether a failure only needs a toast or a new
                        // registration.
                        user_sp = getSharedPreferences("User", MODE_PRIVATE);
                        String save_imei = user_sp.getString("IEMI", "");
                        String id = MainUtil.getID(MainActivity.this);
                        //多次获取token失败后，根据缓存的设备标识判断是否需要重新注册
                        if (!myApplication.OAID.equals("")) {
                            if (myApplication.OAID.equals(save_imei)) {
                                MyToast.show(MainActivity.this, "验证失败");
                            } else {
                                // The cached identifier is replaced with the OAID here, so the
                                // next time this branch runs it matches and only the plain failure
                                // toast appears.
                                if (id.equals(save_imei) && !id.equals("")) {
                                    Editor editor1 = user_sp.edit();
                                    String time = MainUtil.getTime();
                                    editor1.putString("IEMI", myApplication.OAID);//缓存IEMI
                                    editor1.putString("time", time);//缓存时间戳
                                    editor1.commit();
                                    MyToast.show(MainActivity.this, "验证失败");
                                } else if (!save_imei.equals("")) {
                                    MyToast.show(MainActivity.this, "验证失败，请重新注册");
                                    myApplication.tokenflag = 1;
                                }
                            }
                        } else {
                            // Without an OAID, only the id from `MainUtil.getID` is compared. An
                            // empty cached value leaves `tokenflag` unchanged and shows no toast.
                            if (id.equals(save_imei) && !id.equals("")) {
                                MyToast.show(MainActivity.this, "验证失败");
                            } else if (!save_imei.equals("")) {
                                MyToast.show(MainActivity.this, "验证失败，请重新注册");
                                myApplication.tokenflag = 1;
                            }
                        }
                    }
                    break;
                // Code 7 carries the version object. The code "R001" marks success, and an OBJ of
                // the text "null" means there is no version record.
                case 7:
                    handler.removeMessages(5);
                    String str = msg.obj.toString();
                    Log.e("--MTBLEDevice--", "--MTBLEDevice--getver--" + str + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        // The "" + prefix turns each value into text; `getString` throws on a
                        // missing key, and the catch blocks below swallow that throw.
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            if (!OBJ.equals("null")) {
                                // A successful version reply is the only place the token failure
                                // counter returns to zero.
                                tokenFailures = 0;
                                JSONObject verJson = new JSONObject(OBJ);//字符串转JSONObject
                                String VerNO = "" + verJson.getString("VerNO");
                                String VDate = "" + verJson.getString("VDate");
                                String VDetail = "" + verJson.getString("VDetail");
                                newver = Float.parseFloat(VerNO);
                                String detailInfo = "更新时间:" + VDate + "\n";
                                if (!VDetail.equals("null")) {
                                    // Each "$" in the detail becomes a line break; "Fix A$Fix B"
                                    // shows as two lines under the date line.
                                    detailInfo += VDetail.replace("$", "\n");
                                }
                                float version = Float.parseFloat(versionName);
                                SharedPreferences sp = getSharedPreferences("Check", MODE_PRIVATE);
                                String update = sp.getString("update", "");
                                String ver = sp.getString("ver", "");
                                Editor editor = sp.edit();
                                // The latest server version is stored on every reply, so the next
                                // reply can tell whether the server version changed.
                                editor.putString("ver", VerNO);
                                editor.commit();
                                Log.e("--MTBLEDevice--", "--MTBLEDevice--getver7--" + update + "---" + ver);
                                // Example: cached "1.2" and server "1.3". The update flag is reset
                                // to "0", and if the installed version is below 1.3 the dialog
                                // appears. Later replies with "1.3" follow the else branch.
                                if (!ver.equals(VerNO)) {//新版本号与缓存的不同
                                    editor.putString("update", "0");
                                    editor.commit();
                                    if (version < newver) {//当前版本号 小于 新版本号
                                        vertipDialog = new VerTipDialog(MainActivity.this, "有新版本，是否前往下载更新？", detailInfo, "update",
                                                myApplication.DownLoadUrl, newver, receiver, mReceiverTag);
                                        vertipDialog.show();
                                    }
                                } else {//新旧版本号相同
                                    if (version < newver) {
                                        // For an unchanged server version, the dialog appears only
                                        // while the "update" flag is "0" or missing. This method
                                        // only writes "0"; any other stored value suppresses the
                                        // prompt.
                                        if (update.equals("0") || update.equals("")) {//表示没下载
                                            vertipDialog = new VerTipDialog(MainActivity.this, "有新版本，是否前往下载更新？", detailInfo,
                                                    "update", myApplication.DownLoadUrl, newver, receiver, mReceiverTag);
                                            vertipDialog.show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any result code other than "R001" shows a query-failed toast.
                            MyToast.show(MainActivity.this, "查询失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                // Code 8 is the mini-program version reply. It either starts a package update or
                // opens the installed package.
                case 8:
                    handler.removeMessages(5);
                    str = msg.obj.toString();
                    Log.e("--MTBLEDevice--", "--MTBLEDevice--getUni--" + str + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        String RC = "" + jsonObject.getString("RC");
                        String ROBJ = "" + jsonObject.getString("ROBJ");
                        // Removing every square bracket turns a one-element array such as
                        // [{"VersionCode":"3"}] into a single object that Gson can read into
                        // `UniInfo`. The reply therefore needs exactly one entry.
                        ROBJ = ROBJ.replace("[", "");
                        ROBJ = ROBJ.replace("]", "");
                        if (RC.equals("R001")) {
                            if (!ROBJ.equals("null")) {
                                UniInfo info = myApplication.mGson.fromJson(ROBJ, UniInfo.class);
                                user_sp = getSharedPreferences("User", MODE_PRIVATE);
                                // A missing local version counts as 0, so on first use any
                                // positive server version triggers an update.
                                int local_versionCode = user_sp.getInt("Uni_VersionCode", 0);
                                // Example: server "3" against local 0. The progress bar becomes
                                // visible at 100, and `MainUtil.updateWgt` gets `handler` and the
                                // bar. Once case 700 stores 3, the next reply with "3" opens the
                                // package directly.
                                if (Integer.parseInt(info.getVersionCode()) > local_versionCode) {
                                    roundProgressBar.setProgress(100);
                                    roundProgressBar.setVisibility(View.VISIBLE);
                                    MainUtil.updateWgt(MainActivity.this, info, myApplication, handler, roundProgressBar);
                                } else {
                                    UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                                    // The current access token is passed to the mini program in
                                    // its extra data.
                                    configuration.extraData.put("token", myApplication.access_token);
                                    IUniMP mp = DCUniMPSDK.getInstance().openUniMP(MainActivity.this, info.getFileName(), configuration);
                                    // Opened instances are cached by app id, so the close-button
                                    // callback in `initDCUniMPSDK` can find and close them.
                                    mUniMPCaches.put(mp.getAppid(), mp);
                                }
                            }
                        } else {
                            MyToast.show(MainActivity.this, "获取版本号失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                // Code 5 cancels pending messages 1, 6, 200 and 401 and closes the progress
                // dialog. Each reply case removes pending 5 first, so a reply that arrives first
                // stops it from running.
                case 5:
                    handler.removeMessages(1);
                    handler.removeMessages(6);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    if (progersssDialog != null) {
                        progersssDialog.cancel();
                    }
                    break;
                // Code 1 carries only a version number in OBJ, for example "2.3". That number
                // becomes `newver` and goes straight to `updateApk`.
                case 1:
                    handler.removeMessages(5);
                    str = msg.obj.toString();
                    Log.e("--MTBLEDevice--", "--MTBLEDevice--getver--" + str + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            if (!OBJ.equals("null")) {
                                newver = Float.parseFloat(OBJ);
                                updateApk();
                            }
                        } else {
                            MyToast.show(MainActivity.this, "查询失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                // Code 2 is the token reply; an empty `access_token` leaves the cached token and
                // the display unchanged.
                case 2:
                    handler.removeMessages(5);
                    str = msg.obj.toString();
                    Log.e("---MTBLEDevice---", "|--gettoken--|" + 2);
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        String access_token = "" + jsonObject.getString("access_token");
                        // The token is kept in memory for the following requests and in "User"
                        // preferences for the next `onStart`, together with the current time.
                        if (!access_token.equals("")) {
                            String time = MainUtil.getTime();
                            myApplication.access_token = access_token;
                            user_sp = getSharedPreferences("User", MODE_PRIVATE);
                            Editor editor1 = user_sp.edit();
                            editor1.putString("access_token", access_token);
                            editor1.putString("time", time);//缓存时间戳
                            editor1.commit();
                            // The name shown comes from the cached profile first, then from the
                            // cached client name. Team loading continues only in those two cases;
                            // otherwise the label asks the user to log in.
                            if (!myApplication.UserInf.equals("")) {
                                UserInf userInf = myApplication.mGson.fromJson(myApplication.UserInf, UserInf.class);
                                username_txt.setText("" + userInf.getUserName());
                                getTeamAll();
                            } else if (!CLIENT_NAME.equals("")) {
                                username_txt.setText(CLIENT_NAME);
                                getTeamAll();
                            } else {
                                username_txt.setText("请登录");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 3 caches the profile in memory and in "User" preferences. Its version check
                // runs even when the result code is not "R001".
                case 3:
                    handler.removeMessages(5);
                    str = msg.obj.toString();
                    Log.e("--MTBLEDevice--", "--getUserInfo--" + str + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            if (!OBJ.equals("null")) {
                                UserInf userInf = myApplication.mGson.fromJson(OBJ, UserInf.class);
                                String userinfo = myApplication.mGson.toJson(userInf);
                                user_sp = getSharedPreferences("User", MODE_PRIVATE);
                                Editor editor1 = user_sp.edit();
                                editor1.putString("UserInf", userinfo);//用户信息
                                editor1.putString("UserCode", userInf.getUserCode());//工号
                                // The OAID is cached under the "IEMI" key; this is the value the
                                // 401 branch later compares against.
                                editor1.putString("IEMI", myApplication.OAID);//IMEI
                                editor1.commit();
                                myApplication.UserInf = userinfo;
                                username_txt.setText("" + userInf.getUserName());
                            }
                        }
                        // `Float.toString` of the untouched field gives "0.0", which means no
                        // version reply has been handled yet in this activity. Only then is a
                        // check started, with tag 7.
                        String ver = "" + Float.toString(newver);
                        Log.e("--MTBLEDevice--", "--getUserInfo--" + ver + "---");
                        if (ver.equals("0.0")) {
                            queryNewVersion(7);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                // Code 4 rebuilds the team tree. OBJ is an array of teams, and each team carries a
                // "Members" array.
                case 4:
                    handler.removeMessages(5);
                    str = msg.obj.toString();
                    Log.e("MTBLEDevice", "--MTBLEDevice--getTeam--" + str + "---");
                    try {
                        JSONObject jsonObject = new JSONObject(str);//字符串转JSONObject
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = "" + jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            // The shared list is cleared before parsing. If parsing throws partway
                            // through, `myApplication.teamNodes` stays empty, and neither the
                            // cache nor `getUserInfo` is reached.
                            myApplication.teamNodes.clear();
                            ArrayList<TeamNode> teamNodes = new ArrayList<>();
                            JSONArray teamJsonArray = new JSONArray(OBJ);
                            for (int j = 0; j < teamJsonArray.length(); j++) {
                                JSONObject teamJson = (JSONObject) teamJsonArray.opt(j);
                                String TName = "" + teamJson.getString("TName");//班组名
                                String TCode = "" + teamJson.getString("TCode");//班组编号
                                // "Members" is read as text so it can both be stored on the
                                // `TeamNode` and parsed again just below into `MemberNode`
                                // children.
                                String Members = "" + teamJson.getString("Members");//成员列表（JSONArray）
                                TeamNode teamNode = new TeamNode(TName, TCode, Members);
                                ArrayList<MemberNode> memberNodes = new ArrayList<>();
                                JSONArray memberJsonArray = new JSONArray(Members);
                                for (int k = 0; k < memberJsonArray.length(); k++) {
                                    JSONObject memberJson = (JSONObject) memberJsonArray.opt(k);
                                    String member = memberJson.toString();//JSONObject转Json字符串
                                    MemberNode memberNode = myApplication.mGson.fromJson(member, MemberNode.class);
                                    memberNodes.add(memberNode);
                                }
                                teamNode.getChildren().addAll(memberNodes);
                                teamNodes.add(teamNode);
                            }
                            // The raw team JSON is also cached in "Team" preferences as one
                            // string.
                            team_sp = getSharedPreferences("Team", MODE_PRIVATE);
                            Editor editor1 = team_sp.edit();
                            Log.e("team", "handleMessage: " + OBJ);
                            editor1.putString("team", OBJ);
                            editor1.commit();
                            myApplication.teamNodes.addAll(teamNodes);
                            // Continues the start-up chain: token (2), teams (4), user info (3),
                            // and version (7) when none has been checked yet.
                            getUserInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netState = "";
                    break;
                // Code 700 carries a `UniInfo` in `msg.obj`. It hides the progress bar shown in
                // case 8, opens the package and records its version.
                case 700:
                    UniInfo uniInfo = (UniInfo) msg.obj;
                    try {
                        roundProgressBar.setVisibility(View.GONE);
                        UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                        configuration.extraData.put("token", myApplication.access_token);
                        // This entry is keyed by the package file name, while case 8 keys by the
                        // app id returned from `openUniMP`.
                        mUniMPCaches.put(uniInfo.getFileName(), DCUniMPSDK.getInstance().openUniMP(MainActivity.this, uniInfo.getFileName(), configuration));
                        Editor editor1 = getSharedPreferences("User", MODE_PRIVATE).edit();
                        // The stored version is what case 8 compares against next time; a
                        // non-numeric code throws before this line, and the catch leaves the old
                        // value in place.
                        editor1.putInt("Uni_VersionCode", Integer.parseInt(uniInfo.getVersionCode()));
                        editor1.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // The progress dialog is closed after every message, whatever its code.
            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };

    /**
     * Runs whenever the base activity reports a network change. On connection it queries the
     * version with tag 7 directly, without the phone-state permission check in `queryNewVersion`.
     */
    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        boolean ISInternet = isNetConnect();
        if (ISInternet) {
            Log.e("netMobile", "---true---");
            //查询更新
            getVer_1(7);
        } else {
            Log.e("netMobile", "---false---");
        }
    }

    /**
     * On API 23+ the phone-state permission is needed before querying. The request code is 2000
     * plus the tag, so 7 gives 2007, which `onRequestPermissionsResult` maps back to
     * `getVer_1(7)`.
     */
    private void queryNewVersion(final int updatever) {
        /**
         * 6.0才用动态权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //查询更新
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // No query is sent here; the version check continues only when the permission
                // result for 2000 + `updatever` arrives.
                PermissionUtil.applyPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2000 + updatever);
            } else {
                // Both branches make the same call; the tag passes through unchanged.
                if (updatever == 7) {
                    getVer_1(updatever);
                } else {
                    getVer_1(updatever);
                }
            }
        } else {
            //6.0以下无需动态申请权限
            if (updatever == 7) {
                getVer_1(updatever);
            } else {
                getVer_1(updatever);
            }
        }
    }

    /**
     * @param requestCode  请求PERMISSION code码
     * @param permissions  请求的权限数组
     * @param grantResults 返回权限申请的结果数组，即（PERMISSION_GRANTED或PERMISSION_DENIED）
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 2001 and 2007 come from `queryNewVersion`. A denial closes the progress dialog;
        // otherwise the version query with tag 7 is sent.
        if (requestCode == 2001) {
            // An empty result array falls to the else branch, so the query is still sent.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (progersssDialog != null) {
                    progersssDialog.cancel();
                }
            } else {
                getVer_1(7);
            }
            return;
        } else if (requestCode == 2007) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (progersssDialog != null) {
                    progersssDialog.cancel();
                }
            } else {
                getVer_1(7);
            }
            return;
        } else if (requestCode == 2000) {
            // For the location codes, a denial of either of the first two permissions only shows a
            // toast; the feature is opened anyway.
            if ((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(MainActivity.this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            }
            clickznkq();
            return;
        } else if (requestCode == 2002) {
            if ((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(MainActivity.this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            }
            Intent intent5 = new Intent(MainActivity.this, QDActivity.class);
            startActivity(intent5);
            return;
        } else if (requestCode == 2004) {
            // Code 2004 restarts the token request once the first permission is granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getToken();
            } else {
                MyToast.show(MainActivity.this, "请打开获取手机状态权限");
            }
        } else if (requestCode == 0) {
            // Code 0 is the write-permission request from `updateApk`. Granting does not restart
            // the download; the user confirms again in the dialog.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MyToast.show(MainActivity.this, "请允许读取手机外部存储");
            }
        } else if (requestCode == 2005) {//小程序版本下载
            // Code 2005 fetches the mini-program version only when both storage permissions are
            // granted.
            if ((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(MainActivity.this, "请打开读写权限", Toast.LENGTH_SHORT).show();
            } else {
                getUniVer();
            }
        } else if (requestCode == 2006) {//查询更新
            if ((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(MainActivity.this, "请打开读写权限", Toast.LENGTH_SHORT).show();
            } else {
                // Code 2006 repeats the manual update check from the drawer button, with a new
                // timer and task.
                progersssDialog = new ProgersssDialog(MainActivity.this, "正在查询中...");
                progersssDialog.show();
                if (timer_newver == null) {
                    startTimer_newver();
                } else {
                    timer_newver.cancel();
                    startTimer_newver();
                }
                timer_newver.schedule(timerTask_newver, 100);
            }
        }
        // The branches for 2001, 2007, 2000 and 2002 return early and never reach this `super`
        // call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to the screen. It reloads the cached registration, client name and
     * token into `myApplication`, so changes made by other screens take effect before any click.
     */
    @Override
    protected void onStart() {
        super.onStart();
        user_sp = getSharedPreferences("User", MODE_PRIVATE);
        String UserCode = user_sp.getString("UserCode", "");
        String IEMI = user_sp.getString("IEMI", "");
        String UserInf = user_sp.getString("UserInf", "");

        // The client name and phone are read from a separate preferences file; both default to "".
        SharedPreferences user_tagIP = getSharedPreferences("setting_noteinfos_ip", Context.MODE_PRIVATE);
        CLIENT_NAME = user_tagIP.getString("CLIENT_NAME", "");
        CLIENT_PHONE = user_tagIP.getString("CLIENT_PHONE", "");
        Log.e("setting_user_tag", "---CLIENT_NAME:" + CLIENT_NAME + "---CLIENT_PHONE:" + CLIENT_PHONE);

        myApplication.UserCode = UserCode;
        myApplication.IMEI = IEMI;
        myApplication.UserInf = UserInf;

        // The drawer name label is set only when a profile is cached; otherwise it keeps its
        // current text.
        if (!myApplication.UserInf.equals("")) {
            myApplication.userInf = myApplication.mGson.fromJson(myApplication.UserInf, UserInf.class);
            username_txt.setText("" + myApplication.userInf.getUserName());
        }
        // An empty string means no token; the gated features still open once `UserInf` is cached
        // and `tokenflag` is 0.
        myApplication.access_token = "" + user_sp.getString("access_token", "");
        Log.e("access_token", "----" + (myApplication.access_token.equals("") ? "empty" : "***"));
        user_sp.getString("time", "0");
        MainUtil.getTime();
        // Refreshes `versionName` and the version label; case 7 and `updateApk` parse
        // `versionName`.
        showVersion();
        banner.startAutoPlay();
        // The SDK is configured and initialised again on each start, with the "gy" menu item that
        // the callback in `initDCUniMPSDK` handles.
        configureDCUniMPSDK();
    }

    @Override
    protected void onStop() {
        // Pairs with `startAutoPlay` in `onStart`, so slides do not advance while the screen is
        // hidden.
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the download receiver only if `setFilter` registered it, and clears the
        // flag.
        super.onDestroy();
        if (mReceiverTag) {
            mReceiverTag = false;
            //解除广播注册
            unregisterReceiver(receiver);
        }
    }

    /**
     * Shared by the manual update check and the permission path; `handler` and `onPause` close it
     * when it is non-null.
     */
    private ProgersssDialog progersssDialog;
    /**
     * Maps an app id or file name to an opened mini program. Entries are added in cases 8 and 700
     * and removed when the close button closes a running instance.
     */
    HashMap<String, IUniMP> mUniMPCaches = new HashMap<>();

    /**
     * Sets two SDK callbacks: the capsule close button, and the custom menu item configured in
     * `configureDCUniMPSDK`.
     */
    private void initDCUniMPSDK() {
        //小程序右上角×号。关闭按钮点击回调监听：
        DCUniMPSDK.getInstance().setCapsuleCloseButtonClickCallBack(new IDCUniMPOnCapsuleCloseButtontCallBack() {
            @Override
            public void closeButtonClicked(String s) {
                MyToast.show(MainActivity.this, "点击×号了");
                //释放对应小程序使用到的资源
                if (mUniMPCaches.containsKey(s)) {
                    IUniMP mp = mUniMPCaches.get(s);
                    if (null != mp && mp.isRuning()) {
                        mp.closeUniMP();
                        mUniMPCaches.remove(s);
                    }
                }
            }
        });
        //监听自定义胶囊右侧三个点按钮点击
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new IMenuButtonClickCallBack() {
            @Override
            public void onClick(String appId, String menuId) {
                // "gy" matches the id given to the menu item in `configureDCUniMPSDK`; other menu
                // ids do nothing.
                switch (menuId) {
                    case "gy":
                        Logger.e(appId + "用户点击了关于");
                        break;
                }
            }
        });
    }

    /**
     * Stops work tied to the visible screen: any non-null request handles are cancelled and the
     * progress dialog closes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (call_getVer != null) {
            call_getVer.cancel();
        }
        if (call_token != null) {
            call_token.cancel();
        }
        if (progersssDialog != null) {
            progersssDialog.cancel();
        }
        // These pending codes are dropped; 4, 7, 8 and 700 are not listed, so replies with those
        // codes are still handled after the pause.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(200);
        handler.removeMessages(401);
    }

    /**
     * Builds the capsule and menu configuration for the mini-program SDK. The single custom item
     * has id "gy".
     */
    private void configureDCUniMPSDK() {
        //UI自定义配置，可选
        MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");
        List<MenuActionSheetItem> items = new ArrayList<>();
        items.add(item);
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true) //默认右上角胶囊：true显示，false隐藏
                .setMenuDefFontSize("16px") //右上角按钮字体大小（默认16、单位:px）
                .setMenuDefFontColor("#ff00ff") //右上角按钮字体色值（默认"#000000"、类型:#RRGGBB、#AARRGGBB）
                .setMenuDefFontWeight("normal") //右上角按钮字重（默认"normal"、类型:lighter、normal、bold）
                .setMenuActionSheetItems(items) //右上角按钮自定义item
                .build();
        // Passes the activity as context together with the configuration; it runs on every
        // `onStart`.
        DCUniMPSDK.getInstance().initialize(this, config);
    }
}
