/*
 * An edit text that forwards each focus change to a settable listener after the normal handling.
 * It passes itself and the new focus state.
 */
package com.gp.android.prirobex.view.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

class TextEditView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    var focusChangeListener: View.OnFocusChangeListener? = null

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        focusChangeListener?.onFocusChange(this, gainFocus)
    }
}
