// Replaces NineGridView (com.lzy.ninegrid): shows up to nine pictures in a grid through an
// app-supplied image loader.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {

    /** Loads a picture into an ImageView; set once by the app. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        /** A bitmap already at hand for this url, or null. */
        Bitmap getCacheImage(String url);
    }

    private static final int MAX_COUNT = 9;
    private static ImageLoader sImageLoader;

    private final int mGap;
    private final List<ImageInfo> mImageInfo = new ArrayList<>();
    private int mColumns;
    private int mCellWidth;
    private int mCellHeight;

    public static void setImageLoader(ImageLoader loader) {
        sImageLoader = loader;
    }

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = dp(3);
    }

    /** Shows one ImageView per info (nine at most) and loads each thumbnail into it. */
    public void setImageInfo(List<ImageInfo> imageInfo) {
        mImageInfo.clear();
        removeAllViews();
        if (imageInfo != null) {
            for (int i = 0; i < imageInfo.size() && i < MAX_COUNT; i++) {
                mImageInfo.add(imageInfo.get(i));
            }
        }
        for (ImageInfo info : mImageInfo) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            String url = info.getThumbnailUrl();
            if (sImageLoader != null && url != null) {
                Bitmap cached = sImageLoader.getCacheImage(url);
                if (cached != null) {
                    imageView.setImageBitmap(cached);
                } else {
                    sImageLoader.onDisplayImage(getContext(), imageView, url);
                }
            }
        }
        requestLayout();
        invalidate();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dp(100) * 3 + mGap * 2 + getPaddingLeft() + getPaddingRight();
        }
        int available = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int count = mImageInfo.size();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            // 1 picture: one column; 4: two by two; otherwise rows of three.
            mColumns = count == 1 ? 1 : (count == 4 ? 2 : 3);
            mCellWidth = (available - mGap * 2) / 3;
            mCellHeight = mCellWidth;
            ImageInfo first = mImageInfo.get(0);
            if (count == 1 && first.getImageViewWidth() > 0 && first.getImageViewHeight() > 0) {
                // A single picture takes the size its info asks for (dp), kept within the width.
                int w = dp(first.getImageViewWidth());
                int h = dp(first.getImageViewHeight());
                mCellWidth = Math.min(w, available);
                mCellHeight = h * mCellWidth / w;
            }
            int rows = (count + mColumns - 1) / mColumns;
            height += rows * mCellHeight + (rows - 1) * mGap;
            int childWidth = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
            int childHeight = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidth, childHeight);
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / mColumns;
            int column = i % mColumns;
            int left = getPaddingLeft() + column * (mCellWidth + mGap);
            int top = getPaddingTop() + row * (mCellHeight + mGap);
            getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }
}
