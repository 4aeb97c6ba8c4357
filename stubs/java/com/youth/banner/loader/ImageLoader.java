// Replaces Banner 1.x's ImageLoader: the app's way of putting one banner picture into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the picture at path (whatever the app put in Banner.setImages) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view each picture is shown in; a plain ImageView unless the app overrides it. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
