/*
 * Custom view that draws a circular progress indicator: a grey full ring, a blue arc running
 * clockwise from the top over the current share, and the percentage centred inside. setProgress
 * clamps the value and posts a redraw. onDraw derives all geometry from the current size each time
 * it draws.
 */
package com.zenratix.dwzs2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出已完成的弧和百分比，setProgress 可在子线程调用。
 */
public class UpdateProgressBar extends View {
    private static final int MAX = 100;
    /**
     * volatile so that a value written on a worker thread is seen by onDraw on the UI thread.
     */
    private volatile int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 进度 0-100
     */
    public void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0. postInvalidate works from any thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Subtracting the whole stroke width keeps the stroke, which is centred on the radius,
        // inside the shorter side of the view.
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setColor(Color.parseColor("#1E88E5"));
        // -90 degrees starts at twelve o'clock; a progress of 25 sweeps 360*25/100 = 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);

        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs vertically on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
