/*
 * Draws a rounded, rotatable outline over the camera view for each result key. updateLocations
 * scales a Location to the view, builds an AnimatableRect and posts it to the UI thread. There
 * animateRect swaps it into the map and, if animation is on, animates it from the previous
 * rectangle for the same key. drawLocations, registered as the base view's drawer, draws every
 * rectangle updated within the last 300 ms. onDraw keeps requesting frames so that stale boxes
 * disappear on their own.
 */
package com.ixvoro.android.zview.manager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;

import com.ixvoro.android.zview.camera.OverlayView;
import com.ixvoro.android.zview.core.Location;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LocationOverlayView extends OverlayView {

    /**
     * Built lazily by getLocationPaint unless setLocationPaint supplies one.
     */
    private Paint locationPaint = null;
    /**
     * Latest rectangle for each result key; entries stay after they expire and are only skipped
     * when drawing.
     */
    private final Map<String, AnimatableRect> animatableRects = new HashMap<>();
    private boolean animationEnabled = false;
    /**
     * Running animation for each key, kept so that a newer update can cancel it.
     */
    private final Map<String, AnimatorSet> animators = new HashMap<>();
    /**
     * Corner radius of 2dp, converted to pixels for this display.
     */
    private final float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
    private final int strokeColor;

    public LocationOverlayView(Context context) {
        this(context, null);
    }

    public LocationOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads colorPrimary from the theme for the stroke, with a fallback color; the TypedArray
        // is recycled because the platform pools it.
        TypedValue typedValue = new TypedValue();
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{androidx.appcompat.R.attr.colorPrimary});
        strokeColor = arr.getColor(0, 0xff00ff00);
        arr.recycle();

        // Hands drawLocations to the base view as the routine that paints the overlay.
        setDrawer(this::drawLocations);
    }

    private void drawLocations(Canvas canvas) {
        Paint paint = getLocationPaint();
        // Rectangles whose last update is more than 300 ms old are not drawn, so a result that
        // stops arriving disappears without an explicit remove.
        long deadLine = System.currentTimeMillis() - 300;
        Set<String> keys = animatableRects.keySet();
        for (String key : keys) {
            AnimatableRect rect = animatableRects.get(key);
            if (rect == null) {
                animatableRects.remove(key);
                continue;
            }
            // 如果距离上一次更新已经超过某值，则不绘制该矩形
            if (rect.getTimestamp() < deadLine) {
                continue;
            }

            canvas.save();
            // Rotating the canvas about the rectangle's center draws a tilted box; save and
            // restore keep that rotation from reaching the next rectangle.
            canvas.rotate(rect.getDegree(), rect.getCenterX(), rect.getCenterY());
            canvas.drawRoundRect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom(), cornerRadius, cornerRadius, paint);
            canvas.restore();
        }
    }

    private void animateRect(String key, AnimatableRect newRect) {
        // The new rectangle replaces the old one at once; with animation on, its own properties
        // are then driven from the old values to its targets.
        AnimatableRect oldRect = animatableRects.get(key);
        animatableRects.put(key, newRect);
        if (animationEnabled && oldRect != null) {
            AnimatorSet animatorSet = animators.get(key);
            // Stops the earlier set for this key, which is still driving the replaced rectangle.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            ObjectAnimator centerXAnimator = ObjectAnimator.ofFloat(newRect, "centerX", oldRect.getCenterX(), newRect.getCenterX());
            ObjectAnimator centerYAnimator = ObjectAnimator.ofFloat(newRect, "centerY", oldRect.getCenterY(), newRect.getCenterY());
            ObjectAnimator widthAnimator = ObjectAnimator.ofFloat(newRect, "width", oldRect.getWidth(), newRect.getWidth());
            ObjectAnimator heightAnimator = ObjectAnimator.ofFloat(newRect, "height", oldRect.getHeight(), newRect.getHeight());
            ObjectAnimator degreeAnimator;
            // Angles lie between 0 and 180, and a box turned by 180 looks the same, so a jump of
            // more than 90 degrees starts from the old angle shifted by 180. Old 10 and new 170
            // give a start of 190, a 20-degree turn instead of 160.
            if (newRect.getDegree() - oldRect.getDegree() > 90) {
                degreeAnimator = ObjectAnimator.ofFloat(newRect, "degree", oldRect.getDegree() + 180, newRect.getDegree());
            } else if (newRect.getDegree() - oldRect.getDegree() < -90) {
                degreeAnimator = ObjectAnimator.ofFloat(newRect, "degree", oldRect.getDegree() - 180, newRect.getDegree());
            } else {
                degreeAnimator = ObjectAnimator.ofFloat(newRect, "degree", oldRect.getDegree(), newRect.getDegree());
            }
            AnimatorSet animatorSetNew = new AnimatorSet();
            animatorSetNew.playTogether(centerXAnimator, centerYAnimator, widthAnimator, heightAnimator, degreeAnimator);
            animatorSetNew.setInterpolator(new DecelerateInterpolator());
            // The animation lasts 160 ms on a decelerating curve.
            animatorSetNew.setDuration(160).start();
            animators.put(key, animatorSetNew);
        }
        // The redraw is requested whether or not an animation started.
        invalidate();
    }

    private Paint getLocationPaint() {
        if (locationPaint == null) {
            locationPaint = new Paint();
            locationPaint.setStyle(Paint.Style.STROKE);
            locationPaint.setColor(strokeColor);
            locationPaint.setAntiAlias(true);
            locationPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        }
        return locationPaint;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division gives 16, so the next frame is queued about every 16 ms; animations and
        // the 300 ms expiry then show without outside calls.
        postInvalidateDelayed(1000 / 60);
    }

    /**
     * 设置动画播放状态，
     *
     * @param animationEnabled 是否开启动画。该标记为{@code false}时即使调用了
     *                         {@link #updateLocations(String, Location)}也可以立即更新结果位置
     */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setLocationPaint(Paint paint) {
        this.locationPaint = paint;
    }

    /**
     * 更新结果的位置，若已经在{@link #updateLocations(String, Location)}中更新位置则会选择带动画
     * 的效果
     *
     * @param key      结果对应的键
     * @param location 结果的对应位置
     */
    public void updateLocations(String key, Location location) {
        // Location.resizeBound fits the location to this view's current size; post runs
        // animateRect on the UI thread, where drawing reads the same maps.
        location = Location.resizeBound(location, getWidth(), getHeight());
        AnimatableRect rect = new AnimatableRect(
                location.getCenter().getX(),
                location.getCenter().getY(),
                location.getSize().getWidth(),
                location.getSize().getHeight(),
                location.getDegree()
        );
        post(() -> animateRect(key, rect));
    }

    /**
     * 动画矩形
     */
    @Keep
    public static class AnimatableRect {
        /**
         * Set when updateLocations builds the rectangle; drawLocations compares it with the 300 ms
         * cutoff.
         */
        private final long timestamp = System.currentTimeMillis();
        private float centerX;
        private float centerY;
        private float width;
        private float height;
        private float degree;

        public AnimatableRect(float centerX, float centerY, float width, float height, float degree) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
            // Folds the angle into 0 to 180 for inputs down to -360: -30 becomes 330 and then 150,
            // and 200 becomes 20.
            this.degree = (degree + 360) % 360 % 180;
        }

        /**
         * Edges are worked out from the center and size, so an animated center or size moves them
         * without extra state.
         */
        public float getBottom() {
            return centerY + height / 2F;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getDegree() {
            return degree;
        }

        public float getHeight() {
            return height;
        }

        public float getLeft() {
            return centerX - width / 2F;
        }

        public float getRight() {
            return centerX + width / 2F;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public float getTop() {
            return centerY - height / 2F;
        }

        public float getWidth() {
            return width;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }
}
