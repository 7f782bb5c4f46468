package res;

import com.gp.android.prirobex.R;

/** String ids that app.widget.FragmentDelegate reads. */
public final class Strings {
    public static final int permissionHint = R.string.kit_permission_hint;
}
