/*
 * Runs a check-in screen that shows the current time and follows the device position through an
 * AMap location client. It lets the user take up to three photos and submits address, note,
 * coordinates and compressed photos when the title's right-hand text is tapped. Each successful
 * fix updates the address text, the map camera, application-wide coordinates and the shared
 * LocInfo. On submit the photos are written to files and posted with OkhttpUtil. The result comes
 * back to the handler as message 1 for a server response or 5 for a network failure, and either
 * one closes the progress dialog.
 */
package com.zenratix.dwzs2.QD;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zenratix.dwzs2.GZRZ.PhotoAdapter;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.GlideImageLoader2;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.PermissionUtil;
import com.zenratix.dwzs2.UtilAll.PictureUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ADDSginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AMapLocationListener {
    private ImageView loc_img;
    private AMap aMap;
    private TextView date_txt, address_txt, content_txt;
    private SharedPreferences user_sp;
    private ArrayList<GeoFence> geoFences = new ArrayList<GeoFence>();
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    /**
     * Right-hand title text; TitleFragment reports a tap on it to OtherTxtListener, which onStart
     * registers.
     */
    private String[] titleright_txt = {"提交"};
    private MyToast myToast;
    private MyApplication myApplication;
    private AMapLocationClient aMapLocationClient = null;
    private AMapLocationClientOption aMapLocationClientOption = null;
    private ProgersssDialog progersssDialog;
    boolean isOK = false;
    private ArrayList<AreaInf> mDates = new ArrayList<AreaInf>();
    private RecyclerView rvResultPhoto;
    //图片s
    private FrameLayout btnOpenCamera;
    private GalleryConfig galleryConfig;
    private PhotoAdapter photoAdapter;
    private IHandlerCallBack iHandlerCallBack;
    //定位接口调用的类型
    private String netstate = "";
    private Timer timer;
    private TimerTask timerTask;
    private boolean state;
    /**
     * One instance is reused for the whole screen: fixes overwrite its user and location fields,
     * and each submit overwrites its date and content.
     */
    private LocInfo locInfo = new LocInfo();

    private Call call_getLatLngs;
    private Call call_sgin;

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("签到", true, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsgin);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        initTitle();
        initViews();
        setTime();
        // setPhoto must run before init, because init passes iHandlerCallBack into the
        // GalleryConfig builder; in the other order the builder would get null.
        setPhoto();
        init();
    }


    private void initViews() {
        date_txt = (TextView) findViewById(R.id.date_txt);
        address_txt = (TextView) findViewById(R.id.address_txt);
        content_txt = (TextView) findViewById(R.id.content_txt);
        loc_img = (ImageView) findViewById(R.id.loc_img);
        aMap = ((MapView) findViewById(R.id.map)).getMap();
        loc_img.setOnTouchListener(this);
        loc_img.setOnClickListener(this);


        // Starts the photo list with one empty entry: onSuccess treats the trailing "" as the slot
        // a new photo replaces, and createFile skips "" entries. The path field is set by its
        // declaration before onCreate, so it is not null here.
        path.add("");
        rvResultPhoto = (RecyclerView) findViewById(R.id.rvResultPhoto);
        btnOpenCamera = (FrameLayout) findViewById(R.id.btnOpenCamera);

    }

    /**
     * Requests high-accuracy fixes every 2000 ms with the cache off, so each fix is fresh. Updates
     * keep coming until onDestroy, or until the next call releases this client for a new one.
     */
    private void location() {
        // Releasing the old client first stops repeated calls (onStart, the locate icon, a
        // permission grant) from leaving several clients delivering fixes.
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);
        aMapLocationClientOption = new AMapLocationClientOption();
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setInterval(2000);
        aMapLocationClientOption.setLocationCacheEnable(false);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }

    private void setLocation() {
        location();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2000 is the location request: only an explicit denial shows the toast, and an empty
        // result array falls through and starts location.
        if (requestCode == 2000) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {//定位授权
                //提示请打开权限
                Toast.makeText(this, "请打开定位权限", Toast.LENGTH_SHORT).show();
            } else {
                location();
            }
        } else if (requestCode == 2002) {
            // Code 2002 comes from the camera button; anything but exactly three results is
            // ignored, and the camera opens only if all three are granted.
            if (grantResults.length == 3) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {//相机权限授权
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(ADDSginActivity.this);
                } else {
                    //提示请打开相机权限
                    Toast.makeText(ADDSginActivity.this, "请打开相机和读写存储权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置时间
     */
    private void setTime() {
        // Formats once at creation on a 24-hour clock and appends the weekday from MainUtil; the
        // text is not refreshed afterwards.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String week = MainUtil.getWeekOfDate(date);
        String time = dateFormat.format(date);
        date_txt.setText(time + " " + week);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen. It reloads the token and user JSON from the
        // "User" preferences into the application object, where onLocationChanged parses the user
        // JSON, and restarts location with a fresh client.
        mDates.clear();
        user_sp = getSharedPreferences("User", MODE_PRIVATE);
        user_sp.getString("AreaInf", "");
        myApplication.access_token = "" + user_sp.getString("access_token", "");
        myApplication.UserInf = user_sp.getString("UserInf", "");
        setLocation();
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }


    @Override
    protected void onDestroy() {
        // Location is not stopped in onPause, so updates continue while the screen is in the
        // background until this release.
        super.onDestroy();
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (call_getLatLngs != null) {
            call_getLatLngs.cancel();
        }
        if (call_sgin != null) {
            call_sgin.cancel();
        }
        if (progersssDialog != null) {
            progersssDialog.cancel();
        }
        // Dropping queued result messages keeps the handler from toasting or finishing after the
        // screen has paused.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(5);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            // Error code 0 means a valid fix; any other code is only logged, and the previous
            // address, camera and LocInfo stay as they were.
            if (aMapLocation.getErrorCode() == 0) {
                // sgin sends these application fields as req2 and req3, so a submit uses the
                // latest successful fix.
                myApplication.Latitude = aMapLocation.getLatitude();
                myApplication.Longitude = aMapLocation.getLongitude();
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                address_txt.setText(aMapLocation.getAddress());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
                aMap.moveCamera(cameraUpdate);
                // The user JSON is parsed again on every fix when present; an empty string leaves
                // the user fields of locInfo unchanged.
                if (!myApplication.UserInf.equals("")) {
                    myApplication.userInf = myApplication.mGson.fromJson(myApplication.UserInf, UserInf.class);
                    locInfo.setUserName(myApplication.userInf.getUserName());
                    locInfo.setUserCode(myApplication.userInf.getUserCode());
                }
                locInfo.setLocAddress(aMapLocation.getAddress());
                locInfo.setLocLatitude(String.valueOf(aMapLocation.getLatitude()));
                locInfo.setLocLongitude(String.valueOf(aMapLocation.getLongitude()));
            } else {
                Log.e("AMapLocation", aMapLocation.getErrorCode() + "----");
            }
        }
    }


    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stamps the submit time and trimmed note into locInfo, then shows the progress
            // dialog, which the handler cancels later, and sends.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateS = simpleDateFormat.format(date);
            Log.e("dateS", "--dateS--" + date + "---" + dateS);
            locInfo.setLocDate(dateS);
            locInfo.setLocContent(content_txt.getText().toString().trim() + "");
            progersssDialog = new ProgersssDialog(ADDSginActivity.this, "");
            progersssDialog.show();
            sgin();
        }
    };


    private ArrayList<String> imgStrings = new ArrayList<>();
    private ArrayList<String> imgStringsPath = new ArrayList<>();
    private ArrayList<String> imgStringsName = new ArrayList<>();

    /**
     * 上传签到信息
     */
    private void sgin() {
        // createFile must run first so the path and name lists hold the current photos, not those
        // of an earlier submit.
        createFile();
        netstate = "sgin";
        try {
            String json = myApplication.mGson.toJson(locInfo, LocInfo.class);
            String url = myApplication.BaseUrl + "Sign/UpLoadLocInf_1";
            // The body carries the shown address, the trimmed note and the latest coordinates
            // under keys req to req3; the photos go as separate files from the path and name
            // lists.
            JSONObject object = new JSONObject();
            object.put("req", address_txt.getText().toString().trim() + "");
            object.put("req1", content_txt.getText().toString().trim() + "");
            object.put("req2", myApplication.Latitude + "");
            object.put("req3", myApplication.Longitude + "");
            OkhttpUtil.httpPostFiles(url, object.toString(), 4, imgStringsPath, imgStringsName, 1, handler,
                    myApplication.mOkHttpClient, call_sgin, myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建图片文件，压缩
     */

    private void createFile() {
        // Clearing the lists keeps repeated submits from piling up entries.
        imgStrings.clear();
        imgStringsPath.clear();
        imgStringsName.clear();
        // A failure on one photo is swallowed and the loop goes on to the next, so the lists may
        // hold fewer entries than there are photos.
        for (int i = 0; i < path.size(); i++) {
            try {
                // Empty entries are the add-photo slot and are skipped, but i still counts them in
                // the file names: path [a, b, ""] writes 1.jpg and 2.jpg.
                if (!path.get(i).equals("")) {
                    File file0 = new File(path.get(i));
                    Bitmap smallBitmap = PictureUtil.getSmallBitmap(path.get(i));
                    File file = new File(PictureUtil.getQDPic(), (i + 1) + ".jpg");
                    // Output is JPEG at quality 50 in the PictureUtil.getQDPic() folder; the names
                    // repeat, so each submit overwrites the previous files.
                    FileOutputStream out = new FileOutputStream(file);
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                    String encodeImg = PictureUtil.bitmapToString(path.get(i));
                    imgStrings.add(encodeImg);
                    imgStringsPath.add(file.getPath());
                    imgStringsName.add(file.getName());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loc_img:
                location();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ButtonUtil.Touch(view, motionEvent);
        // Returning false lets the click still reach onClick after ButtonUtil.Touch has handled
        // the touch.
        return false;
    }

    private void init() {
        btnOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three permissions are needed. If any is missing, the request goes out with
                // code 2002, and onRequestPermissionsResult opens the camera once all are granted.
                boolean checkCamera = PermissionUtil.checkPermission(ADDSginActivity.this, Manifest.permission.CAMERA);
                boolean checkRead = PermissionUtil.checkPermission(ADDSginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean checkWrite = PermissionUtil.checkPermission(ADDSginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (checkCamera && checkRead && checkWrite) {
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(ADDSginActivity.this);
                } else {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionUtil.applyPermission(ADDSginActivity.this, permissions, 2002);
                }
            }
        });
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())// ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider("com.yancy.gallerypickdemo2.fileprovider")   // provider(必填)
                .maxSize(3)                             // 最大选择图片数量
                .crop(false)                         // 是否裁剪
                .crop(false, 1, 1, 500, 500)
                .isShowCamera(true)                     // 是否显示相机
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();
        galleryConfig.getBuilder().imageLoader(new GlideImageLoader2()).build();
        // 创建GridLayoutManager，设置布局管理器为GridLayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvResultPhoto.setLayoutManager(layoutManager);
        // The adapter gets the path list; onSuccess edits path and then calls
        // notifyDataSetChanged.
        photoAdapter = new PhotoAdapter(this, path, galleryConfig);
        rvResultPhoto.setAdapter(photoAdapter);
    }

    private List<String> path = new ArrayList<>();

    private void setPhoto() {
        iHandlerCallBack = new IHandlerCallBack() {

            @Override
            public void onStart() {
                Log.i("onStart", "onStart: 开启");
            }

            @Override
            public void onSuccess(List<String> photoList) {
                Log.i("onStart", "onSuccess: 返回数据" + photoAdapter.getData().size());
                // Only the last returned photo is used: it replaces the trailing entry, then a new
                // "" slot is added while fewer than three entries exist. From [""], three picks
                // give [p1, ""], then [p1, p2, ""], then [p1, p2, p3] with no slot. After that, a
                // fourth pick replaces p3.
                if (photoList.size() > 0) {
                    path.remove(path.size() - 1);
                    path.add(photoList.get(photoList.size() - 1));
                    if (path.size() >= 3) {
                        for (int i = 0; i < path.size(); i++) {
                            if (path.get(i).equals("")) {
                                path.remove(i);
                            }
                        }
                    } else {
                        path.add("");
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                Log.i("onStart", "onCancel: 取消");
            }

            @Override
            public void onFinish() {
                Log.i("onStart", "onFinish: 结束");
            }

            @Override
            public void onError() {
                Log.i("onStart", "onError: 出错");
            }
        };
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A response removes any queued failure message, so only one toast appears.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("result", "----" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when RC or OBJ is missing; the exception is only
                        // printed, so no toast appears, though the dialog still closes below. RC
                        // R001 counts as success and closes the screen.
                        String RC = "" + jsonObject.getString("RC");
                        jsonObject.getString("OBJ");
                        if (RC.equals("R001")) {
                            myToast.show(ADDSginActivity.this, "签到成功");
                            finish();
                        } else {
                            myToast.show(ADDSginActivity.this, "签到失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // A failure removes any queued response messages, so the failure toast is the
                    // only outcome shown.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    myToast.show(ADDSginActivity.this, "网络连接失败");
                    break;
            }
            // Runs after every message, so the progress dialog closes whatever the result.
            if (progersssDialog != null) {
                progersssDialog.cancel();
            }
        }
    };
}
