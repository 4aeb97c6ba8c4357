/*
 * RecyclerView adapter over the photo path list the activity owns: each path is drawn as a
 * thumbnail with a delete button, and the empty entry as an add tile. The activity's gallery
 * callback and the delete handler here both change the same list, so the empty entry must stay
 * last while space remains. Tapping the add tile opens the camera through GalleryPick with the
 * host's config, asking for permissions with code 2002 when needed.
 */
package com.zenratix.dwzs2.GZRZ;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.bumptech.glide.Glide;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.PermissionUtil;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private static final String TAG = "PhotoAdapter";

    private Context context;
    /**
     * Same list instance the activity passes in; removals here change what the activity uploads.
     */
    private List<String> result;
    private GalleryConfig galleryConfig;
    private LayoutInflater mLayoutInflater;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto,del;
        private RelativeLayout re;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            del= (ImageView) itemView.findViewById(R.id.del);
            re= (RelativeLayout) itemView.findViewById(R.id.re);
        }
    }

    public PhotoAdapter(Context context, List<String> result, GalleryConfig galleryConfig) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
        this.galleryConfig = galleryConfig;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Non-empty entries are photos; the empty string is the add tile.
        if (!result.get(position).equals("")){
            holder.del.setVisibility(View.VISIBLE);
            holder.ivPhoto.setPadding(20,20,20,20);
            holder.re.setPadding(0,0,0,0);
            holder.ivPhoto.setBackgroundResource(R.color.Null);
            // Glide loads the file path and crops it to fill the tile.
            Glide.with(context)
                    .load(result.get(position))
                    .centerCrop()
                    .into(holder.ivPhoto);//加载图片
            holder.del.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // true when the add placeholder is already in the list
                            Boolean hasAddTile = result.isEmpty();
                            for (String s : result){
                                if (s.equals("")){
                                    hasAddTile = true;
                                    break;
                                }
                            }
                            // With the add tile present the photo is just removed. Otherwise the
                            // list held eight photos, so after the removal an empty entry is
                            // appended and the add tile returns, e.g. eight photos become seven
                            // plus the tile.
                            if (hasAddTile){
                                result.remove(position);
                                notifyItemRemoved(position);
                                // Rebinds every remaining item so each click listener captures its
                                // new position; listeners bound earlier would otherwise remove by
                                // an old index.
                                notifyItemRangeChanged(0, result.size());
                            }else{
                                result.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(0, result.size());
                                result.add("");
                                notifyDataSetChanged();
                            }
                        }
                    }
            );
        }else{
            holder.del.setVisibility(View.INVISIBLE);
            holder.ivPhoto.setPadding(30,30,30,30);
            holder.re.setPadding(20,20,20,20);
            holder.ivPhoto.setBackgroundResource(R.color.gray_dark);
            holder.ivPhoto.setImageResource(R.drawable.add2);
            holder.re.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count includes the add tile.
                    if (result.size()>8){
                        MyToast.show(context,"最多只能添加8张图片");
                    }else {
                        Log.e("position","-------------|"+result.get(position)) ;
                        if (result.get(position).equals("")){
                            // Only the add tile in the last position opens the camera.
                            if (position==result.size()-1){
                                // Only the camera permission is checked here; the request asks the
                                // three permissions that code 2002 of the host activity expects.
                                boolean canCamera = PermissionUtil.checkPermission((Activity) context, Manifest.permission.CAMERA);//相机的权限
                                if (canCamera ){
                                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera((Activity) context);
                                }else {
                                    String[] per = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    PermissionUtil.applyPermission( (Activity) context, per,2002);
                                }
                            }
                        }
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return result.size();
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<String> getData() {
        return result;
    }
}
