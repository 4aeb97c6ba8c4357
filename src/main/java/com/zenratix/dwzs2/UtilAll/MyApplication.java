/*
 * Holds process-wide state in public fields that other screens read and write directly: server
 * URLs, the logged-in user, organisation and notice lists, a cached device code and a shared
 * OkHttp client. onCreate creates Gson and the lists first, then restores the tag map, user and
 * areas from SharedPreferences, builds the cookie-keeping client, hooks Glide into NineGridView
 * and registers a notification channel. Each write method stores a "count" entry plus numbered
 * entries in its own preferences file, and the matching read method walks those keys back into
 * fields. Static blocks set the pull-to-refresh header and footer once, when the class loads.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import app.dwzs.R;

import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.RecordInfo;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.Settings.NoticeInf;
import com.zenratix.dwzs2.Settings.SIMCardInfo;
import com.zenratix.dwzs2.Settings.TableRowItem;
import com.zenratix.dwzs2.Settings.Team;
import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.TXL.UserInfo;
import com.google.gson.Gson;
import com.lzy.ninegrid.NineGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MyApplication extends Application{
    public int tokenflag=0;
    public  String mVer;
    public List<MarkerOptions> markerList;
    public  String mServerID;//服务器应用编号
    public String IMEI;
    public String UserCode;
    public String UserInf;
    public String access_token;
    public String mTel;
    public String mUserCode;//用户编号
    public  String mUserName;//用户名
    public Uri apkUri;//更新的APP uri地址
    public  int[] loc_icons = new int[] {
            R.drawable.poi_item_icon01,  R.drawable.poi_item_icon02,   R.drawable.poi_item_icon03,
            R.drawable.poi_item_icon04,  R.drawable.poi_item_icon05,   R.drawable.poi_item_icon06,
            R.drawable.poi_item_icon07,  R.drawable.poi_item_icon08,   R.drawable.poi_item_icon09};
    public static String TokenStr="";//用户的Token

    public ArrayList<TeamNode> teamNodes=new ArrayList<>();

    public  ArrayList<AreaInf> areaInfs=new ArrayList<>();//组织架构
    public ArrayList<UserInfo> userInfos=new ArrayList<>();//通讯录

    public  double Latitude;//地图的纬度
    public  double Longitude;//地图的经度

    public String key="01234567";
    public ArrayList<RecordInfo> recordInfoList=new ArrayList<>();//工作日志项目列表


    public String BaseUrl = "http://api.server.example:8825/Api/";
    public String DownLoadUrl = "http://api.server.example:8825/Ver/";
    public String Base = "http://api.server.example:8825/";
    public  String mAID="0";//应用编号
    public  String mTID="0";//任务编号
    public String mPID="0";//提醒编号
    public Gson mGson=new Gson();
    public  String OAID="";//OA服务器应用编号
    public   UserInf userInf;
    public  UserInf mUser;
    public List<Team> mteamArr;
    public List<AreaInf> mAreaArr;
    public List<NoticeInf> mNoticeArr;
    public List<TableRowItem> STINFItems=null;
    public List<TableRowItem> WATERINFItems=null;
    public List<TableRowItem> CHATINFItems=null;
    public List<TableRowItem> EXAMINFItems=null;
    public List<TableRowItem> NTINFItems=null;

    /**
     * Maps a tag name to a number and is filled by readFromDOCTagMap. It stays null when nothing
     * is stored, so readers must check for null.
     */
    public HashMap<String,Integer> DOCTagMap=null;
    /**
     * Built in onCreate with a cookie jar backed by PersistentCookieStore; it is null until
     * onCreate has run.
     */
    public  OkHttpClient mOkHttpClient;
    public OkHttpUntil mOkHttpUntil;

    /**
     * Public entry point to the cached device code lookup; it returns null when no code could be
     * read.
     */
    public String ReadIMEICodeEX(){
        return ReadIMEICode();
    }

    /**
     * Cache for the device code; the empty string means no code has been read yet.
     */
    private  String IMEICode="";
    private  String ReadIMEICode(){

        String code=null;
        try{
            // Once a code is cached, every later call returns it without asking SIMCardInfo again.
            if(IMEICode.length()>0){return IMEICode;}

            SIMCardInfo siminfo = new SIMCardInfo(MyApplication.this);
            code= siminfo.GetMachineCode();
             // A null code is not cached, so the next call asks SIMCardInfo again.
             if(null!=code){IMEICode=code;}

        }catch(Exception ex){
            Log.d("MyApplication",ex.getMessage());
        }
        return code;
    }
    //获取版本号
    public String GetVer() {
        // Returns the versionCode as a decimal string, so 42 becomes "42", or the empty string if
        // the package lookup fails.
        String verCode = "";
        try {
            PackageManager manager = this.getPackageManager();
            String packageName = this.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            int version = info.versionCode;
            verCode = version + "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public String GetVersion() {
        String version = "";
        try {
            // Gives the same result as GetVer, but also logs the value; on failure the empty
            // string is returned.
            version = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            Log.e("GetVersion", version);
        } catch (Exception e) {
            Log.e("Error", "GetVersion exception");
        }
        return version;
    }
    @Override
    public Resources getResources() {
        // Every call replaces the resource configuration with defaults, for example font scale
        // back to 1, so layouts ignore the user's system font size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // Gson and mUser must exist before the read calls below, because ReadUserINF writes into
        // mUser's fields and ReadAreaINF parses with mGson.
        mGson=new Gson();
        mUser=new UserInf();
        mAreaArr=new ArrayList<>();
        mteamArr=new ArrayList<>();
        mNoticeArr=new ArrayList<>();


        // Restores persisted data before anything else uses it. Each call logs and returns false
        // on failure instead of throwing, so startup continues with whatever was read.
        // ReadNoticeInf is not called here, so mAID, mTID and mPID start at "0".
        readFromDOCTagMap();//直接初始化
        ReadUserINF();
        ReadAreaINF();

        // Cookies from each response are saved per URL in PersistentCookieStore and sent back on
        // later requests to matching URLs, so server sessions carry across requests made with this
        // client.
        mOkHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            private final PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // A null or empty cookie list is ignored; otherwise each cookie is added under the
                // response URL.
                if (cookies != null && cookies.size() > 0) {
                    for (Cookie item : cookies) {
                        cookieStore.add(url, item);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookieStore.get(url);
            }
        }).build();
        //初始化图片加载器
        NineGridView.setImageLoader(new GlideImageLoader());

        // A channel must exist before notifications can be posted on Android 8.0 and later.
        createNotificationChannel();

    }
    //表格配置
    private static final String SETTING_USER = "setting_user_tag";//用户信息
    /**
     * Each constant names a separate SharedPreferences file, and the write and read methods for
     * the same data must use the same name.
     */
    private static final String SETTING_AREA = "setting_area_tag";//部门信息
    private static final String SETTING_NOTICE = "setting_notice_tag";//待审批信息

    //随时更新的数据
    private static final String SETTING_INFOS_TAG="setting_noteinfos_tag";
    private static final String SETTING_INFOS_IP="setting_noteinfos_ip";
    private static final String SETTING_INFOS_ST="setting_noteinfos_st";
    private static final String SETTING_INFOS_NT="setting_noteinfos_nt";
    /**
     * Key that holds how many entries a preferences file stores; when it is missing it reads as 0
     * and restoring is skipped.
     */
    private static final String ELEMENT_COUNT = "count";
    /**
     * DOCTagMap entries are stored as prefix_0, prefix_1 and so on, up to count minus one.
     */
    private static final  String ELEMENT_PREFIX="prefix_";//前缀
    private static int MAX_ROWS =20;
    public String Center_IP="";//中心IP
    public String Center_PORT="";//中心的端口
    public String RegistACK="";//注册的凭证
    private String CLIENT_PHONE="";//当前客户端的电话号码
    private String CLIENT_NAME="";//当前客户的用户名称
    private String CLIENT_ID="";//当前客户的用户id
    private String CLIENT_PRI="";//当前客户的部门id
    private String Exception_ID="";
    private String Forum_ID="";
    private String Center_VERSION="";
    public String Exception_CHAT="";
    public String Forum_CHAT="";

    static {//设置全局的Header构建器 图层的
        // Static initialisers run once when this class is loaded, before any SmartRefreshLayout is
        // created. Every refresh layout without its own header then gets this classic header in
        // the app's primary colour.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//全局设置主题颜色
                return new ClassicsHeader(context);
            }
        });
    }
    static {//设置全局的Footer构建器 底部的Footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Default footer for layouts without their own footer, with its icon size set to
                // 20.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
    public boolean readFromDOCTagMap(){
        Log.e("monitor","readFromDOCTagMap");
        try{
            SharedPreferences pref = getSharedPreferences(SETTING_INFOS_TAG, MODE_PRIVATE);
            // Each stored value is "name,number", so "abc,3" puts key abc with value 3. A value
            // without a comma, or with a non-numeric second part, throws; this is caught and the
            // method returns false with the map only partly filled.
            int count = pref.getInt(ELEMENT_COUNT, 0);//多少条
            if(count>0){
                // The map is replaced only when count is above 0; otherwise the existing map,
                // possibly null, is kept as is.
                DOCTagMap=new HashMap<>();
                for(int i=0;i<count;i++){
                    String ret=pref.getString(ELEMENT_PREFIX+i,"");
                    String[] ss=ret.split(",");
                    DOCTagMap.put(ss[0],Integer.parseInt(ss[1]));
                }
            }
        }catch(Exception ex){
            Log.d("monitor err","read2DOCTagMap"+ex.getMessage());
            return  false;
        }
        return true;
    }
    //将用户信息写入文件 UserInf
    public boolean write2PhoneUserINF(UserInf inf){
        try{
            SharedPreferences.Editor editor = getSharedPreferences(SETTING_USER, MODE_PRIVATE).edit();
            // Count 6 marks that user data exists; ReadUserINF reads the fields only when this
            // value is above 0.
            editor.putInt(ELEMENT_COUNT, 6);//记入用户信息
            editor.putString("UserName",inf.UserName);
            editor.putString("UserCode",inf.UserCode);
            editor.putString("ServerID",inf.ServerID);
            editor.putString("Oauth",inf.Oauth);
            editor.putString("TArrStr",inf.TArrStr);
            // The key is spelled "AeaArrStr" both here and in ReadUserINF, so both must change
            // together.
            editor.putString("AeaArrStr",inf.AreaArrStr);
            editor.commit();
        }catch (Exception ex){
            Log.d("monitor err","write2PhoneUserINF"+ex.getMessage());
            return  false;
        }
        return true;
    }
    //将部门信息写入文件
    public boolean WriteArea2Phone(List<AreaInf> areainfs){
        try{
            SharedPreferences.Editor editor = getSharedPreferences(SETTING_AREA, MODE_PRIVATE).edit();
            // Count is written first so ReadAreaINF reads exactly area_0 to area_(size-1). Entries
            // past the new size left from an earlier, longer list stay in the file but are never
            // read.
            editor.putInt(ELEMENT_COUNT, areainfs.size());//记入部门基本信息
            int i=0;
            String areastr="";
            for(AreaInf areainf:areainfs){
                areastr=mGson.toJson(areainf);
                editor.putString("area_"+i,areastr);
                i+=1;
            }
            editor.commit();
        }catch (Exception ex){
            Log.d("monitor err","write2PhoneUserINF"+ex.getMessage());
            return  false;
        }
        return true;
    }
    //读取部门基本信息
    public boolean ReadAreaINF(){

        try{
            SharedPreferences pref = getSharedPreferences(SETTING_AREA, MODE_PRIVATE);
            int count = pref.getInt(ELEMENT_COUNT, 0);//多少条
            if(count>0){
                // mAreaArr is replaced only when data exists; with count 0 the empty list created
                // in onCreate remains.
                mAreaArr=new ArrayList<>();
               for(int i=0;i<count;i++){
                    String ret=pref.getString("area_"+i,"");
                    // Empty or missing entries are skipped, so the list can be shorter than count.
                    // A JSON parse error ends the method with false and leaves a partly filled
                    // list.
                    if(ret.length()>0){
                        AreaInf ai=new AreaInf();
                        ai= mGson.fromJson(ret,AreaInf.class);
                        mAreaArr.add(ai);
                    }

                }
            }
        }catch (Exception ex){
            Log.d("monitor err","ReadUserINF"+ex.getMessage());
            return  false;
        }
        return true;
    }
    //读取用户的基本信息
    public  boolean ReadUserINF(){
        try{
            SharedPreferences pref = getSharedPreferences(SETTING_USER, MODE_PRIVATE);
            int count = pref.getInt(ELEMENT_COUNT, 0);//多少条
            if(count>0){
                // Requires mUser to be non-null, which onCreate ensures by creating it first.
                // Missing keys read as empty strings.
                mUser.UserName=pref.getString("UserName","");
                mUser.UserCode=pref.getString("UserCode","");
                mUser.ServerID=pref.getString("ServerID","");
                mUser.Oauth=pref.getString("Oauth","");
                mUser.TArrStr=pref.getString("TArrStr","");
                mUser.AreaArrStr=pref.getString("AeaArrStr","");
            }
        }catch (Exception ex){
            Log.d("monitor err","ReadUserINF"+ex.getMessage());
            return  false;
        }
        return true;
    }

    //将待审批信息写入文件
    public boolean WriteNoticeToPhone(List<NoticeInf> Ninf){
        try{

            SharedPreferences.Editor editor = getSharedPreferences(SETTING_NOTICE, MODE_PRIVATE).edit();
            // Uses the same count-then-numbered-keys layout as areas, under notice_ keys that
            // ReadNoticeInf reads through ELEMENT_NOTICE.
            editor.putInt(ELEMENT_COUNT, Ninf.size());//记入待审批信息条数
            int i=0;
            String noticestr="";
            for(NoticeInf noticeinf:Ninf){
                noticestr=mGson.toJson(noticeinf);
                editor.putString("notice_"+i,noticestr);
                i+=1;
            }
          editor.commit();
        }catch (Exception ex){
            Log.d("monitor err","write2PhoneUserINF"+ex.getMessage());
            return  false;
        }
        return true;
    }
    private static final  String ELEMENT_NOTICE="notice_";
    private static final String ELEMENT_AREA="area_";
    //读取待审批信息
    public boolean ReadNoticeInf(){
        try{
            SharedPreferences pref = getSharedPreferences(SETTING_NOTICE, MODE_PRIVATE);
            int count = pref.getInt(ELEMENT_COUNT, 0);//多少条
            SimpleDateFormat df=null;
            if(count>0){
                mNoticeArr=new ArrayList<>();
                for(int i=0;i<count;i++){
                    // Each value is a NoticeInf in JSON; empty values are skipped.
                    String ret=pref.getString(ELEMENT_NOTICE+i,"");//ret为json字符串
                    if(ret.length()>0){
                        NoticeInf ai=new NoticeInf();
                        ai= mGson.fromJson(ret,NoticeInf.class);
                        mNoticeArr.add(ai);
                    }
                }
                Calendar cal=Calendar.getInstance();
                // Every NDate must match this pattern. An unparsable or null date throws and ends
                // the method with false, after the list was rebuilt but before it was fully
                // sorted.
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //按日期从新到旧排序
                for(int i=0;i<mNoticeArr.size()-1;i++){
                    // Exchange sort: for each position i, any later entry with a later date swaps
                    // in. After that pass, position i holds the newest remaining notice, so the
                    // list ends newest first. Equal dates never swap, and dates are parsed again
                    // on every comparison, so cost grows with the square of the list size.
                    for(int j=i+1;j<mNoticeArr.size();j++){
                        Date id=df.parse(mNoticeArr.get(i).NDate);
                        Date jd=df.parse(mNoticeArr.get(j).NDate);
                        NoticeInf pi=new NoticeInf();
                        if(jd.after(id)){
                            pi=mNoticeArr.get(i);
                            mNoticeArr.set(i,mNoticeArr.get(j));
                            mNoticeArr.set(j,pi);
                        }
                    }
                }
                //读取了待办日志应用编号
                for(NoticeInf no:mNoticeArr){
                    // Because the list is sorted newest first, the first match of each type is its
                    // newest notice. Types 0, 1 and 2 set mAID, mTID and mPID, and a type with no
                    // notice leaves its field unchanged.
                    if("0".equals(no.NType)){//获取最新的类型为0的编号
                        mAID=no.NID;
                        break;
                    }
                }
                for(NoticeInf no:mNoticeArr){
                    if("1".equals(no.NType)){//获取最新的类型为1的编号
                        mTID=no.NID;
                        break;
                    }
                }
                for(NoticeInf no:mNoticeArr){
                    if("2".equals(no.NType)){//获取最新的类型为2的编号
                        mPID=no.NID;
                        break;
                    }
                }
            }
        }catch (Exception ex){
            Log.d("monitor err","ReadUserINF"+ex.getMessage());
            return  false;
        }
        return true;

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications must be posted with this same channel id to appear under this channel.
            NotificationChannel channel = new NotificationChannel("12345", "待办", importance);
            channel.setDescription("未处理的工作事项");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

//Glide图片加载器
    public class GlideImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            // Loads each grid image by URL into the view, caching both the original and the
            // transformed images on disk.
            Glide.with(context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存策略
                    .into(imageView);
        }

        /**
         * Reports no cached bitmap for any URL.
         */
        @Override public Bitmap getCacheImage(String url) {
            return null;
        }
    }


}
