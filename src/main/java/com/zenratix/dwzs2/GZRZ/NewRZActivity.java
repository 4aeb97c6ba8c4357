/*
 * Work log creation screen: the user types text, attaches camera photos (up to eight) and sends
 * them with the located address and a timestamp. onCreate seeds the shared path list with one
 * empty add-tile entry, requests a one-shot location fix, and builds the gallery callback before
 * the gallery config that needs it. The gallery callback and PhotoAdapter both edit that same path
 * list. Tapping the send text checks the input, stores the address, then schedules sendlog on a
 * Timer thread, which compresses each photo to a file and posts it with the text. The server reply
 * comes back through handler, which closes the progress dialog and finishes the screen on success.
 */
package com.zenratix.dwzs2.GZRZ;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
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
 * 工作日志创建
 */
public class NewRZActivity extends BaseActivity implements View.OnClickListener , View.OnTouchListener , AMapLocationListener {
    private ProgersssDialog progersssDialog;
    private LinearLayout backimg_ll;
    private TextView othertxt;
    private TextView data_txt;
    private TextView address_txt;
    private EditText message_edt;
    private ImageView location_img;
    private Call call;
    private Call call_sendlog;
    /**
     * Recreated for every send, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private TimerTask timerTask;
    private RecyclerView rvResultPhoto;
    private MyApplication myApplication;
    private MyToast myToast;
    private FrameLayout btnOpenCamera;
    private PhotoAdapter photoAdapter;
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    private AMapLocationClient aMapLocationClient=null;
    private AMapLocationClientOption aMapLocationClientOption = null;
    /**
     * Display format for data_txt, without seconds; sdf2 holds the full format that is sent to the
     * server.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Created while the activity is built, so it is bound to the main thread and may touch views
     * and toasts. What 1 carries the server reply text; what 5 reports a timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A reply drops any queued timeout message so both toasts do not appear.
                    handler.removeMessages(5);
                    String result = msg.obj.toString();
                    Log.e("result", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String RC = "" + jsonObject.getString("RC");
                        String OBJ = jsonObject.getString("OBJ");
                        // Only RC equal to R001 counts as success; any other code keeps the screen
                        // open for another try. A missing RC or OBJ key makes getString throw
                        // JSONException, which is only logged.
                        if (RC.equals("R001")) {
                            myToast.show(NewRZActivity.this, "日志上传成功");
                            finish();
                        }else {
                            myToast.show(NewRZActivity.this, "日志上传失败");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if (progersssDialog!=null){
                        progersssDialog.cancel();
                    }
                    break;
                case 5:
                    myToast.show(NewRZActivity.this, "网络连接超时");
                    break;
            }
            // Runs for every message, so the dialog closes on both reply and timeout.
            if (progersssDialog!=null){
                progersssDialog.cancel();
            }
        }
    };
    /**
     * Photo paths drawn by PhotoAdapter, which holds this same list; an empty string marks the add
     * tile and stays last until eight photos are present.
     */
    private List<String> path = new ArrayList<>();
    /**
     * Rebuilt by createFile on each send; imgStringsPath and imgStringsName stay index-aligned and
     * name the files that are uploaded.
     */
    private ArrayList<String> imgStrings=new ArrayList<>();//图片base64list
    private ArrayList<String> imgStringsPath=new ArrayList<>();//图片path
    private ArrayList<String> imgStringsName = new ArrayList<>();//文件名List
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rz);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        // Order matters: initViews seeds the placeholder and finds views before listeners attach,
        // and initGallery must create iHandlerCallBack before init passes it to the GalleryConfig
        // builder, or the config would hold null.
        initViews();
        setlistener();
        setLocation();
        initGallery();
        init();
    }

    private void init() {
        btnOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three permissions must be held; otherwise they are requested with code 2002,
                // and onRequestPermissionsResult opens the camera once all three are granted.
                boolean canCamera = PermissionUtil.checkPermission(NewRZActivity.this, Manifest.permission.CAMERA);//相机的权限
                boolean canRead = PermissionUtil.checkPermission(NewRZActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);//读的权限
                boolean canWrite = PermissionUtil.checkPermission(NewRZActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);//写的权限
                if (canCamera&&canRead&&canWrite){
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(NewRZActivity.this);
                }else {
                    String[] per = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionUtil.applyPermission( NewRZActivity.this, per,2002);
                }
            }
        });
        // maxSize allows nine picks, but onSuccess keeps only the last returned photo per pick.
        // The second crop call sets ratio and size, with cropping still off.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.yancy.gallerypickdemo2.fileprovider")
                .maxSize(9)//最大张数
                .crop(false) // 裁剪
                .crop(false, 1.0f, 1.0f, 500, 500)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures") // 图片存放路径
                .build();

        galleryConfig.getBuilder()
                .imageLoader(new GlideImageLoader2())
                .build();
        // Four tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        rvResultPhoto.setLayoutManager(manager);
        // The adapter gets path itself, not a copy, so edits on either side show in both.
        photoAdapter = new PhotoAdapter(this, path, galleryConfig);
        rvResultPhoto.setAdapter(photoAdapter);
    }

    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
                Log.i("onStart", "onStart: 开启");
            }

            @Override
            public void onSuccess(List<String> photoList) {
                Log.i("onStart", "onSuccess: 返回数据" + photoAdapter.getData().size());
                // Replaces the trailing placeholder with the newest photo, then re-adds a
                // placeholder while fewer than eight entries exist. Example: [""] becomes [a, ""];
                // [p1..p7, ""] becomes [p1..p8] with no add tile.
                if (photoList.size() > 0) {
                    path.remove(path.size() - 1);
                    path.add(photoList.get(photoList.size() - 1));

                    // At eight entries the list is full, so any empty entry still present is
                    // dropped.
                    if (path.size() >= 8) {
                        for (int i = 0; i < path.size(); i++) {
                            if (path.get(i).equals("")) {
                                path.remove(i);
                            }
                        }

                    }else{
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

    /**
     * Shows the current time to the minute plus the weekday; used when no date extra was passed.
     */
    private void setTime() {
        Date myDate = new Date();
        //获取当前星期几
        String week = MainUtil.getWeekOfDate(myDate);
        String date = sdf1.format(myDate);
        data_txt.setText(date+" "+week);
    }

    private void initViews() {
        // Seeds the add-tile placeholder before the adapter is built in init.
        path.add("");
        backimg_ll=(LinearLayout)findViewById(R.id.backimg_ll);
        othertxt=(TextView) findViewById(R.id.othertxt);
        data_txt=(TextView) findViewById(R.id.data_txt);
        address_txt=(TextView) findViewById(R.id.address_txt);
        message_edt=(EditText) findViewById(R.id.message_edt);
        location_img=(ImageView) findViewById(R.id.location_img);
        rvResultPhoto = findViewById(R.id.rvResultPhoto);
        btnOpenCamera = findViewById(R.id.btnOpenCamera);
    }

    private void setlistener() {
        backimg_ll.setOnClickListener(this);
        backimg_ll.setOnTouchListener(this);
        othertxt.setOnClickListener(this);
        othertxt.setOnTouchListener(this);
        location_img.setOnClickListener(this);
        location_img.setOnTouchListener(this);
    }

    /**
     * 发送日志
     */
    private void sendlog() {
        // Runs on the Timer thread, so compressing photos in createFile and building the request
        // stay off the main thread. Reads address and locDate, set on the main thread by onClick
        // and onStart.
        createFile();
        try {
            Log.e("address----", address);
            // Trimmed message text goes in req, the address or 定位失败 in req1 and the sdf2 timestamp
            // in req2; the compressed files follow as parallel path and name lists, and handler is
            // passed to receive the reply.
            String url=myApplication.BaseUrl+ "WorkINF/UpLoadLog_1";
            JSONObject param =new JSONObject();
            param.put("req", ""+message_edt.getText().toString().trim());
            param.put("req1", ""+address);
            param.put("req2", locDate);
            Log.e("sendlog", "sendlog: "+locDate );
            OkhttpUtil.httpPostFiles(url,param.toString(),3,imgStringsPath,imgStringsName,1,handler,myApplication.mOkHttpClient,call,myApplication.access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createFile() {
        // Cleared first so a repeated send does not upload the previous attempt's files again.
        imgStrings.clear();
        imgStringsPath.clear();
        imgStringsName.clear();
        for (int i = 0; i < path.size(); i++) {
            // A failure for one photo is swallowed and that photo is skipped, so fewer files than
            // photos may be sent.
            try{
                // The empty add-tile entry is skipped, but its index still counts toward file
                // names.
                if (!path.get(i).equals("")){
                    File paths = new File(path.get(i));
                    Bitmap bm= PictureUtil.getSmallBitmap(path.get(i));  //压缩后的位图
                    // Files are named by list index, e.g. index 0 becomes 1.jpg, so each send
                    // overwrites the earlier files of the same names.
                    File file = new File(PictureUtil.getAlbumDir(), i + 1 + ".jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG quality 50, applied to the already reduced bitmap.
                    bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();
                    String bitmapString = PictureUtil.bitmapToString(path.get(i));
                    imgStrings.add(bitmapString);
                    imgStringsPath.add(file.getPath());
                    imgStringsName.add(file.getName());
                }
            }catch (Exception e){

            }
        }
    }


    //定时器
    private void startTimer() {
        // Only builds the Timer and task; onClick schedules the task.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendlog();
            }

        };

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backimg_ll:
                finish();
                break;
            case R.id.othertxt:
                // Sending needs text or at least one photo: the placeholder sits at the end, so an
                // empty first entry means no photo was added.
                if (path.size()==0){
                    Toast.makeText(NewRZActivity.this,"请填写日志内容！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (path.get(0).trim().equals("")&&message_edt.getText().toString().trim().equals("")){
                    Toast.makeText(NewRZActivity.this,"请填写日志内容！",Toast.LENGTH_SHORT).show();
                }else {
                    // When the address text still reads 请定位, no fix reached onLocationChanged, so
                    // the fixed text 定位失败 is sent instead.
                    if (address_txt.getText().toString().trim().equals("请定位")){
                        address="定位失败";
                        progersssDialog=new ProgersssDialog(NewRZActivity.this, "");
                        progersssDialog.show();
                        // An earlier Timer is cancelled before a new one is made, so a second tap
                        // drops a send that has not started yet.
                        if (timer==null){
                            startTimer();
                        }else{
                            timer.cancel();
                            startTimer();
                        }
                        // Runs sendlog after 100 ms on the Timer's own thread.
                        timer.schedule(timerTask,100);
                    }else {
                        address=address_txt.getText().toString().trim();
                        progersssDialog=new ProgersssDialog(NewRZActivity.this, "");
                        progersssDialog.show();
                        if (timer==null){
                            startTimer();
                        }else{
                            timer.cancel();
                            startTimer();
                        }
                        timer.schedule(timerTask,100);
                    }
                }
                break;

            case R.id.location_img:
                // Starts a new one-shot fix; location() releases the previous client.
                setLocation();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and onClick still fires.
        ButtonUtil.Touch(v, event);
        return false;
    }

    /**
     * Runs on every return to the screen, including after the camera, so without a date extra
     * locDate and the shown time reset to now. A date extra must match sdf2; it is stored in
     * locDate before parsing, so on ParseException it is still sent while the displayed time is
     * left unchanged.
     */
    protected void onStart() {
        super.onStart();
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("date")){
                locDate = intent.getStringExtra("date");
                Date date = sdf2.parse(locDate);
                String week = MainUtil.getWeekOfDate(date);
                String sd = sdf1.format(date);
                data_txt.setText(sd + " " + week);
            }else{
                Date d = new Date();
                locDate = sdf2.format(d);
                setTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    protected void onPause(){
        super.onPause();
        if (call_sendlog!=null){
            call_sendlog.cancel();
        }
        if (progersssDialog!=null){
            progersssDialog.cancel();
        }
        // Leaving the screen drops reply and timeout messages already queued, so no toast or
        // finish comes from them.
        handler.removeMessages(1);
        handler.removeMessages(5);
    }

    /**
     * Ends the last send's Timer thread and releases the location client when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
    }
    /**
     * Each call releases the previous client and builds a new one for one high-accuracy fix with
     * the cache off, delivered to onLocationChanged.
     */
    private void location(){
        if (aMapLocationClient != null) aMapLocationClient.onDestroy();
        aMapLocationClient=new AMapLocationClient(getApplicationContext());
        aMapLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        aMapLocationClientOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        aMapLocationClientOption.setOnceLocation(true);
        //如果设置为true，则关闭定位缓存机制
        aMapLocationClientOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        //启动定位
        aMapLocationClient.startLocation();
    }

    private void setLocation() {
        // Before Android 6 location permission is granted at install, so the fix starts at once;
        // otherwise a missing permission is requested with code 2001 and the fix starts from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            Log.e("checkCall", locationPermission + "---checkCallPhonePermission---");
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                PermissionUtil.applyPermission(NewRZActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},2001);
                return;
            }else {
                Log.e("checkCall", "---checkCallPhonePermission1---");
                location();
            }
                } else{
            Log.e("checkCall", "---checkCallPhonePermission---2");
            location();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==2001){
            // An empty result array, as from an interrupted request, also falls through to
            // location().
            if (grantResults.length>0&&grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                //用户不允许
                Toast.makeText(NewRZActivity.this,"请打开定位权限",Toast.LENGTH_SHORT).show();

            }else{
                location();
            }
        }else if (requestCode == 2002) {
            // Opens the camera only when exactly three results come back and all are granted; any
            // other length does nothing.
            if (grantResults.length == 3) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(NewRZActivity.this);
                } else {
                    Toast.makeText(NewRZActivity.this, "请打开相机和读写存储权限", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Set by onClick on the main thread and read by sendlog on the Timer thread.
     */
    private String address;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(aMapLocation!=null){
            // Error code 0 is a successful fix; on error the text keeps its previous value, which
            // onClick reads. The local address shadows the field, which only onClick assigns.
            if(aMapLocation.getErrorCode()==0){
                String address=aMapLocation.getAddress();//地址
                Log.e("address",aMapLocation.getAddress()+"--getAddress--");
                address_txt.setText(address);

            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down the keyboard is hidden when MainUtil.isShouldHideInput accepts the focused
        // view and event; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (MainUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Full timestamp format for locDate: it parses the date extra and formats the current time
     * sent as req2.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

/**
 * Filled by onStart, which runs before any send can happen.
 */
String locDate = "";
}
