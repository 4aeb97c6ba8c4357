/*
 * Builds a device identifier by hashing the Android ID together with seven Build fields into a
 * 32-character lowercase MD5 hex string, and keeps one identifier in a file under the app's
 * private files directory. getDeviceId computes a fresh value on each call and never touches the
 * file. readDeviceID and saveDeviceID are the only methods that use the file, so callers decide
 * when a value is persisted. Digest and I/O failures are caught and turned into an empty string or
 * a no-op, never an exception.
 */
package com.zenratix.deviceidlibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备ID工具：没有OAID时由Android ID和硬件信息生成稳定的设备ID（MD5），
 * 并把确定下来的ID保存在应用文件目录里。
 */
public class DeviceIdUtil {
    /**
     * File name relative to context.getFilesDir(), shared by read and save; renaming it makes
     * previously saved IDs unreadable.
     */
    private static final String ID_FILE = "DEVICEID";

    /**
     * 由Android ID与硬件信息拼成串，再取MD5（小写），同一设备每次结果相同。
     */
    public static String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null only the Build fields are hashed, so two devices of the same
        // model and build then produce the same ID.
        if (androidId != null) {
            sb.append(androidId);
        }
        sb.append(Build.BOARD)
                .append(Build.BRAND)
                .append(Build.DEVICE)
                .append(Build.HARDWARE)
                .append(Build.MANUFACTURER)
                .append(Build.MODEL)
                .append(Build.PRODUCT);
        return getMD5(sb.toString(), false);
    }

    /**
     * 32位十六进制MD5，isUpperCase为true时用大写字母。
     */
    public static String getMD5(String str, boolean isUpperCase) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255 so each byte yields exactly
                // two hex digits, e.g. byte -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            String result = hex.toString();
            return isUpperCase ? result.toUpperCase() : result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returning "" here means getDeviceId also returns "" instead of failing.
            return "";
        }
    }

    /**
     * 读取已保存的设备ID，没有则返回空串。
     */
    public static String readDeviceID(Context context) {
        File file = new File(context.getFilesDir(), ID_FILE);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop keeps reading because one
            // read call may return fewer bytes than asked.
            byte[] buf = new byte[(int) file.length()];
            int len = 0;
            while (len < buf.length) {
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) break;
                len += n;
            }
            // Only the bytes actually read are decoded, and trim drops surrounding whitespace or a
            // trailing newline.
            return new String(buf, 0, len, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 保存设备ID（覆盖旧值）。
     */
    public static void saveDeviceID(String deviceId, Context context) {
        File file = new File(context.getFilesDir(), ID_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is opened without append, so the old content is replaced; deviceId must
            // not be null.
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
