package res;

import com.gp.android.prirobex.R;

/** Style ids that app.widget.FragmentDelegate gives its dialogs. */
public final class Styles {
    public static final int dialogTheme = R.style.KitDialogTheme;
}
