// Replaces NineGridView (com.lzy.ninegrid) in the members the app calls: the app-wide image loader
// and the view on a screen. The app hands it no pictures, so it lays out none and takes no height.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NineGridView extends ViewGroup {

    /** Loads a picture into an ImageView; set once by the app. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        /** A bitmap already at hand for this url, or null. */
        Bitmap getCacheImage(String url);
    }

    private static ImageLoader sImageLoader;

    public static void setImageLoader(ImageLoader loader) {
        sImageLoader = loader;
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
