/*
 * LinearLayoutManager whose child layout pass logs any throwable through the shared kit instead of
 * letting it crash the RecyclerView.
 */
package com.ixvoro.android.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.kit.KitBase;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If super throws, the error is logged and the layout pass ends early, so children may
            // be left partly laid out until the next pass.
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {
            KitBase.getSharedKit().logError(e);
        }
    }
}
