/*
 * Compound input row built from a title, a left label, an edit field and a right label, all
 * inflated from one layout. Construction links the edit field's focus to the selected state of the
 * row and title, clears the input, then applies styled attributes that may override texts,
 * colours, sizes, drawables and input behaviour. The public setters later change the same child
 * views. The getters hand those views out directly, so changes made through them bypass the
 * setters' visibility rules.
 */
package com.gp.android.prirobex.view.widget

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.ext.getPixelSize
import app.kit.KitBase
import com.gp.android.prirobex.R
import res.Styleable

class TextInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private val inputView: View
    private val titleView: TextView
    private val leftView: TextView
    private val editView: TextEditView
    private val rightView: TextView

    /**
     * Holds the required flag of the latest setTitle call, including one made from attributes;
     * only setTitle changes it.
     */
    var isRequired: Boolean = false
        private set(value) {
            field = value
        }

    init {
        View.inflate(context, R.layout.text_input, this)
        inputView = requireViewById<View>(R.id.vInput)
        titleView = requireViewById<TextView>(R.id.tvTitle)
        leftView = requireViewById<TextView>(R.id.tvLeft)
        editView = requireViewById<TextEditView>(R.id.editText)
        rightView = requireViewById<TextView>(R.id.tvRight)
        editView.focusChangeListener = View.OnFocusChangeListener { view, gainFocus -> onEditFocusChanged(view, gainFocus) }

        // Clearing the input also enables the cursor and focus. applyAttributes, which runs next,
        // may turn them off again.
        setInputText("")
        applyAttributes(attrs, defStyle)
    }

    /**
     * Mirrors the edit field's focus onto the selected state of the row container and the title.
     */
    private fun onEditFocusChanged(v: View, gainFocus: Boolean) {
        inputView.isSelected = gainFocus
        titleView.isSelected = gainFocus
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Each value is read by index. A -1 default marks an absent size, resource or input type,
        // and then nothing is changed for it. The array is recycled in finally even if a setter
        // throws.
        val array = context.obtainStyledAttributes(attrs, Styleable.TextInputView, defStyle, defStyle)
        try {
            // A plain title is applied first. A non-empty required title then replaces it and sets
            // isRequired.
            setTitle(array.getString(16))

            val requiredTitle = array.getString(17)
            if (!TextUtils.isEmpty(requiredTitle)) {
                setTitle(requiredTitle, true)
            }
            array.getColorStateList(18)?.let(titleView::setTextColor)

            val leftText = array.getString(7)
            if (!TextUtils.isEmpty(leftText)) {
                setLeftText(leftText)
            }
            val requiredLeftText = array.getString(10)
            if (!TextUtils.isEmpty(requiredLeftText)) {
                setLeftText(requiredLeftText, true)
            }
            array.getColorStateList(8)?.let(leftView::setTextColor)
            val leftTextSize = array.getDimensionPixelSize(11, -1)
            if (leftTextSize != -1) {
                leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize.toFloat())
            }
            val leftDrawable = array.getResourceId(9, -1)
            if (leftDrawable != -1) {
                leftView.visibility = View.VISIBLE
                KitBase.getShared().resourceKit.setLeftDrawableRes(leftView, leftDrawable)
            }

            array.getColorStateList(2)?.let(editView::setTextColor)
            val inputText = array.getString(1)
            if (!TextUtils.isEmpty(inputText)) {
                editView.setText(inputText)
            }

            // Defaults to editable; false removes the cursor and focus, so the field only displays
            // text.
            val editCanInput = array.getBoolean(3, true)
            editView.isCursorVisible = editCanInput
            editView.isFocusable = editCanInput
            editView.isFocusableInTouchMode = editCanInput
            // Without this attribute, the text is start-aligned and vertically centred.
            val gravity = array.getInteger(4, Gravity.START or Gravity.CENTER_VERTICAL)
            editView.gravity = gravity
            val inputTextSize = array.getDimensionPixelSize(6, -1)
            if (inputTextSize != -1) {
                editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize.toFloat())
            }
            val inputType = array.getInt(0, -1)
            if (inputType != -1) {
                editView.inputType = inputType
            }
            val inputHint = array.getText(5)
            if (!TextUtils.isEmpty(inputHint)) {
                editView.hint = inputHint
            }

            val rightText = array.getString(12)
            if (!TextUtils.isEmpty(rightText)) {
                setRightText(rightText)
            }
            array.getColorStateList(13)?.let(rightView::setTextColor)
            val rightTextSize = array.getDimensionPixelSize(15, -1)
            if (rightTextSize != -1) {
                rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize.toFloat())
            }
            val rightDrawable = array.getResourceId(14, -1)
            if (rightDrawable != -1) {
                rightView.visibility = View.VISIBLE
                KitBase.getShared().resourceKit.setRightDrawableRes(rightView, rightDrawable)
                rightView.compoundDrawablePadding = getPixelSize(8)
            }
        } finally {
            array.recycle()
        }
    }

    fun setPasswordMode() {
        // Replaces any input type set from attributes with a text password type.
        editView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Besides the text, this sets the cursor and focusability from enable. Calling it with the
     * default therefore re-enables a field made read-only by attributes. The cursor is then moved
     * to the end of the text.
     */
    fun setInputText(text: String?, enable: Boolean = true) {
        editView.isCursorVisible = enable
        editView.isFocusable = enable
        editView.isFocusableInTouchMode = enable
        editView.setText(text)
        editView.setSelection(editView.length())
    }

    fun getEditText(): EditText = editView

    fun getLeftText(): TextView = leftView

    fun getRightText(): TextView = rightView

    /**
     * The text is trimmed, so surrounding spaces are dropped: "  ab " yields "ab".
     */
    val text: String
        get() = editView.text.toString().trim()

    fun getTitleText(): TextView = titleView

    /**
     * Hides the label for null or empty text. When required, " *" is appended and its two
     * characters are coloured red; for example, "Name" becomes "Name *" with the span covering
     * positions 4 to 6.
     */
    fun setLeftText(text: String?, required: Boolean = false) {
        leftView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE

        if (required) {
            val builder = SpannableStringBuilder(text)
            builder.append(" *")
            builder.setSpan(ForegroundColorSpan(Color.RED), builder.length - 2, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            leftView.text = builder
        } else {
            leftView.text = text
        }
    }

    /**
     * The colour changes only for a resource other than colorPrimary. Passing the default keeps
     * whatever colour the label already has, including one from attributes.
     */
    fun setRightText(text: String?, @ColorRes color: Int = R.color.colorPrimary) {
        rightView.text = text
        rightView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        if (color != R.color.colorPrimary) {
            rightView.setTextColor(ContextCompat.getColor(context, color))
        }
    }

    /**
     * The text and red asterisk are handled as in setLeftText. In addition, the row's top margin
     * becomes getPixelSize(8) without a title and getPixelSize(15) with one. The margin is applied
     * only when the row's layout params support margins.
     */
    fun setTitle(text: String?, required: Boolean = false) {
        isRequired = required
        titleView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        if (required) {
            val builder = SpannableStringBuilder(text)
            builder.append(" *")
            builder.setSpan(ForegroundColorSpan(Color.RED), builder.length - 2, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = builder
        } else {
            titleView.text = text
        }

        val layoutParams = inputView.layoutParams
        if (layoutParams is MarginLayoutParams) {
            layoutParams.topMargin = if (TextUtils.isEmpty(text)) getPixelSize(8) else getPixelSize(15)
            inputView.layoutParams = layoutParams
        }
    }
}
