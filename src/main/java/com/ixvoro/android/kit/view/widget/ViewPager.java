/*
 * ViewPager that can turn off user swiping and can fix whether setCurrentItem animates. The touch
 * and saved-state overrides catch exceptions, print them and return a neutral value instead of
 * crashing.
 */
package com.ixvoro.android.kit.view.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * When false, both touch methods return false without calling super, so swipes reach child
     * views instead of paging.
     */
    public boolean scrollable = true;
    /**
     * Null keeps the base class's own animation choice in setCurrentItem; true or false forces
     * smooth or instant paging.
     */
    public Boolean smoothScroll;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return scrollable && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        try {
            return super.onSaveInstanceState();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null means no pager state is saved, so the current page is not restored.
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return scrollable && super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (smoothScroll == null) {
            super.setCurrentItem(item);
        } else {
            setCurrentItem(item, smoothScroll);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSmoothScroll(Boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }
}
