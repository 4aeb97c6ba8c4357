/*
 * Each public helper builds one OkHttp request, enqueues it on the caller's OkHttpClient and
 * returns the new Call; the incoming call argument is only overwritten. The requests are a JSON
 * POST, a GET, a form-encoded token POST, and multipart uploads of one or of several files, most
 * with an optional bearer header taken from token. Results travel only through the caller's
 * Handler, which receives on its own thread the messages sent from OkHttp's background thread. For
 * a request that completes, the handler gets both the delayed message and the real result, so it
 * has to tell the two apart.
 */
package com.zenratix.dwzs2.UtilAll;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that report through a Handler by message code: what with the body text on status
 * 200, 401 otherwise, 6 on an I/O failure, and nothing for a call that the caller cancelled through the
 * returned Call. Each also schedules a delayed message that arrives even
 * after the request has finished, unless the handler removes it.
 */
public class OkhttpUtil {
    // JSON POST; an empty token sends no Authorization header
    public static Call httpPost(String url,final String json,final int what,final Handler handler,OkHttpClient okHttpClient,Call call,String token){
        handler.sendEmptyMessageDelayed(5,8000);

        RequestBody body = RequestBody.create(MediaType.parse("text/json"),json);
        final Request request;
        if(token.equals("")) {
            request= new Request.Builder().url(url)
                    .post(body)
                    .build();
        }else {
            request= new Request.Builder().header("Authorization", "bearer "+token).url(url)
                    .post(body)
                    .build();
        }
        call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.code()+"";
                    // Only exactly 200 delivers the body. Any other status, 201 or 500 alike,
                    // closes the response and sends a bare 401 with no status attached.
                    if(result.equals("200")){
                        String bodyStr = response.body().string();
                        Message message = Message.obtain();
                        message.what = what;
                        message.obj = bodyStr;
                        handler.sendMessage(message);
                    }
                    else {
                        response.close();
                        Log.e("--MTBLEDevice--","--MTBLEDevice--a--"+result+"---");
                        handler.sendEmptyMessage(401);
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp reports a cancelled call through onFailure; returning here keeps the
                    // caller's own cancel from producing message 6.
                    if (call.isCanceled()) return;
                    call.cancel();
                    handler.sendEmptyMessage(6);
                    Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                }
            }
        );
        // Returned so the caller can keep and cancel it, since the call parameter was only a local
        // copy.
        return call;
    }
    // Like httpPost, but the caller chooses the delayed message and its delay
    public static Call httpFreePost(String url,final String json,final int what,final Handler handler,OkHttpClient okHttpClient,Call call,String token,int handlerWhat,int delay){
        handler.sendEmptyMessageDelayed(handlerWhat,delay);
        RequestBody body = RequestBody.create(MediaType.parse("text/json"),json);
        final Request request;
        if(token.equals("")) {
            request= new Request.Builder().url(url)
                    .post(body)
                    .build();
        }else {
            request= new Request.Builder().header("Authorization", "bearer "+token).url(url)
                    .post(body)
                    .build();
        }
        call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             String result = response.code()+"";
                             if(result.equals("200")){
                                 String bodyStr = response.body().string();
                                 Message message = Message.obtain();
                                 message.what = what;
                                 message.obj = bodyStr;
                                 handler.sendMessage(message);
                             }
                             else {
                                 response.close();
                                 Log.e("--MTBLEDevice--","--MTBLEDevice--a--"+result+"---");
                                 handler.sendEmptyMessage(401);
                             }
                         }
                         @Override
                         public void onFailure(Call call, IOException e) {
                             if (call.isCanceled()) return;
                             call.cancel();
                             handler.sendEmptyMessage(6);
                             Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                         }
                     }
        );
        return call;
    }
    // GET; an empty token sends no Authorization header
    public static Call httpGet(String url,final int what,final Handler handler,OkHttpClient okHttpClient,Call call,String token){
        handler.sendEmptyMessageDelayed(5,8000);


        final Request request;
        if(token.equals("")) {
            request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
        }else {
            request = new Request.Builder()
                    .header("Authorization", "bearer "+token)
                    .get()
                    .url(url)
                    .build();
        }
        call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             String result = response.code()+"";
                             if(result.equals("200")){
                                 String bodyStr = response.body().string();
                                 Message message = Message.obtain();
                                 message.what = what;
                                 message.obj = bodyStr;
                                 handler.sendMessage(message);
                             }
                             else {
                                 response.close();
                                 Log.e("--MTBLEDevice--","--MTBLEDevice--a--"+result+"---");
                                 handler.sendEmptyMessage(401);
                             }
                         }

                         @Override
                         public void onFailure(Call call, IOException e) {
                             if (call.isCanceled()) return;
                             call.cancel();
                             handler.sendEmptyMessage(6);
                             Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                         }
                     }
        );
        return call;
    }
    /**
     * Form-encoded POST of json with no Authorization header. Unlike the method of the same name
     * in OkHttpUntil, it returns the Call, uses an 8-second delay and sends nothing when a
     * cancelled call fails.
     */
    public static Call getToken(String url,final String json,final int what,final Handler handler,OkHttpClient okHttpClient,Call call ){
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),json);
        handler.sendEmptyMessageDelayed(5,8000);

        final Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
                  @Override
                  public void onResponse(Call call, Response response) throws IOException {
                      String result = response.code()+"";
                      Log.e("--MTBLEDevice--","--MTBLEDevice--result--"+result+"---");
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
                if (call.isCanceled()) return;
                call.cancel();
                handler.sendEmptyMessage(6);
                Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
            }
           }
        );
        return call;
    }
    // Uploads one file from external storage; does nothing if the file is missing
    public static Call httpPostFile(String url,String fileKey,final int what,final Handler handler,OkHttpClient okHttpClient,Call call,String token){
            handler.sendEmptyMessageDelayed(5,8000);

            File file = new File(Environment.getExternalStorageDirectory(), fileKey);
            if(file.exists()){
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // One form part named "filename" carries the file under its own name, with type
                // application/octet-stream.
                RequestBody multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("filename",file.getName(),body).build();
                final Request request;
                if(token.equals("")) {
                    request = new Request.Builder().url(url)
                            .post(multiBody )
                            .build();
                }else {
                    request = new Request.Builder()
                            .header("Authorization", "bearer "+token)
                            .url(url)
                            .post(multiBody )
                            .build();
                }
                call =okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                        String result = response.code()+"";
                                    if(result.equals("200")){
                                        String bodyStr = response.body().string();
                                        Message message = Message.obtain();
                                        message.what = what;
                                        message.obj = bodyStr;
                                        handler.sendMessage(message);
                                    }
                                    else {
                                                // Unlike the JSON helpers, the 401 message here
                                                // carries the real status code as text in obj, for
                                                // example "500". The code can still be read after
                                                // close, which only releases the body.
                                                response.close();
                                                Log.e("--MTBLEDevice--","--MTBLEDevice--a--"+result+"---");
                                                String bodyStr = "" + response.code();
                                                Message message = Message.obtain();
                                                message.what = 401;
                                                message.obj = bodyStr;
                                                handler.sendMessage(message);
                                    }
                            }
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (call.isCanceled()) return;
                                call.cancel();
                                // The failure message 6 carries the exception's text in obj.
                                String bodyStr = "" + e;
                                Message message = Message.obtain();
                                message.what = 6;
                                message.obj = bodyStr;
                                handler.sendMessage(message);
                                Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                            }
                        }
                );
            }
            return call;
    }
    // Multipart upload: the "req", "req1".."req{size-1}" values from the JSON plus the existing files as "image" parts
    public static Call httpPostFiles(String url,String json,int size,List<String> fileUrlList, List<String> fileNameIn,final int what, final Handler handler,OkHttpClient okHttpClient,Call call,final String token){
        handler.sendEmptyMessageDelayed(5,15000);
        try {
            JSONObject jsonObj = new JSONObject(json);
            MultipartBody.Builder multBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    String str = "" + jsonObj.getString("req");
                    multBuilder.addFormDataPart("req", str);
                } else {
                    String str = "" + jsonObj.getString("req" + i);
                    Log.e("--reqk--", "---" + str + "---");
                    multBuilder.addFormDataPart("req" + i, str);
                }
            }
            // The count comes from fileNameIn but the paths come from fileUrlList, so fileUrlList
            // needs at least as many entries. Paths that do not exist are skipped silently.
            for (int i = 0; i < fileNameIn.size(); i++) {
                File file = new File(fileUrlList. get(i));
                if(file.exists()){
                    // The part's media type is made from the extension text alone, for example
                    // "jpg" for photo.jpg. Every file goes under the same field name, image.
                    String fileType = getExtensionName(file.getName());
                    multBuilder.addFormDataPart("image" , file.getName(), RequestBody. create(MediaType.parse(fileType), file));
                }
            }
            MultipartBody multBody = multBuilder.build();
            final Request request;
            if(token.equals("")) {
                request = new Request.Builder().url(url)
                        .post(multBody )
                        .build();
            }else {
                request = new Request.Builder()
                        .header("Authorization", "bearer "+token)
                        .url(url)
                        .post(multBody )
                        .build();
            }
            // The call is created only after the whole body is built, so a JSON error leaves no
            // request in flight.
            call =okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.code()+"";
                    Log.e("sendlog" , "onResponse.message(): " + response.message());
                    Log.e("sendlog" , "onResponse.code(): " + response.code());
                    if(result.equals("200")){
                        String bodyStr = response.body().string();
                        Message message = Message.obtain();
                        message.what = what;
                        message.obj = bodyStr;
                        handler.sendMessage(message);
                    }
                    else {
                        response.close();
                        Log.e("--MTBLEDevice--","--MTBLEDevice--a--"+result+"---");
                        String bodyStr = "" + response.code();
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = bodyStr;
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    if (call.isCanceled()) return;
                    call.cancel();
                    String bodyStr = "" + e;
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = bodyStr;
                    handler.sendMessage(message);
                    Log.e("--MTBLEDevice--","--MTBLEDevice--ioexception--"+e+"---");
                }
            });
        } catch (JSONException e) {
            // A missing req key or unreadable json ends up here. No request is sent, the stack
            // trace is printed and the call argument is returned unchanged, while the message 5
            // already scheduled still arrives.
            e.printStackTrace();
        }
        return call;
    }

    /**
     * Starts with a part whose name and value are both empty, then adds every path as an image
     * part without checking that the file exists.
     */
    private static RequestBody getRequestBody(List<String> filePaths) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("", "");

        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get( i));
            String fileType = getExtensionName(file.getName());
            builder.addFormDataPart("image" , file.getName(), RequestBody. create(MediaType.parse(fileType), file));
        }
        return builder.build();
    }

    /**
     * Uses the same optional bearer header rule as the public helpers; the multipart body comes
     * from getRequestBody.
     */
    private static Request getRequest(String url, List<String> filePaths,String token) {
        Request request;
        if(token.equals("")) {
            request = new Request.Builder().url(url)
                    .post(getRequestBody(filePaths))
                    .build();
        }else {
            request = new Request.Builder()
                    .header("Authorization", "bearer "+token)
                    .url(url)
                    .post(getRequestBody(filePaths))
                    .build();
        }
        return request;
    }

    // Returns the text after the last dot, or the name unchanged if there is none
    private static String getExtensionName(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot >-1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return fileName;
    }
}
