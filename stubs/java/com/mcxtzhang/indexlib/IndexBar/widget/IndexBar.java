// Replacement for the index-bar library's side bar (com.mcxtzhang.indexlib).
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.promeg.pinyinhelper.Pinyin;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical bar of index letters A-Z and #. setmSourceDatas sorts the list by the initial of each
 * row's getTarget() (Chinese through pinyin, '#' last); touching a letter shows it in the hint view
 * and scrolls the list to the first row with that letter.
 */
public class IndexBar extends View {
    private static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final List<String> letters = new ArrayList<>();
    private final Map<String, Integer> firstPositions = new HashMap<>();
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private int pressedIndex = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxSlot;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        maxSlot = paint.getTextSize() * 1.8f;
        resetLetters();
    }

    public IndexBar setmPressedShowTextView(TextView textView) {
        this.pressedShowTextView = textView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        resetLetters();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Sorts the given list in place by index letter and remembers where each letter starts.
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        // The library's IndexBar also writes each bean's pinyin and index tag into the bean. This
        // stub keeps the tags only in firstPositions and changes nothing in the beans except their
        // order in the list.
        firstPositions.clear();
        if (datas != null) {
            final Map<BaseIndexPinyinBean, String> keys = new IdentityHashMap<>();
            for (BaseIndexPinyinBean bean : datas) {
                String target = bean.getTarget();
                String tag = tagOf(target);
                String pinyin = target == null ? "" : Pinyin.toPinyin(target, "").toUpperCase();
                // '#' sorts after 'Z'
                keys.put(bean, (tag.equals("#") ? "[" : tag) + pinyin);
            }
            Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                    return keys.get(a).compareTo(keys.get(b));
                }
            });
            for (int i = 0; i < datas.size(); i++) {
                String tag = tagOf(datas.get(i).getTarget());
                if (!firstPositions.containsKey(tag)) {
                    firstPositions.put(tag, i);
                }
            }
        }
        resetLetters();
        return this;
    }

    /** The index letter of a text: its first letter (pinyin for Chinese), upper case, else '#'. */
    private static String tagOf(String target) {
        if (target == null || target.length() == 0) {
            return "#";
        }
        char c = target.charAt(0);
        String s = Pinyin.isChinese(c) ? Pinyin.toPinyin(c) : String.valueOf(c);
        char first = Character.toUpperCase(s.charAt(0));
        return (first >= 'A' && first <= 'Z') ? String.valueOf(first) : "#";
    }

    private void resetLetters() {
        letters.clear();
        for (int i = 0; i < ALL_LETTERS.length(); i++) {
            String letter = String.valueOf(ALL_LETTERS.charAt(i));
            if (!needRealIndex || firstPositions.containsKey(letter)) {
                letters.add(letter);
            }
        }
        pressedIndex = -1;
        invalidate();
    }

    private float slotHeight() {
        int usable = getHeight() - getPaddingTop() - getPaddingBottom();
        if (letters.isEmpty()) {
            return 0;
        }
        return Math.min(maxSlot, (float) usable / letters.size());
    }

    private float firstTop() {
        int usable = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (usable - slotHeight() * letters.size()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(defWidth, widthMeasureSpec);
        int height = resolveSize((int) (maxSlot * ALL_LETTERS.length()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pressedIndex >= 0) {
            canvas.drawColor(0x33000000);
        }
        float slot = slotHeight();
        float top = firstTop();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == pressedIndex ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            float centerY = top + slot * i + slot / 2f;
            canvas.drawText(letters.get(i), x, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float slot = slotHeight();
                if (slot <= 0) {
                    return true;
                }
                int index = (int) ((event.getY() - firstTop()) / slot);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != pressedIndex) {
                    pressedIndex = index;
                    String letter = letters.get(index);
                    if (pressedShowTextView != null) {
                        pressedShowTextView.setText(letter);
                        pressedShowTextView.setVisibility(View.VISIBLE);
                    }
                    Integer position = firstPositions.get(letter);
                    if (position != null && layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedIndex = -1;
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
