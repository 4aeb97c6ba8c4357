// Replaces GalleryPick's camera screen: asks the device camera for one picture, saved to a new file
// under the config's folder through its FileProvider, and reports the file's path.
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This stub only takes one camera picture; the library's GalleryPickActivity is the picker screen
 * that lists the device's pictures and offers the camera as one option.
 */
public class GalleryPickActivity extends Activity {

    private static final int REQUEST_CAMERA = 100;
    private static final String KEY_PHOTO_PATH = "photoPath";

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-created while the camera was open: its result still comes here
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
            return;
        }
        GalleryConfig config = GalleryPick.getInstance().getGalleryConfig();
        if (config == null) {
            finish();
            return;
        }
        try {
            File file = newPhotoFile(config.getFilePath());
            photoPath = file.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(this, config.getProvider(), file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // No folder, a provider that does not cover it, or no camera app
            e.printStackTrace();
            IHandlerCallBack callBack = config.getIHandlerCallBack();
            if (callBack != null) {
                callBack.onError();
                callBack.onFinish();
            }
            finish();
        }
    }

    /** A new, not yet existing jpg file in filePath under the app's external files folder. */
    private File newPhotoFile(String filePath) throws IOException {
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();   // 外部存储不可用
        }
        File dir = new File(base, filePath == null ? "" : filePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        GalleryConfig config = GalleryPick.getInstance().getGalleryConfig();
        IHandlerCallBack callBack = config != null ? config.getIHandlerCallBack() : null;
        File file = photoPath != null ? new File(photoPath) : null;
        if (callBack != null) {
            if (resultCode == RESULT_OK && file != null && file.length() > 0) {
                List<String> photoList = new ArrayList<>();
                photoList.add(file.getAbsolutePath());
                callBack.onSuccess(photoList);
            } else if (resultCode == RESULT_OK) {
                // The camera said OK but wrote nothing
                callBack.onError();
            } else {
                callBack.onCancel();
            }
            callBack.onFinish();
        }
        if (resultCode != RESULT_OK && file != null) {
            file.delete();
        }
        finish();
    }
}
