/*
 * Builds a date picker dialog entirely in code: a button row above NumberPicker wheels for year,
 * month and, in YEAR_MONTH_DAY mode, day. The constructor wires the wheels and buttons and
 * positions them on today's date; callers may then set a listener, a starting date and wrapping
 * before show. Changing the year or month recomputes the day wheel's maximum, so no day past the
 * month's end can be chosen. Confirming closes the dialog and passes the picked date, at midnight
 * local time, to the listener, with day 1 in YEAR_MONTH mode.
 */
package com.zenratix.dwzs2.UtilTimePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择弹框：年、月（YEAR_MONTH_DAY 时还有日）滚轮，确定后回调所选日期。
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Range of the year wheel; setTime clamps years outside it to the nearer end.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final Dialog dialog;
    /**
     * dayPicker is built in both modes and only hidden in YEAR_MONTH, so updateDayMax and setTime
     * can use it without checking the mode.
     */
    private final NumberPicker yearPicker, monthPicker, dayPicker;
    private final Type type;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.type = type;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeButton(context, "取消");
        TextView confirm = makeButton(context, "确定");
        View space = new View(context);
        buttons.addView(cancel);
        // A zero-width view with weight 1 takes all free space, pushing cancel to the left edge
        // and confirm to the right.
        buttons.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        buttons.addView(confirm);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = makePicker(context, wheels, START_YEAR, END_YEAR);
        monthPicker = makePicker(context, wheels, 1, 12);
        dayPicker = makePicker(context, wheels, 1, 31);
        if (type != Type.YEAR_MONTH_DAY) {
            dayPicker.setVisibility(View.GONE);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Also runs on year changes, because February's length depends on the year.
                updateDayMax();
            }
        };
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onTimeSelect(getPickedDate());
                }
            }
        });

        dialog.setContentView(root);
        // Runs after all pickers exist, making today the initial selection.
        setTime(new Date());
    }

    private TextView makeButton(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#1E88E5"));
        // 12dp in pixels; at density 2.0 this gives 24px vertical and 48px horizontal padding.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        return tv;
    }

    private NumberPicker makePicker(Context context, LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values change by scrolling rather than by typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        lp.setMargins(margin, 0, margin, 0);
        parent.addView(picker, lp);
        return picker;
    }

    private void updateDayMax() {
        Calendar cal = Calendar.getInstance();
        // clear() drops the time of day and all other fields, so only the date set next counts.
        // Calendar months are zero-based, hence the -1.
        cal.clear();
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // Gives 29 for a leap-year February, 28 for other Februaries and 30 for month 4.
        // NumberPicker lowers its current value if it is above the new maximum.
        dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getPickedDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // In YEAR_MONTH mode the hidden day wheel is ignored and the first of the month is
        // returned.
        int day = type == Type.YEAR_MONTH_DAY ? dayPicker.getValue() : 1;
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, day);
        return cal.getTime();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 滚轮定位到该日期
     */
    public void setTime(Date date) {
        Calendar cal = Calendar.getInstance();
        // A null date keeps the current time that getInstance returned.
        if (date != null) {
            cal.setTime(date);
        }
        // Example: 1985 becomes 1990 and 2150 becomes 2100. Month and day are kept as they are.
        int year = Math.max(START_YEAR, Math.min(END_YEAR, cal.get(Calendar.YEAR)));
        yearPicker.setValue(year);
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);
        // The maximum must be updated before the day is set. If the previous maximum were still
        // 28, setting day 31 would be cut to 28.
        updateDayMax();
        // min covers a clamped year: a 29 February beyond 2100 becomes the 28th, since 2100 is not
        // a leap year.
        dayPicker.setValue(Math.min(cal.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));
    }

    /**
     * 滚轮是否循环
     */
    public void setCyclic(boolean cyclic) {
        // With false, each wheel stops at its ends instead of wrapping from max back to min.
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void show() {
        dialog.show();
    }
}
