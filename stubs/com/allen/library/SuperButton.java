// Stand-in for com.allen.library.SuperButton (SuperTextView library, not served here): a plain button whose
// shape colour the code sets; setUseShape() applies it as a rounded solid background.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SuperButton extends AppCompatButton {

    private int solidColor;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperButton setShapeSolidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public void setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is fixed at 8dp and no XML shape attributes are read, unlike the
        // library's configurable shape.
        shape.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        shape.setColor(solidColor);
        setBackground(shape);
    }
}
