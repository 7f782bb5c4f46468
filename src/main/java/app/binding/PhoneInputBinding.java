/*
 * Binds a four-part phone entry row, rooted at a LinearLayout, whose children alternate TextView,
 * EditText, TextView, EditText. bind casts the root first, then checks tv_no1 through tv_no4 in
 * order. It throws at the first absent id and otherwise builds the binding, whose root getRoot
 * returns.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class PhoneInputBinding implements ViewBinding {
    public final LinearLayout rootLayout;

    public final TextView no1;

    public final EditText no2;

    public final TextView no3;

    public final EditText no4;

    public PhoneInputBinding(LinearLayout rootView, LinearLayout layout, TextView no1, EditText no2,
            TextView no3, EditText no4) {
        this.rootLayout = rootView;
        this.no1 = no1;
        this.no2 = no2;
        this.no3 = no3;
        this.no4 = no4;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static PhoneInputBinding bind(View rootView) {
        // The cast happens before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any id is checked.
        LinearLayout rootLayout = (LinearLayout) rootView;

        int id;
        // A break leaves id holding the id that failed. The first absent view in the order tv_no1
        // to tv_no4 is the one named in the exception.
        missingId:
        {
            id = R.id.tv_no1;
            TextView no1 = ViewBindings.findChildViewById(rootView, id);
            if (no1 == null) {
                break missingId;
            }

            id = R.id.tv_no2;
            // tv_no2 and tv_no4 are typed as EditText. A plain TextView under either id fails at
            // this typed assignment with ClassCastException.
            EditText no2 = ViewBindings.findChildViewById(rootView, id);
            if (no2 == null) {
                break missingId;
            }

            id = R.id.tv_no3;
            TextView no3 = ViewBindings.findChildViewById(rootView, id);
            if (no3 == null) {
                break missingId;
            }

            id = R.id.tv_no4;
            EditText no4 = ViewBindings.findChildViewById(rootView, id);
            if (no4 == null) {
                break missingId;
            }

            // The already-cast root is passed twice, filling both the root and the layout
            // parameters.
            return new PhoneInputBinding(rootLayout, rootLayout, no1, no2,
                    no3, no4);
        }
        // Converts the failing id into its package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
