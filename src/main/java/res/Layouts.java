package res;

import com.gp.android.prirobex.R;

/** Layout ids that app.widget.TipFragment sets. */
public final class Layouts {
    public static final int tipFragment = R.layout.base_tip_fragment;
}
