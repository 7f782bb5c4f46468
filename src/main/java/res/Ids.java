package res;

import com.gp.android.prirobex.R;

/** View ids that app.widget.TipFragment looks up. */
public final class Ids {
    public static final int tipText = R.id.tipText;
}
