/*
 * Loads an image file at reduced resolution, compresses it to JPEG and encodes it as Base64 text.
 * It also supplies two picture folders under the shared Pictures directory and creates each one
 * when it is absent.
 */
package com.zenratix.dwzs2.UtilAll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片压缩与存放目录
 */
public class PictureUtil {

    /**
     * 按 480x800 采样读取图片，避免原图占用过多内存
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels. The flag
        // must be reset before the second decode, which uses the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the factor while halving once more still leaves both sides at or above the
        // target. Example: with 3000x4000 and a target of 480x800 the factor goes to 2
        // (1500x2000), then 4 (750x1000), then stops, because 8 would give 500 rows, below 800. An
        // image already smaller than the target keeps 1.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 工作日志图片目录
     */
    public static File getAlbumDir() {
        return makeDir("DWZS");
    }

    /**
     * 签到图片目录
     */
    public static File getQDPic() {
        return makeDir("DWZS_QD");
    }

    private static File makeDir(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 压缩后的JPEG转Base64字符串
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 of 100 gives smaller output, and so shorter Base64 text, at the cost of
        // detail.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
