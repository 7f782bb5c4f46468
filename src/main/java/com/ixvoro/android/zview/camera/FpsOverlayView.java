/*
 * Overlay that prints two frame rates as white text in its top-left corner, one for camera frames
 * and one for analysis results. Callers report events through onFrame and onAnalysisFrame, which
 * feed two separate FpsCounters, and resetCounters clears both. The view schedules a redraw about
 * every 32 ms, so the figures update while it is drawn.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.Locale;

final class FpsOverlayView extends OverlayView {

    private Paint paint = null;

    private final FpsCounter frameCounter = new FpsCounter("Frame");
    private final FpsCounter analysisCounter = new FpsCounter("Analysis");

    public FpsOverlayView(Context context, AttributeSet attrs) {
        // attrs is passed on to the three-argument constructor.
        this(context, attrs, 0);
    }

    public FpsOverlayView(Context context, AttributeSet attrs, int zDrawable) {
        super(context, attrs, zDrawable);
        // drawFpsText is handed to the base class as its drawer.
        setDrawer(this::drawFpsText);
    }

    private void drawFpsText(Canvas canvas) {

        // The Paint is built on the first call and cached in the field. Its 12sp text size is
        // converted to pixels with the view's display metrics.
        Paint fpsPaint = paint;

        if (fpsPaint == null) {
            fpsPaint = new Paint();
            paint = fpsPaint;

            fpsPaint.setStyle(Paint.Style.FILL);
            fpsPaint.setColor(Color.WHITE);
            fpsPaint.setStrokeWidth(10);
            fpsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        }

        String fpsText = String.format(Locale.ENGLISH, "Frame FPS: %.1f", frameCounter.getFps());
        // drawText takes the baseline y, so placing the lines at one and two text heights stacks
        // them, with the first line fully inside the top of the view.
        canvas.drawText(fpsText, 0, fpsPaint.getTextSize(), fpsPaint);

        fpsText = String.format(Locale.ENGLISH, "Analysis FPS: %.1f", analysisCounter.getFps());
        canvas.drawText(fpsText, 0, fpsPaint.getTextSize() * 2, fpsPaint);
    }

    public void onAnalysisFrame() {
        analysisCounter.recordFrame();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 不断刷新视图
        postInvalidateDelayed(32);
    }

    public void resetCounters() {
        frameCounter.reset();
        analysisCounter.reset();
    }

    public void onFrame() {
        frameCounter.recordFrame();
    }
}
