/*
 * Dims a view to 60% opacity while pressed and restores full opacity on release or cancel. It
 * returns nothing, so the caller's touch listener decides whether the event is consumed.
 */
package com.zenratix.dwzs2.UtilAll;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按钮按下效果：按下变淡，抬起或取消恢复。不消费事件，点击照常触发。
 */
public class ButtonUtil {

    public static void Touch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
    }
}
