/*
 * Update prompt dialog that shows a message and the notes for the new version. On confirmation it
 * queues the installer package with the system DownloadManager and records in the "Check"
 * preferences that this prompt was acted on. The constructor inflates the layout and wires both
 * buttons; onClick starts the download on OK and dismisses on either button. The file goes to the
 * public Downloads folder under a fixed name.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import app.dwzs.R;

/**
 * 新版本提示：显示更新内容，确定后用 DownloadManager 下载安装包，
 * 下载完成由 MyDownLoadCompleteReciver 启动安装。
 */
public class VerTipDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
    private Context context;
    private TextView msg_txt, detail_txt, cancel_txt, ok_txt;
    private String sp_key;
    private String downloadUrl;
    private float newVer;

    /**
     * sp_key：下载开始后在 "Check" 里写 "1"，MainActivity 据此不再提示同一版本。
     * receiver 由 MainActivity 注册，下载完成后由它启动安装。
     */
    public VerTipDialog(Context context, String msg, String detail, String sp_key, String downloadUrl,
                        float newVer, MyDownLoadCompleteReciver receiver, boolean receiverRegistered) {
        super(context, R.style.progress_dialog);
        this.context = context;
        this.sp_key = sp_key;
        this.downloadUrl = downloadUrl;
        this.newVer = newVer;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_ver_tip, null);
        msg_txt = (TextView) view.findViewById(R.id.vertip_msg_txt);
        detail_txt = (TextView) view.findViewById(R.id.vertip_detail_txt);
        cancel_txt = (TextView) view.findViewById(R.id.vertip_cancel_txt);
        ok_txt = (TextView) view.findViewById(R.id.vertip_ok_txt);
        msg_txt.setText(msg);
        // The float uses Java's default formatting, so 2.1 shows as 2.1 and 3 shows as 3.0.
        detail_txt.setText("新版本:" + newVer + "\n" + detail);

        cancel_txt.setOnClickListener(this);
        cancel_txt.setOnTouchListener(this);
        ok_txt.setOnClickListener(this);
        ok_txt.setOnTouchListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vertip_ok_txt) {
            // download catches its own exceptions, so the dialog is dismissed whether or not the
            // request was queued.
            download();
            dismiss();
        } else if (id == R.id.vertip_cancel_txt) {
            dismiss();
        }
    }

    private void download() {
        try {
            // The file name is appended directly to downloadUrl, so downloadUrl must end with a
            // slash for the result to be a valid path.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl + "DWZS.apk"));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("办公助手");
            request.setDescription("新版本 " + newVer);
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "DWZS.apk");
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            SharedPreferences sp = context.getSharedPreferences("Check", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Written only after enqueue returns, so a request that throws leaves the key unset.
            // commit writes synchronously before returning.
            editor.putString(sp_key, "1");
            editor.commit();
            MyToast.show(context, "下载开始");
        } catch (Exception e) {
            MyToast.show(context, "下载错误");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false passes the touch on so the click still fires.
        ButtonUtil.Touch(v, event);
        return false;
    }
}
