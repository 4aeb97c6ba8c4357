// Replaces SmartRefreshLayout v1 (com.scwang.smartrefresh.layout): a layout wrapping one content
// view; pulling the content down at its top refreshes, pulling it up at its end loads more.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The content moves only through the drags this layout intercepts from touch events;
 * SmartRefreshLayout itself also takes part in nested scrolling, which this stub does not handle.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;     // 手指下拉中
    private static final int PULL_UP = 2;       // 手指上拉中
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private static final float DRAG_RATE = 0.5f;    // 内容移动距离 / 手指移动距离
    private static final int ANIM_DURATION = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    private View mContent;
    private int[] mPrimaryColors;

    private float mHeaderTriggerRate = 1f;
    private float mFooterTriggerRate = 1f;
    private boolean mEnableLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mState = IDLE;
    private int mSpinner;       // > 0: header shown, < 0: footer shown
    private int mGeneration;    // counts refreshes and loads, so a late delayed finish ends no newer one
    private float mDownY;
    private float mDragStartY;
    private int mDragStartSpinner;
    private ValueAnimator mAnimator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The creators may call setPrimaryColorsId before the header exists; the colours are
        // kept and applied below.
        mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        if (mPrimaryColors != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
            mFooter.setPrimaryColors(mPrimaryColors);
        }
        addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The first child other than the header and footer (the one in the XML) is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The first added child becomes the content even if it is a RefreshHeader or RefreshFooter
        // view; the library instead takes such children declared in XML as its header and footer.
        if (mContent == null && child != mHeader.getView() && child != mFooter.getView()) {
            mContent = child;
        }
    }

    // ---------------- settings ----------------

    /** Pull-down distance needed to refresh, as a share of the header's height. */
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        mHeaderTriggerRate = rate;
        return this;
    }

    /** Pull-up distance needed to load more, as a share of the footer's height. */
    public SmartRefreshLayout setFooterTriggerRate(float rate) {
        mFooterTriggerRate = rate;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        if (mFooter != null) {
            mFooter.setPrimaryColors(colors);
        }
        return this;
    }

    // ---------------- finishing ----------------

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(REFRESHING, delayed);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finish(LOADING, delayed);
    }

    /** Ends a refresh (REFRESHING) or a load (LOADING), unless a newer one has started since. */
    private RefreshLayout finish(final int state, int delayed) {
        final int generation = mGeneration;
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (mState == state && mGeneration == generation) {
                    mState = IDLE;
                    if (state == REFRESHING) {
                        mHeader.onStateChanged(RefreshHeader.STATE_FINISH);
                    } else {
                        mFooter.onStateChanged(RefreshFooter.STATE_FINISH);
                    }
                    // In this stub the collapse starts as soon as the finish state is set, so the
                    // finish text shows only during the 250 ms animation; in the library the
                    // header or footer keeps showing its finish state for the time it asks for
                    // before closing.
                    animateSpinner(0);
                }
            }
        };
        if (delayed <= 0) {
            finish.run();
        } else {
            mHandler.postDelayed(finish, delayed);
        }
        return this;
    }

    // ---------------- measuring and layout ----------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            width = mContent.getMeasuredWidth();
            height = mContent.getMeasuredHeight();
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChild(mHeader.getView(), widthMeasureSpec, unspecified);
        measureChild(mFooter.getView(), widthMeasureSpec, unspecified);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        if (mContent != null) {
            contentBottom = top + mContent.getMeasuredHeight();
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), contentBottom);
        }
        // Header above the content and footer below it, outside the visible area until moved in.
        View header = mHeader.getView();
        header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        View footer = mFooter.getView();
        footer.layout(left, contentBottom, left + footer.getMeasuredWidth(), contentBottom + footer.getMeasuredHeight());
        applySpinner();
    }

    private int headerHeight() {
        int h = mHeader.getView().getHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        int h = mFooter.getView().getHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void setSpinner(int spinner) {
        mSpinner = spinner;
        applySpinner();
    }

    private void applySpinner() {
        if (mContent != null) {
            mContent.setTranslationY(mSpinner);
        }
        mHeader.getView().setTranslationY(mSpinner);
        mFooter.getView().setTranslationY(mSpinner);
    }

    private void animateSpinner(final int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mSpinner == to) {
            onSpinnerSettled();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onSpinnerSettled();
            }
        });
        mAnimator.start();
    }

    /** Back at rest: the header and footer show their pull texts again. */
    private void onSpinnerSettled() {
        if (mState == IDLE && mSpinner == 0) {
            mHeader.onStateChanged(RefreshHeader.STATE_PULL);
            mFooter.onStateChanged(RefreshFooter.STATE_PULL);
        }
    }

    // ---------------- touch ----------------

    private boolean canPullDown() {
        return mContent != null && !mContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mEnableLoadMore && mContent != null && !mContent.canScrollVertically(1);
    }

    /** Starts a drag when an idle move passes the touch slop at an edge of the content. */
    private boolean tryStartDrag(float y) {
        if (mState != IDLE) {
            return false;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && canPullDown()) {
            mState = PULL_DOWN;
            mDragStartY = mDownY + mTouchSlop;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mState = PULL_UP;
            mDragStartY = mDownY - mTouchSlop;
        } else {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDragStartSpinner = mSpinner;
        onDrag(y);
        return true;
    }

    private void onDrag(float y) {
        int spinner = mDragStartSpinner + (int) ((y - mDragStartY) * DRAG_RATE);
        if (mState == PULL_DOWN) {
            setSpinner(Math.max(0, spinner));
            boolean armed = mSpinner >= headerHeight() * mHeaderTriggerRate;
            mHeader.onStateChanged(armed ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULL);
        } else {
            setSpinner(Math.min(0, spinner));
            boolean armed = -mSpinner >= footerHeight() * mFooterTriggerRate;
            mFooter.onStateChanged(armed ? RefreshFooter.STATE_RELEASE : RefreshFooter.STATE_PULL);
        }
    }

    private void onRelease() {
        if (mState == PULL_DOWN && mSpinner > 0 && mSpinner >= headerHeight() * mHeaderTriggerRate) {
            mState = REFRESHING;
            mGeneration++;
            mHeader.onStateChanged(RefreshHeader.STATE_REFRESHING);
            animateSpinner(headerHeight());
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mState == PULL_UP && mSpinner < 0 && -mSpinner >= footerHeight() * mFooterTriggerRate) {
            mState = LOADING;
            mGeneration++;
            mFooter.onStateChanged(RefreshFooter.STATE_LOADING);
            animateSpinner(-footerHeight());
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            mState = IDLE;
            animateSpinner(0);
        }
    }

    private boolean isDragging() {
        return mState == PULL_DOWN || mState == PULL_UP;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // The move that starts the drag goes to the content as a cancel; the rest come
                // to onTouchEvent.
                return isDragging() || tryStartDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when the content takes no touches itself or after a drag was intercepted.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    onDrag(ev.getY());
                } else {
                    tryStartDrag(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }
}
