/*
 * A coloured bar that, when animation is turned on, slides down by half its parent's height and
 * back without end, and stops when detached.
 */
package com.gp.android.prirobex.view.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * The moving line over the camera preview of the scan screens: a thin bar that sweeps up and down its
 * parent while the line animation is on.
 */
class ScanLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private var animator: ValueAnimator? = null

    init {
        setBackgroundColor(Color.parseColor("#FF00C853"))
    }

    fun setLineAnimate(animate: Boolean) {
        // Any running animator is dropped and the offset reset, so repeated calls never stack two
        // animations.
        animator?.cancel()
        animator = null
        translationY = 0f
        if (animate) {
            // Example: a parent 800 px tall gives a 400 px sweep. With no parent or an unmeasured
            // one, the range is 0 and the line stays put.
            val range = ((parent as? ViewGroup)?.height ?: 0) / 2f
            animator = ObjectAnimator.ofFloat(this, "translationY", 0f, range).apply {
                duration = 2000
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
