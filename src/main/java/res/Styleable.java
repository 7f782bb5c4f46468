package res;

import com.gp.android.prirobex.R;

/** Attribute arrays that custom views read by index. */
public final class Styleable {
    /** The indices TextInputView reads follow res/values/attrs.xml: android:inputType at 0, then the tiv_* attrs. */
    public static final int[] TextInputView = R.styleable.TextInputView;
}
