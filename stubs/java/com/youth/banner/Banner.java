// Replaces Banner 1.x (com.youth.banner): a ViewPager of pictures shown through the app's
// ImageLoader, with a title line, an indicator and timed auto-play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    // Banner styles, as the app passes them (setBannerStyle)
    private static final int NOT_INDICATOR = 0;
    private static final int CIRCLE_INDICATOR = 1;
    private static final int NUM_INDICATOR = 2;
    private static final int NUM_INDICATOR_TITLE = 3;
    private static final int CIRCLE_INDICATOR_TITLE = 4;
    private static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    // Indicator positions (setIndicatorGravity)
    private static final int LEFT = 5;
    private static final int CENTER = 6;
    private static final int RIGHT = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ViewPager mPager;
    private final LinearLayout mBar;
    private final TextView mTitle;
    private final LinearLayout mDots;
    private final TextView mNumber;

    private int mStyle = CIRCLE_INDICATOR;
    private int mIndicatorGravity = CENTER;
    private ImageLoader mLoader;
    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<ImageView> mViews = new ArrayList<>();
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;

    /**
     * The step from the last picture back to the first is a visible backward slide here, because
     * the pager holds exactly one page per picture. Banner 1.x adds extra pages at both ends so
     * that play runs on in a loop. It also pauses auto-play while a finger is on the banner, which
     * this stub never does.
     */
    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mViews.size();
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only FrameLayout here. Banner 1.x also reads its own attributes from
     * them, such as delay time, auto-play and indicator size and drawables.
     */
    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Bottom line: title on the left, dots or "n/m" beside it
        int pad = dp(8);
        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER);
        mBar.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mBar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        mDots.setGravity(Gravity.CENTER_VERTICAL);
        mBar.addView(mDots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mNumber = new TextView(context);
        mNumber.setTextColor(Color.WHITE);
        mNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBar.addView(mNumber, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        if (imageUrls != null) {
            mImages.addAll(imageUrls);
        }
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    /** Time each picture stays, in milliseconds. */
    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    /** Builds the pages from the images set so far and starts auto-play if it is on. */
    public Banner start() {
        mViews.clear();
        for (Object path : mImages) {
            ImageView imageView = mLoader != null ? mLoader.createImageView(getContext()) : null;
            if (imageView == null) {
                imageView = new ImageView(getContext());
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mLoader != null) {
                mLoader.displayImage(getContext(), path, imageView);
            }
            mViews.add(imageView);
        }
        setupBar();
        mPager.setAdapter(new BannerAdapter());
        mPager.setCurrentItem(0, false);
        showPosition(0);
        if (mAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        mHandler.removeCallbacks(mPlayTask);
        if (mAutoPlay) {
            mHandler.postDelayed(mPlayTask, mDelayTime);
        }
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mPlayTask);
    }

    private void setupBar() {
        boolean showTitle = mStyle == NUM_INDICATOR_TITLE || mStyle == CIRCLE_INDICATOR_TITLE
                || mStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        boolean showDots = mStyle == CIRCLE_INDICATOR || mStyle == CIRCLE_INDICATOR_TITLE
                || mStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        boolean showNumber = mStyle == NUM_INDICATOR || mStyle == NUM_INDICATOR_TITLE;
        if (mViews.size() <= 1) {
            showDots = false;
        }
        mTitle.setVisibility(showTitle ? VISIBLE : GONE);
        mDots.setVisibility(showDots ? VISIBLE : GONE);
        mNumber.setVisibility(showNumber ? VISIBLE : GONE);
        mBar.setVisibility(showTitle || showDots || showNumber ? VISIBLE : GONE);
        mBar.setBackgroundColor(showTitle ? 0x44000000 : Color.TRANSPARENT);
        if (!showTitle) {
            if (mIndicatorGravity == LEFT) {
                mBar.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else if (mIndicatorGravity == RIGHT) {
                mBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else {
                mBar.setGravity(Gravity.CENTER);
            }
        }

        mDots.removeAllViews();
        if (showDots) {
            int size = dp(8);
            for (int i = 0; i < mViews.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                mDots.addView(dot, lp);
            }
        }
    }

    private void showPosition(int position) {
        // A missing title shows as an empty line here. Banner 1.x instead throws when start runs
        // with a title style set and the title and image counts differ.
        mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
        mNumber.setText(mViews.isEmpty() ? "" : (position + 1) + "/" + mViews.size());
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mDots.getChildAt(i).setBackground(circle);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
