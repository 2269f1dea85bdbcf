/*
 * Draws a faint full ring, then over it a blue clockwise arc that starts at the top. The arc's
 * sweep in degrees equals the progress count. incrementProgress raises the count by one until it
 * reaches 360 and always posts a redraw, so 90 calls fill a quarter of the ring.
 */
package com.alritor.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress arc. incrementProgress() may be called from any thread: it advances one
 * degree of the 360 and asks for a redraw with postInvalidate.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * volatile so that a count written on a worker thread is seen by onDraw on the UI thread.
     */
    private volatile int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x44FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(0xFF33B5E5);
    }

    public void incrementProgress() {
        if (progress < 360) {
            progress++;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroke stays inside the square: a 6 px stroke is inset 3
        // px on each side.
        float inset = barPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingLeft() + side - inset, getPaddingTop() + side - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90 degrees because 0 degrees points to the right, and -90 is the top of the
        // circle.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
