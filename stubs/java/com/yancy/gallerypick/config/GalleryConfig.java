// Replaces GalleryPick's GalleryConfig and its Builder: the settings of a camera/picker round.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

public class GalleryConfig {

    private final Builder builder;
    private final IHandlerCallBack iHandlerCallBack;
    private final String provider;
    private final String filePath;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
        this.iHandlerCallBack = builder.iHandlerCallBack;
        this.provider = builder.provider;
        this.filePath = builder.filePath;
    }

    public Builder getBuilder() {
        return builder;
    }

    public IHandlerCallBack getIHandlerCallBack() {
        return iHandlerCallBack;
    }

    /** FileProvider authority for the camera's output file. */
    public String getProvider() {
        return provider;
    }

    /** Folder for the pictures, relative to the app's external files folder. */
    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        /**
         * The loader and the picker settings below are stored but never read in this stub, so
         * nothing draws thumbnails, limits the count or crops; in the library they drive the
         * picker screen and the crop step.
         */
        private ImageLoader imageLoader;
        private IHandlerCallBack iHandlerCallBack;
        private String provider;
        private String filePath = "/Gallery/Pictures";
        // Picker settings (loader, count, crop, camera tile): a camera round takes one
        // picture and needs none of them
        private int maxSize = 9;
        private boolean crop;
        private float aspectRatioX = 1f;
        private float aspectRatioY = 1f;
        private int maxWidth = 500;
        private int maxHeight = 500;
        private boolean isShowCamera;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder crop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            this.crop = crop;
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            this.isShowCamera = isShowCamera;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
