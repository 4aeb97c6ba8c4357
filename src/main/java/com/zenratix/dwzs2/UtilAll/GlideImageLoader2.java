/*
 * Image loader for the GalleryPick picker backed by Glide, decoding each picture to the requested
 * cell size, centre-cropped, with disk caching turned off.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

//GalleryPick 图片加载器（Glide）
public class GlideImageLoader2 implements ImageLoader {
    private Context context;

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        // The application context is kept so clearMemoryCache can reach Glide later; before the
        // first image is shown, clearMemoryCache does nothing.
        this.context = context.getApplicationContext();
        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height).centerCrop().into(galleryImageView);
    }

    @Override
    public void clearMemoryCache() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
