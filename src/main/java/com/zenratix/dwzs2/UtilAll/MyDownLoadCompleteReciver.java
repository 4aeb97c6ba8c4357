/*
 * Reacts to DownloadManager broadcasts: when a download finishes, it shows a toast, looks up the
 * downloaded file by the id carried in the intent, stores its Uri on MyApplication and starts the
 * package installer on it. The receiving context must be an Activity, because set casts it to
 * reach the application. Any exception in set is caught in onReceive and shown as the missing-file
 * toast.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

//下载完成的BroadCastReceiver
public class MyDownLoadCompleteReciver extends BroadcastReceiver {
    long id;
    MyApplication myApplication;
    DownloadManager downloadManager;
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            try {
                // The id falls back to -1 when the intent carries none, and set looks the file up
                // by this id.
                id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                MyToast.show(context,"下载任务已经完成");
                set(context);
            }catch (Exception ex){
                MyToast.show(context,"找不到下载文件");
            }

        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            MyToast.show(context,"下载任务已经暂停");
        }
    }

    public void set(final Context context) {
        myApplication=(MyApplication)((Activity)context).getApplication();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri= downloadManager.getUriForDownloadedFile(id);
        DownloadManager.Query query=new DownloadManager.Query().setFilterById(id);
        String filePath="";
        Cursor cursor=downloadManager.query(query);
        String localName="";
        if (cursor != null) {
            // Assumes the query returns the row for this id; an empty cursor makes the column read
            // throw, which onReceive reports.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String localUri = cursor.getString(columnIndex);
            // Above API 23 the path comes from the local URI column; on API 23 and below the local
            // file name column is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (localUri != null) {
                    localName=Uri.parse(localUri).getPath();
                }
            } else {
                columnIndex = cursor
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                localName = cursor.getString(columnIndex);
            }
            File file = new File(localName);
            filePath = file.getPath();
            cursor.close();
        }
        myApplication.apkUri = uri;
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 23 the file is offered through FileProvider as a content Uri with temporary
        // read permission, and the authority string must match a provider declared for this app.
        // The cursor is only tested for null here, because it was already closed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            if (cursor != null) {
                Uri contentUri = FileProvider.getUriForFile(
                        context,"com.zenratix.dwzs2.fileprovider",
                        new File(filePath));
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(i);
            }
        } else {// Android 6.0之前
            if (cursor != null) {
                i.setDataAndType(Uri.parse("file://" + localName
                                .toString()),
                        "application/vnd.android.package-archive");
                context.startActivity(i);
            }
        }



    }

}
