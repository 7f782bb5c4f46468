/*
 * Placeholder view that shows an image and a text, inflated from a layout resource into this
 * RelativeLayout. Both can be changed after construction through the two setters.
 */
package com.gp.android.prirobex.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.gp.android.prirobex.R

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    private val imageView: ImageView
    private val textView: TextView

    init {
        View.inflate(context, R.layout.empty_view, this)
        // requireViewById throws if the inflated layout lacks either id, so a mismatch fails at
        // construction.
        imageView = requireViewById<ImageView>(R.id.vImage)
        textView = requireViewById<TextView>(R.id.vText)
    }

    fun setEmptyImage(@DrawableRes drawableRes: Int) {
        imageView.setImageResource(drawableRes)
    }

    fun setEmptyText(text: String) {
        textView.text = text
    }
}
