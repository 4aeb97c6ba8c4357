/*
 * Static helpers shared by the app's screens, covering window styling, device identifiers, date
 * and time text, location and telephony checks, map geometry and a mini-program download. The
 * class keeps no state of its own; results go back as return values, into the MyApplication
 * instance, or to a caller's Handler. getOAID and updateWgt finish asynchronously, so their
 * effects appear only after the call returns.
 */
package com.zenratix.dwzs2.UtilAll;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.zenratix.dwzs2.View.UpdateProgressBar;
import com.zenratix.dwzs2.Web.UniInfo;
import com.zenratix.deviceidlibrary.utils.OAIDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.DCUniMPSDK;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共工具方法：状态栏、设备标识、时间、定位开关、拨号、输入框、区域判断
 */
public class MainUtil {

    /**
     * 透明状态栏，内容画到状态栏下面；BaseActivity 再按状态栏高度给 back_ll 加上边距
     */
    public static void setTheme(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and drawing system bar backgrounds is needed for
        // setStatusBarColor to take effect. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content
        // extend under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 读取设备OAID（已保存的或由OAID SDK获取），结果写入 app.OAID。
     * OAIDUtil 在工作线程回调，这里转回主线程再赋值。
     */
    public static void getOAID(Context context, final MyApplication app) {
        // Bound to the main looper, so the result is posted to the main thread whichever thread
        // calls getOAID.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OAIDUtil oaidUtil = new OAIDUtil(new OAIDUtil.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(final String ids) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null ID is stored as "", so after the callback app.OAID is never null;
                        // until then it keeps its earlier value.
                        app.OAID = ids == null ? "" : ids;
                    }
                });
            }

            @Override
            public void OnTip(String tip) {
                Log.e("OAID", tip);
            }
        }, context.getApplicationContext());
        // Only starts the lookup; app.OAID is not yet updated when getOAID returns.
        oaidUtil.readDeviceIds();
    }

    /**
     * IMEI；没有 READ_PHONE_STATE 权限或系统不给时返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without READ_PHONE_STATE, and the catch below
            // turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 设备标识：先取IMEI，取不到用ANDROID_ID（同 SIMCardInfo.GetMachineCode）
     */
    public static String getID(Context context) {
        // getIMEI never returns null, so the equals check is enough. The result is "" only when
        // both IMEI and ANDROID_ID are unavailable.
        String id = getIMEI(context);
        if (id.equals("")) {
            id = getAndroidId(context);
        }
        return id;
    }

    /**
     * 时间戳（毫秒）
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 日期是星期几，如 "星期一"
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; Sunday gives index 0, "星期日".
        return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 某年某月（1-12）的天数
     */
    public static int GetDayCountOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields so only the year, the month and day 1 are set. The
        // month moves from 1–12 to Calendar's 0–11, so month 12 is passed as 11, and month 2 gives
        // 28 or 29 depending on the year.
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * GPS或网络定位是否开启
     */
    public static boolean isLocationServiceOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Reports whether either provider is switched on, not whether this app holds location
        // permission.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 是否插入了SIM卡
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        // Any state other than absent or unknown counts as a card, including locked or not-ready
        // states.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * 直接拨号；没有拨号权限时先申请，授权后再点一次即可
     */
    public static void call(Activity activity, String phone) {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } else {
            // 2010 is the request code the activity's onRequestPermissionsResult receives for this
            // request.
            PermissionUtil.applyPermission(activity, new String[]{Manifest.permission.CALL_PHONE}, 2010);
        }
    }

    /**
     * 按下的位置不在当前获得焦点的输入框内时返回 true（用来收起软键盘）
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // The box is the input field's bounds in window coordinates. The strict comparisons
            // make a touch exactly on an edge count as outside, and any view that is not an
            // EditText gives false.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 点是否在多边形内（射线法）
     */
    public static boolean PtInPolygon(LatLng point, List<LatLng> polygon) {
        int n = polygon.size();
        // Fewer than three vertices cannot enclose an area, so the point is treated as outside.
        if (n < 3) {
            return false;
        }
        boolean inside = false;
        // j trails i and starts at the last vertex, so every edge is tested once, including the
        // closing edge from the last vertex to the first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // An edge counts only if it straddles the point's latitude. This also skips edges of
            // constant latitude, so the division below never divides by zero.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                // Longitude where the edge crosses the point's latitude. Example: square with
                // corners at 0 and 2 and point (1,1): the crossings are at longitudes 0 and 2,
                // only 2 lies east of 1, one toggle, so the point is inside.
                double lng = (b.longitude - a.longitude) * (point.latitude - a.latitude)
                        / (b.latitude - a.latitude) + a.longitude;
                if (point.longitude < lng) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * 地图视野包含所有点；没有点时不动
     */
    public static void SeeAllMap(AMap aMap, List<LatLng> points) {
        // A null or empty list leaves the camera unchanged.
        if (points == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // 100 is the padding kept between the bounds and the map edges; moveCamera jumps without
        // animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * 下载小程序 wgt（进度显示在 progressBar 上），交给 DCUniMPSDK 释放后发送 what=700, obj=info
     */
    public static void updateWgt(final Activity activity, final UniInfo info, MyApplication app,
                                 final Handler handler, final UpdateProgressBar progressBar) {
        String path = info.getDownloadPath();
        // Paths starting with "http", including https, are used as they are; any other path is
        // appended to app.Base.
        String url = path.startsWith("http") ? path : app.Base + path;
        // Saved in the cache directory under the mini-program's file name, so a new download
        // replaces an earlier file.
        final File wgt = new File(activity.getCacheDir(), info.getFileName() + ".wgt");
        app.mOkHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-200 responses go through the same failure handling as network errors.
                if (response.code() != 200) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // contentLength is -1 when the server sends no length; progress then stays
                // unchanged during the copy and jumps to 100 at the end.
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(wgt)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Computed in long before the cast; e.g. 4096 of 16384 bytes gives 25.
                            progressBar.setProgress((int) (done * 100 / total));
                        }
                    }
                }
                progressBar.setProgress(100);
                // Runs only after the file has been fully written and closed. Code 1 means success
                // and sends message 700 carrying info; any other code is only logged, and the
                // progress bar stays visible.
                DCUniMPSDK.getInstance().releaseWgtToRunPath(info.getFileName(), wgt.getPath(), new ICallBack() {
                    @Override
                    public Object onCallBack(int code, Object pArgs) {
                        if (code == 1) {
                            handler.sendMessage(handler.obtainMessage(700, info));
                        } else {
                            Log.e("updateWgt", "release failed: " + pArgs);
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("updateWgt", "download failed: " + e.getMessage());
                // OkHttp calls back on a background thread, so hiding the bar and showing the
                // toast are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        MyToast.show(activity, "下载失败");
                    }
                });
            }
        });
    }
}
