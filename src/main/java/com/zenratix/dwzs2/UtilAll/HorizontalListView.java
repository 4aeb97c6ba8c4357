/*
 * Lays out every adapter item side by side in one row and scrolls them by moving their layout
 * positions, not by scrollTo. mOffset is the only scroll state: drags and flings change it through
 * scrollToOffset, which clamps it and requests a layout, and onLayout then places the children
 * starting at the left padding minus mOffset. All children are created at once in fillViews,
 * without view recycling, whenever the adapter is set or reports a change. Taps are matched to
 * children by their bounds and reported through performItemClick.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的各项从左到右排开，可拖动和快速滑动，点击某项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mOffset = 0;   // 已向左滚动的像素
    /**
     * How far the content can scroll: total child width plus horizontal padding minus the view
     * width, or 0 when everything fits. It is set only in onLayout, so it stays 0 until the first
     * layout.
     */
    private int mMaxOffset = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * Any adapter change rebuilds all child views from scratch. The scroll offset is kept and
     * clamped again on the next layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping a running fling on touch down lets a tap or drag take over at once.
                // Returning true is needed so the detector delivers the later scroll, fling and
                // tap events.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops a scrolling parent from taking over once a drag starts. distanceX is
                // positive when the finger moves left, so adding it moves the content left.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollToOffset(mOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must increase
                // the offset. The min and max keep the fling between 0 and mMaxOffset, and
                // postInvalidate starts the computeScroll loop.
                mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, mMaxOffset, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index is used as the adapter position, which holds because fillViews
                // adds one child per adapter item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed first so it can no longer rebuild this view. The
        // offset resets to 0 so new data starts at its first item.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffset = 0;
        fillViews();
    }

    /**
     * Selection is not supported: getSelectedView returns null and setSelection ignores the
     * position.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillViews() {
        // The InLayout variants add children without a layout request per child; one requestLayout
        // follows after all are added.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is always null, so the adapter must create a new view for every
                // item.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Items without layout params take their own width and the full height of this
                    // view.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child with a fixed positive width gets exactly that width. WRAP_CONTENT and
            // MATCH_PARENT are negative constants, so they are measured unconstrained and take
            // their natural width, never the view's width.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Heights follow the normal parent rules with vertical padding removed, so
            // MATCH_PARENT fills the row.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The view takes the width its parent offers, while its height wraps the tallest child
        // plus padding unless the parent fixes it.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three 200px children, no padding and a 500px view give 600 - 500 = 100. In a
        // 700px view the result is 0, and nothing scrolls.
        mMaxOffset = Math.max(0, total + getPaddingLeft() + getPaddingRight() - (right - left));
        mOffset = Math.max(0, Math.min(mOffset, mMaxOffset));
        // With mOffset 100 and no padding, the first child starts at x = -100, partly off the left
        // edge.
        int x = getPaddingLeft() - mOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollToOffset(int offset) {
        // Clamping keeps drags and flings from running past either end, and a layout is requested
        // only when the value actually changes.
        int newOffset = Math.max(0, Math.min(offset, mMaxOffset));
        if (newOffset != mOffset) {
            mOffset = newOffset;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame takes the scroller's current x as the offset and posts
        // another invalidate, so computeScroll runs again until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector always sees it too, so a touch
        // consumed by a child still scrolls the list. The result is true if either one handled it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
