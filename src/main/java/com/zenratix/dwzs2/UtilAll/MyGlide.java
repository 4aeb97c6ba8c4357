/*
 * Glide module that moves Glide's disk cache to a DWZS2Cache folder on external storage, capped at
 * DISK_CACHE_SIZE; it registers no extra components.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlide implements GlideModule {
    /**
     * 500 × 1024 × 1024 bytes, or 500 MiB; beyond this size, the least recently used images are
     * evicted.
     */
    public static final int DISK_CACHE_SIZE=500*1024*1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        String cachePath = Environment.getExternalStorageDirectory().getPath()
               + "/DWZS2Cache";
        //设置磁盘缓存大小以及位置
        DiskLruCacheFactory diskLruCacheFactory = new DiskLruCacheFactory(cachePath, DISK_CACHE_SIZE);
        //设置磁盘缓存到SDcard
        builder.setDiskCache(diskLruCacheFactory);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
