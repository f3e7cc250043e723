/*
 * Draws three dots whose radii pulse out of step, redrawing on every animation frame. show() and
 * attaching to a window start the frame loop. onDraw posts the next frame only while animating is
 * set and the view is visible. Detaching clears the flag.
 */
package com.pelvelor.gm.sdk.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: three dots that grow and shrink in turn while it is shown and attached.
 */
public class AVLoadingIndicatorView extends View {
    private static final int  DOTS   = 3;
    /**
     * One full pulse takes 900 ms, and each dot is offset by a third of it.
     */
    private static final long PERIOD = 900L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating = false;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the indicator and starts its animation.
     */
    public void show() {
        setVisibility(VISIBLE);
        animating = true;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            animating = true;
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view wants 40 dp by 20 dp; resolveSize lets an exact or capping parent spec override
        // that.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) DOTS;
        // For example, at 120×60 px each cell is 40 px wide and the radius is at most 0.8 × 20 =
        // 16 px.
        float maxRadius = Math.min(cell, getHeight()) / 2f * 0.8f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOTS; i++) {
            // Dot i runs i × 300 ms ahead of dot 0; phase is the fraction from 0 to 1 through the
            // current period.
            float phase = ((now + i * PERIOD / DOTS) % PERIOD) / (float) PERIOD;
            // The scale runs from 0.4 to 1.0 and peaks at phase 0.5, e.g. 450 ms into the cycle
            // for the first dot.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
        // Any visibility other than VISIBLE ends the loop; show() or a reattach restarts it.
        if (animating && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
