/*
 * A single shared instance sends GET, form POST and token-request POST calls through one
 * OkHttpClient, adding an Authorization header built from MyApplication.TokenStr to each, and
 * passes the results to a BaseCallBack. buildRequest chooses the body by HttpMethodType and
 * doRequest enqueues the call. The response body is then either handed over as text or parsed by
 * Gson into the type taken from the callback's generic argument. Success and error results are
 * posted to the Handler created with the instance, while transport failures reach the callback
 * directly on OkHttp's thread. The static getToken works apart from all this and reports through a
 * Handler the caller supplies, using message codes.
 */
package com.zenratix.dwzs2.UtilAll;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUntil {
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first loads this
     * class and runs the static initializer; that thread needs a Looper or construction throws.
     */
    private Handler mHandler;
    private OkHttpClient mHttpClient;
    private Gson mGson;
    /**
     * Built eagerly when the class is initialised, so every caller shares this one client, Gson
     * and Handler.
     */
    private static OkHttpUntil mInstance = new OkHttpUntil();
    enum HttpMethodType
    {
        Get,
        POST,
        Token
    }


    private OkHttpUntil(){
        mHandler = new Handler();
        mHttpClient = new OkHttpClient();
        mHttpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS);
        mGson = new Gson();
    }

    public static OkHttpUntil getInstance() {
        return mInstance;
    }

    public void get(String url, BaseCallBack callback)
    {
        Request request = buildRequest(url, HttpMethodType.Get, null);
        doRequest(request, callback);
    }

    public void post(String url, Map<String, Object> params, BaseCallBack callback)
    {
        Request request = buildRequest(url, HttpMethodType.POST, params);
        doRequest(request, callback);
    }

    public void postForToken(String url, Map<String, Object> params, BaseCallBack callback)
    {
        Request request = buildRequest(url, HttpMethodType.Token, params);
        doRequest(request, callback);
    }
    /**
     * onBeforeRequest runs synchronously on the calling thread before the call is enqueued. After
     * that, an I/O failure goes straight to onFailure on OkHttp's thread, a 2xx body goes through
     * callbackSuccess, and a non-2xx status or unreadable JSON goes through callbackError.
     */
    public void doRequest(final Request request, final BaseCallBack baseCallBack)
    {
        baseCallBack.onBeforeRequest(request);
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseCallBack.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // string() reads the whole body and closes it, so the text can be taken only
                    // once and is reused for both branches below.
                    String resStr = response.body().string();
                    // A callback declared as BaseCallBack<String> skips Gson and receives the raw
                    // text.
                    if (baseCallBack.mType == String.class)
                    {
                        callbackSuccess(baseCallBack, response, resStr);
                    }
                    else
                    {
                        try
                        {
                            // Gson builds the type held in mType, so a BaseCallBack<List<Item>>
                            // receives a parsed List; a parse failure is passed on with its
                            // exception attached.
                            Object obj  = mGson.fromJson(resStr, baseCallBack.mType);
                            callbackSuccess(baseCallBack, response, obj);
                        } catch (com.google.gson.JsonParseException e)
                        {
                            callbackError(baseCallBack, response, e);
                        }
                    }
                }
                else
                {
                    // A non-2xx status carries no exception, so onError receives null for it.
                    callbackError(baseCallBack, response, null);
                }
            }
        });
    }

    /**
     * Adds each entry as a form field. Values are cast to String, so a non-String value throws
     * ClassCastException on the caller's thread before any request is sent. A null map gives an
     * empty form.
     */
    private RequestBody builderFormData(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entity : params.entrySet()) {
                builder.add(entity.getKey(), (String) entity.getValue());
            }
        }
        return builder.build();
    }
    // Password-grant body: the current time is sent as username and the device id as password
    private RequestBody builderForToken(Map<String, Object> params){
        // params must hold the key "deviceIDD"; a null map or a missing key throws
        // NullPointerException. Both values are joined into the body text as they are, without URL
        // encoding.
        String deviceId = params.get("deviceIDD").toString();
        Calendar c = Calendar.getInstance();
        String time = String.valueOf(System.currentTimeMillis());
        String str = "grant_type=password&username="+time+"&password="+deviceId;
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),str);
    }
    public abstract static class BaseCallBack<T>
    {
        /**
         * Runtime type of T, set once in the constructor; doRequest compares it with String.class
         * and passes it to Gson.
         */
        public Type mType;
        /**
         * Reads T from the direct superclass of the concrete class. For new BaseCallBack<User>(){}
         * the generic superclass is BaseCallBack<User>, so the result is User. A subclass declared
         * without a type argument yields a plain Class and throws, and only the first type
         * argument is used.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass)
        {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class)
            {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameter = (ParameterizedType) superclass;

            return $Gson$Types.canonicalize(parameter.getActualTypeArguments()[0]);
        }
        /**
         * Subclasses must be created with a concrete type argument, usually as anonymous classes,
         * because the type is read from getClass() during construction.
         */
        public BaseCallBack()
        {
            mType = getSuperclassTypeParameter(getClass());
        }
        public abstract void onBeforeRequest(Request request);

        public abstract void onFailure(Request request, Exception e);

        public abstract void onResponse(Response response);

        public abstract void onSuccess(Response response, T t);
        public abstract void onError(Response response, int errorCode, Exception e);

        public abstract void onTokenError(Response response, int errorCode);
    }
    /**
     * Every request carries the Authorization header, the token request included. GET ignores
     * params, POST sends them as a form, and Token builds the password-grant body.
     */
    private Request buildRequest(String url, HttpMethodType methodType, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder()
                .header("Authorization", "bearer "+MyApplication.TokenStr)
                .url(url);
        if (methodType == HttpMethodType.Get) {
            builder.get();
        } else if (methodType == HttpMethodType.POST) {
            builder.post(builderFormData(params));
        }
        else if (methodType == HttpMethodType.Token){
            builder.post(builderForToken(params));
        }
        return builder.build();
    }
    /**
     * Posting to mHandler makes onSuccess run on that Handler's thread instead of OkHttp's.
     */
    private void callbackSuccess(final BaseCallBack callback, final Response response, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj);
            }
        });
    }
    private void callbackError(final BaseCallBack callback, final Response response, final Exception e) {
        Log.v("callbackError",String.valueOf(response.code()));
        // 401 goes to onTokenError; any other status, or a body Gson cannot read, goes to onError
        if(response.code()==401){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenError(response, response.code());
                }
            });
        }
        else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(response, response.code(), e);
                }
            });
        }
    }

    /**
     * Posts the form-encoded text json and reports by message code: what with the body on exactly
     * 200, 401 for any other status, and 6 on an I/O failure. Message 5 follows after 10 seconds
     * whatever the outcome, unless the handler removes it. The call argument is only reassigned
     * locally, so the caller gets no handle with which to cancel.
     */
    public static void getToken(String url,final String json,final int what,final Handler handler,OkHttpClient okHttpClient,Call call ){
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),json);
        // Delayed message 5 is scheduled before the request is sent
        handler.sendEmptyMessageDelayed(5,10000);

        final Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             String result = response.code()+"";
                             Log.e("--MTBLEDevice--","--MTBLEDevice--result--"+result+"---");
                             // The status is compared as text, so only exactly 200 counts; a 204
                             // gives "204" and goes to the 401 branch.
                             if(result.equals("200")){
                                 String bodyStr = response.body().string();
                                 Message message = Message.obtain();
                                 message.what = what;
                                 message.obj = bodyStr;
                                 handler.sendMessage(message);
                             }
                             else {
                                 response.close();
                                 Integer code  = Integer.parseInt(result);
                                 handler.sendEmptyMessage(401);
                             }
                         }
                         @Override
                         public void onFailure(Call call, IOException e) {
                             // There is no isCanceled check here, so a cancelled call still sends
                             // 6.
                             call.cancel();
                             handler.sendEmptyMessage(6);
                             Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                         }
                     }
        );
    }
}
