/*
 * Thin wrappers over the AndroidX compat permission calls, which behave the same across API
 * levels. applyPermission returns at once, and the answer arrives later with the given request
 * code.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限：检查与申请，结果回到 Activity.onRequestPermissionsResult
 */
public class PermissionUtil {

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void applyPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
