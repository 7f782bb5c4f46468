/*
 * A plain View whose drawing is handed to a pluggable Drawer: onDraw lets the base view draw
 * first, then calls the drawer if one is set. Drawer exceptions are logged rather than thrown, so
 * a failing drawer does not break the draw pass.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoro.android.zview.core.ZLog;

public class OverlayView extends View {

    public interface Drawer {
        void onDraw(Canvas canvas);
    }

    /**
     * Read once per draw into a local, so a concurrent setDrawer cannot cause a null call between
     * check and use.
     */
    private Drawer drawer;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawer localDrawer = drawer;
        if (localDrawer != null) {
            try {
                localDrawer.onDraw(canvas);
            } catch (Exception e) {
                ZLog.e("OverlayView", "onDraw error", e);
            }
        }
    }

    /**
     * 可从任意线程调用：主线程上直接 invalidate()，其他线程上 postInvalidate()
     */
    public void requestRedraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Does not redraw by itself; call requestRedraw for the new drawer to be used.
     */
    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

}
