/*
 * Keeps cookies in the private SharedPreferences file Cookies_Prefs, one entry per cookie under a
 * key of request host, "|", name, "@", domain and path. Each value is the Java-serialised
 * SerializableOkHttpCookies wrapper in Base64. add writes or removes one entry; get scans every
 * key for the request's host, decodes each value and keeps cookies that are unexpired and match
 * the URL. Stored entries are removed only when add receives an already expired cookie for the
 * same key.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie 持久化: 每个主机的 Cookie 通过 SerializableOkHttpCookies 存入 SharedPreferences,
 * 新建的 store 会读回已保存且未过期的 Cookie。
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "Cookies_Prefs";
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    //同名 Cookie 覆盖, 过期的删除
    public void add(HttpUrl url, Cookie cookie) {
        String key = cookie.name() + "@" + cookie.domain() + cookie.path();
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // An already expired cookie, as a server sends to delete one, removes the stored entry
        // instead of saving it.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            editor.remove(url.host() + "|" + key);
        } else {
            // If encoding fails, encodeCookie returns null, and putString with null removes the
            // key.
            editor.putString(url.host() + "|" + key, encodeCookie(new SerializableOkHttpCookies(cookie)));
        }
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // following get already sees the change.
        editor.apply();
    }

    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String key : cookiePrefs.getAll().keySet()) {
            // The "|" in the prefix keeps host a.com from picking up entries stored for a.com.cn.
            if (!key.startsWith(url.host() + "|")) {
                continue;
            }
            // A value that fails to decode comes back as null and is skipped, so one corrupt entry
            // does not affect the others.
            Cookie cookie = decodeCookie(cookiePrefs.getString(key, ""));
            // matches checks the cookie's domain, path and secure flag against this URL, on top of
            // the host prefix.
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private String encodeCookie(SerializableOkHttpCookies cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(os)) {
            out.writeObject(cookie);
        } catch (Exception e) {
            Log.d("PersistentCookieStore", "encodeCookie " + e.getMessage());
            return null;
        }
        // NO_WRAP keeps the value on one line, and decodeCookie has to use the same flag to read
        // it back.
        return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
    }

    private Cookie decodeCookie(String cookieString) {
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(cookieString, Base64.NO_WRAP)))) {
            return ((SerializableOkHttpCookies) in.readObject()).getCookies();
        } catch (Exception e) {
            Log.d("PersistentCookieStore", "decodeCookie " + e.getMessage());
            return null;
        }
    }
}
