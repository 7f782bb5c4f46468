// Stand-in for com.allen.library.SuperTextView (SuperTextView library, not served here): a plain row view; the
// code only binds it by id and calls none of its own setters.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Draws no text rows, unlike the library's view.
 */
public class SuperTextView extends RelativeLayout {

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
