/*
 * Resolves a device ID on a background thread and reports it through AppIdsUpdater. readDeviceIds
 * first checks the ID kept by DeviceIdUtil, restoring it from the DEVICESID preferences when only
 * that copy exists. If no ID is found, it starts the MdidSdkHelper SDK with this object as the
 * IIdentifierListener. The SDK's OnSupport callback hashes the OAID, or falls back to
 * DeviceIdUtil.getDeviceId, stores the result in preferences and passes it to OnIdsAvalid. Status
 * codes from starting the SDK are reported as text through OnTip.
 */
package com.zenratix.deviceidlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDUtil  implements IIdentifierListener {

    private AppIdsUpdater _listener;
    private Context _context;

    public OAIDUtil(AppIdsUpdater _listener, Context context) {
        this._listener = _listener;
        this._context = context;
    }


    /**
     * The returned int is the status code that getDeviceIds turns into a tip message.
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private void getDeviceIds() {
        long startTime = System.currentTimeMillis();
        int status = CallFromReflect(_context);
        long endTime = System.currentTimeMillis();
        // Each of the five listed codes gets its own Chinese tip through OnTip. For 1008614 the
        // tip says the result arrives later in the callback. Any other code produces no tip.
        if (status == 1008612) {
            if (_listener != null)
                _listener.OnTip("不支持的设备");
        } else if (status == 1008613) {
            if (_listener != null)
                _listener.OnTip("加载配置文件出错");
        } else if (status == 1008611) {
            if (_listener != null)
                _listener.OnTip("不支持的设备厂商");
        } else if (status == 1008614) {
            if (_listener != null)
                _listener.OnTip("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (status == 1008615) {
            if (_listener != null)
                _listener.OnTip("反射调用出错");
        }
    }

    @Override
    public void OnSupport(boolean support, IdSupplier idSupplier) {
        String tmpId = "";
        // A null supplier and a support value of false both fall back to DeviceIdUtil.getDeviceId.
        // Only a supported supplier yields the MD5 of the OAID.
        if (idSupplier == null)
            tmpId = DeviceIdUtil.getDeviceId(_context);
        else {
            if (support) {
                tmpId = idSupplier.getOAID();
                tmpId = DeviceIdUtil.getMD5(tmpId, false);
            } else {
                tmpId = DeviceIdUtil.getDeviceId(_context);
            }
        }
        SharedPreferences deviceid_sp = _context.getSharedPreferences("DEVICESID", Context.MODE_PRIVATE);
        // 保存到SP
        SharedPreferences.Editor editor = deviceid_sp.edit();
        editor.putString("DEVICEID", tmpId);
        // commit writes synchronously before the listener is notified. Only the preferences copy
        // is written here, and readDeviceIds copies it into DeviceIdUtil storage on a later run.
        editor.commit();
        if (_listener != null)
            _listener.OnIdsAvalid(tmpId);
    }

    /*
     * 先读取已保存的设备ID，没有则通过OAID SDK获取
     */
    public void readDeviceIds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String savedDeviceId = DeviceIdUtil.readDeviceID(_context);
                    String deviceidfromsp = _context.getSharedPreferences("DEVICESID", Context.MODE_PRIVATE).
                            getString("DEVICEID", "");
                    // Copies the preferences value into DeviceIdUtil storage only when that
                    // storage is blank and the preferences value is not. For example, saved blank
                    // and preferences "abc" calls saveDeviceID("abc") and then reports "abc".
                    if (!deviceidfromsp.equals("") && StringUtil.isBlank(savedDeviceId) &&
                            !deviceidfromsp.equals(savedDeviceId) && !StringUtil.isBlank(deviceidfromsp)) {
                        DeviceIdUtil.saveDeviceID(deviceidfromsp, _context);
                        savedDeviceId = deviceidfromsp;
                    }

                    if (StringUtil.isBlank(savedDeviceId)) {
                        getDeviceIds();
                    } else {
                        if (_listener != null)
                            _listener.OnIdsAvalid(savedDeviceId);
                    }
                } catch (Exception exception) {
                    // An exception is only printed, so the listener hears nothing for that run.
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Calls can come from the worker thread that readDeviceIds starts, or from whatever thread the
     * SDK uses for OnSupport, so implementations must not assume the main thread.
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
        void OnTip(String tip);
    }
}
