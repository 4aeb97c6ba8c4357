// Stand-in for the uni-app mini-program host (io.dcloud DCUniMPSDK). It renders nothing: it keeps
// the configuration and callbacks, stores released .wgt packages per app id under the app's files
// dir, and hands out a running handle for an app that has been released.
package io.dcloud.feature.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {
    private static DCUniMPSDK instance;

    private Context appContext;
    private DCSDKInitConfig config;
    private IDCUniMPOnCapsuleCloseButtontCallBack closeButtonCallBack;
    private IMenuButtonClickCallBack menuButtonCallBack;
    private final Map<String, RunningUniMP> running = new HashMap<>();

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
    }

    public void setCapsuleCloseButtonClickCallBack(IDCUniMPOnCapsuleCloseButtontCallBack callBack) {
        this.closeButtonCallBack = callBack;
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        this.menuButtonCallBack = callBack;
    }

    /**
     * Copies a downloaded .wgt into the run path of appid. The callback gets 1 and the run path
     * when done, -1 and the reason otherwise; it runs on the calling thread.
     */
    public void releaseWgtToRunPath(String appid, String wgtPath, ICallBack callBack) {
        if (appContext == null) {
            if (callBack != null) callBack.onCallBack(-1, "not initialized");
            return;
        }
        File src = new File(wgtPath);
        if (appid == null || appid.equals("") || !src.isFile()) {
            if (callBack != null) callBack.onCallBack(-1, "no wgt for " + appid + ": " + wgtPath);
            return;
        }
        File dest = wgtFile(appContext, appid);
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            dest.delete();
            if (callBack != null) callBack.onCallBack(-1, e.toString());
            return;
        }
        if (callBack != null) callBack.onCallBack(1, dest.getAbsolutePath());
    }

    /**
     * Starts the released mini-program appid with the given configuration (its extraData is kept
     * by the returned handle). Throws when no package was released for appid.
     */
    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (appid == null || !wgtFile(appContext, appid).isFile()) {
            throw new Exception("uni-app " + appid + " is not released");
        }
        RunningUniMP old = running.get(appid);
        if (old != null) {
            old.closeUniMP();
        }
        RunningUniMP mp = new RunningUniMP(appid,
                configuration != null ? configuration : new UniMPOpenConfiguration());
        running.put(appid, mp);
        return mp;
    }

    private static File wgtFile(Context context, String appid) {
        return new File(new File(new File(context.getFilesDir(), "unimp"), appid), appid + ".wgt");
    }

    private class RunningUniMP implements IUniMP {
        private final String appid;
        private final UniMPOpenConfiguration configuration;
        private boolean runing = true;

        RunningUniMP(String appid, UniMPOpenConfiguration configuration) {
            this.appid = appid;
            this.configuration = configuration;
        }

        @Override
        public String getAppid() {
            return appid;
        }

        @Override
        public boolean isRuning() {
            return runing;
        }

        @Override
        public void closeUniMP() {
            runing = false;
            if (running.get(appid) == this) {
                running.remove(appid);
            }
        }
    }
}
