/*
 * Shows a list of photo paths or URLs as thumbnails, and on tap opens a full-screen dialog with a
 * larger copy of the photo. onBindViewHolder loads each non-empty entry through Glide and attaches
 * a click listener that first calls create() and then shows the dialog. create() builds a new
 * dialog and starts getImageCacheAsyncTask, which fetches the original file through Glide on a
 * background thread. The task then decodes a reduced bitmap into the dialog's image. The dialog
 * field is shared and replaced on every tap, so create() must run before show().
 */
package com.zenratix.dwzs2.GZRZ;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.zenratix.dwzs2.UtilAll.PictureUtil;

import java.io.File;
import java.util.List;

/**
 * Reads entries from the caller's list by position; getData hands back that same list rather than
 * a copy.
 */
public class LoadPhotoAdapter extends RecyclerView.Adapter<LoadPhotoAdapter.ViewHolder> {
    private static final String TAG = "LoadPhotoAdapter";
    private Context context;//上下文对象
    private Dialog dialog;
    private List<String> result;


    private LayoutInflater mLayoutInflater;
    public LoadPhotoAdapter(Context context, List<String> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public LoadPhotoAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_loadphoto, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Empty-string entries get no image load and no click listener; a recycled holder drops
        // the photo and the listener of the entry it showed before.
        if (!result.get(position).equals("")){
            // These view settings are applied again on each bind of a non-empty entry, so a
            // recycled holder always starts from the same layout.
            holder.del.setVisibility(View.INVISIBLE);
            holder.ivPhoto.setPadding(20, 20, 20, 20);
            holder.re.setPadding(0,0,0,0);
            holder.ivPhoto.setBackgroundResource(R.color.Null);
            // DiskCacheStrategy.ALL keeps the original data on disk as well as the cropped result,
            // so the dialog's later downloadOnly request for the same string can be served from
            // that cache.
            Glide.with(context)
                    .load(result.get(position))
                    .placeholder(R.mipmap.default_photo_)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.ivPhoto);
            if (holder.ivPhoto.getDrawable() instanceof BitmapDrawable)
                ((BitmapDrawable) holder.ivPhoto.getDrawable()).getBitmap();
            ((BitmapDrawable) holder. default_img.getDrawable()).getBitmap();

            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was last bound, not the holder's
                    // current adapter position.
                    create(position,holder.ivPhoto);
                    dialog.show();
                }
            });

        }else{
            Glide.with(context).clear(holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto,default_img,del;
        private RelativeLayout re;
        public ViewHolder(View itemView) {
            super(itemView);
            default_img = itemView.findViewById(R.id.default_img);
            default_img.setImageResource(R.mipmap.default_photo_);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            del = itemView.findViewById(R.id.del);
            re = itemView.findViewById(R.id.re);

        }
    }


    /**
     * Builds a new Dialog on every call and stores it in the shared field. requestWindowFeature
     * has to come before setContentView, because Android rejects feature requests once content has
     * been added.
     */
    private void create(int position ,ImageView imageView) {
        dialog = new Dialog(context);
        // 去除dialog 默认的头部
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hind statubar
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 这里设置窗口布局
        dialog.setContentView(R.layout.image_dialog);
        ImageView dialog_image = dialog.findViewById(R.id.image);
        // The dialog is shown right away with an empty image, which is filled in only when the
        // background task finishes.
        new getImageCacheAsyncTask(context,dialog_image).execute(result.get(position));

        // 点击图片关闭
        dialog_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Holds its own context and target view, so it does not depend on the adapter's fields once
     * started.
     */
    private class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {

        private final Context context;
        private ImageView img;
        public getImageCacheAsyncTask(Context context,ImageView img) {
            this.context = context;
            this.img= img;
        }

        @Override
        protected File doInBackground(String... params) {
            String imgUrl = params[0];
            FutureTarget<File> future = null;
            File cacheFile = null;
            try {
                future = Glide.with(context)
                        .load(imgUrl)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                // get() blocks this worker thread until Glide has the file. Any exception,
                // including interruption, ends up as a null result.
                cacheFile = future.get();
            } catch (Exception e) {
                // 下载失败时返回 null
                cacheFile = null;
            }
            return cacheFile;
        }

        @Override
        protected void onPostExecute(File result) {
            // A null file means the download failed, so the dialog image stays blank.
            if (result == null) return;
            String realPathFromUrl = result.getPath();
            Log.e("path", realPathFromUrl);
            // Decodes the file sampled down towards 480x800, so a large photo does not exhaust the
            // heap.
            Bitmap bitmap = PictureUtil.getSmallBitmap(realPathFromUrl);
            img.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        // Empty-string entries still count, so they take up rows that have no image.
        return result.size();
    }
    public List<String> getData() {
        return result;
    }


}
