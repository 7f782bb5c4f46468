/*
 * Shows a list of strings as wrapping, left-aligned text chips, with a divider drawable between
 * neighbouring chips. Each setDeliveryLabel call replaces all chips with the new list.
 */
package com.gp.android.prirobex.view.fragment.delivery

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import app.ext.getPixelSize
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.gp.android.prirobex.R

class DeliveryLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * Minimum chip width in the units that getPixelSize converts. Chips read it only when they are
     * created, so a change affects only chips added afterwards.
     */
    var minWidth = 64

    init {
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.label_divider))
        setShowDivider(SHOW_DIVIDER_MIDDLE)
    }

    private fun addLabel(text: String, textColor: Int, backgroundId: Int) {
        addView(TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, textColor))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setPadding(5.getPixelSize(), 5.getPixelSize(), 5.getPixelSize(), 5.getPixelSize())
            setMinWidth(this@DeliveryLabelView.minWidth.getPixelSize())
            setBackgroundResource(backgroundId)
            gravity = Gravity.CENTER
            this.text = text
        })
    }

    /**
     * A null list just leaves the view empty. Every label gets the same text color and background,
     * and duplicate strings become separate chips.
     */
    fun setDeliveryLabel(labels: List<String>?) {
        removeAllViews()
        if (labels == null) return
        for (it in labels) {
            addLabel(it, R.color.ff7052, R.drawable.origin_rectangle_8)
        }
    }
}
