// Replacement for the calendar library's month view (com.necer.ncalendar).
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.necer.ncalendar.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month calendar: a header with the month and ‹ › buttons, the week days (Sunday first) and six
 * rows of day cells. Tapping a day selects it (a day of the next or previous month also moves
 * there); ‹ ›, or a sideways swipe, moves the selection one month. Each change of selection is
 * reported to the OnCalendarChangedListener. Days given to setPoint get a dot.
 */
public class NCalendar extends View {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;

    private LocalDate selected = LocalDate.now();
    private LocalDate monthStart = selected.withDayOfMonth(1);
    private final Set<LocalDate> points = new HashSet<>();
    private OnCalendarChangedListener listener;

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private final int colorAccent = Color.parseColor("#1E88E5");
    private final int colorText = Color.parseColor("#333333");
    private final int colorOther = Color.parseColor("#BBBBBB");
    private final int colorPoint = Color.parseColor("#FF7043");

    public NCalendar(Context context) {
        this(context, null);
    }

    public NCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 300 * density) {
                    moveMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    /** Sets the listener and tells it the current selection at once. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onCalendarChanged(selected);
        }
    }

    /** Selects the day given as "yyyy-MM-dd" and shows its month. */
    public void setDate(String date) {
        select(LocalDate.parse(date));
    }

    /** Marks the days given as "yyyy-MM-dd" with a dot; entries that do not parse are skipped. */
    public void setPoint(List<String> dates) {
        points.clear();
        if (dates != null) {
            for (String date : dates) {
                try {
                    points.add(LocalDate.parse(date));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        invalidate();
    }

    private void select(LocalDate date) {
        selected = date;
        monthStart = date.withDayOfMonth(1);
        invalidate();
        if (listener != null) {
            listener.onCalendarChanged(date);
        }
    }

    private void moveMonth(int months) {
        select(selected.plusMonths(months));
    }

    // 网格第一格：本月1日所在周的周日
    private LocalDate gridStart() {
        return monthStart.minusDays(monthStart.getDayOfWeek() % 7);
    }

    private float headerHeight() {
        return 40 * density;
    }

    private float weekHeight() {
        return 28 * density;
    }

    private float rowHeight() {
        return (getHeight() - headerHeight() - weekHeight()) / ROWS;
    }

    private void onTap(float x, float y) {
        float cellWidth = getWidth() / 7f;
        if (y < headerHeight()) {
            if (x < cellWidth) {
                moveMonth(-1);
            } else if (x > getWidth() - cellWidth) {
                moveMonth(1);
            }
            return;
        }
        float gridTop = headerHeight() + weekHeight();
        if (y < gridTop || cellWidth <= 0 || rowHeight() <= 0) {
            return;
        }
        int col = Math.min(6, (int) (x / cellWidth));
        int row = Math.min(ROWS - 1, (int) ((y - gridTop) / rowHeight()));
        select(gridStart().plusDays(row * 7 + col));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * This stub always draws a fixed six-row month grid. The library's NCalendar can also fold
     * into a one-week view, which this stub never does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (360 * density), widthMeasureSpec);
        int height = resolveSize((int) (headerHeight() + weekHeight() + ROWS * 44 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float header = headerHeight();

        // 标题行：‹ 年月 ›
        textPaint.setTextSize(16 * density);
        textPaint.setColor(colorText);
        float titleY = textBaseline(header / 2f);
        canvas.drawText(monthStart.getYear() + "年" + monthStart.getMonthOfYear() + "月", getWidth() / 2f, titleY, textPaint);
        textPaint.setColor(colorAccent);
        textPaint.setTextSize(24 * density);
        float arrowY = textBaseline(header / 2f);
        canvas.drawText("‹", cellWidth / 2f, arrowY, textPaint);
        canvas.drawText("›", getWidth() - cellWidth / 2f, arrowY, textPaint);

        // 星期行
        textPaint.setTextSize(12 * density);
        textPaint.setColor(colorOther);
        float weekY = textBaseline(header + weekHeight() / 2f);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * i + cellWidth / 2f, weekY, textPaint);
        }

        // 日期格
        float gridTop = header + weekHeight();
        float rowHeight = rowHeight();
        float radius = Math.min(cellWidth, rowHeight) * 0.4f;
        LocalDate today = LocalDate.now();
        LocalDate day = gridStart();
        textPaint.setTextSize(15 * density);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 7; col++) {
                float cx = cellWidth * col + cellWidth / 2f;
                float cy = gridTop + rowHeight * row + rowHeight / 2f;
                boolean isSelected = day.equals(selected);
                boolean inMonth = day.getMonthOfYear() == monthStart.getMonthOfYear();
                if (isSelected) {
                    fillPaint.setColor(colorAccent);
                    canvas.drawCircle(cx, cy, radius, fillPaint);
                    textPaint.setColor(Color.WHITE);
                } else if (day.equals(today)) {
                    textPaint.setColor(colorAccent);
                } else {
                    textPaint.setColor(inMonth ? colorText : colorOther);
                }
                canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, textBaseline(cy), textPaint);
                if (points.contains(day)) {
                    fillPaint.setColor(isSelected ? Color.WHITE : colorPoint);
                    canvas.drawCircle(cx, cy + radius * 0.65f, 2.5f * density, fillPaint);
                }
                day = day.plusDays(1);
            }
        }
    }

    private float textBaseline(float centerY) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
