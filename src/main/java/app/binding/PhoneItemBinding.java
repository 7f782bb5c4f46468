/*
 * Binds a phone list row, rooted at a LinearLayout, to a delete icon, an edit icon, a number text
 * and a phone text. bind checks the four ids in order and throws at the first one missing. It
 * casts the root only after all four are found, and getRoot returns that root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class PhoneItemBinding implements ViewBinding {
    /**
     * The row root passed to bind. It must be a LinearLayout, or the cast in bind throws
     * ClassCastException once the lookups have passed.
     */
    public final LinearLayout rootLayout;

    public final ImageView delete;

    public final ImageView edit;

    public final TextView no;

    public final TextView phone;

    public PhoneItemBinding(LinearLayout rootView, ImageView delete, ImageView edit,
            TextView no, TextView phone) {
        this.rootLayout = rootView;
        this.delete = delete;
        this.edit = edit;
        this.no = no;
        this.phone = phone;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static PhoneItemBinding bind(View rootView) {
        int id;
        // id is updated before each lookup, so on break it names the view that failed. A row
        // lacking both iv_edit and tv_phone reports only iv_edit, because that lookup comes first.
        missingId:
        {
            id = R.id.iv_del;
            ImageView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.iv_edit;
            ImageView edit = ViewBindings.findChildViewById(rootView, id);
            if (edit == null) {
                break missingId;
            }

            id = R.id.tv_no;
            TextView no = ViewBindings.findChildViewById(rootView, id);
            if (no == null) {
                break missingId;
            }

            id = R.id.tv_phone;
            TextView phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            // The order of arguments matters for the TextView pair no and phone. Swapping them
            // compiles but binds the wrong view to each field.
            return new PhoneItemBinding((LinearLayout) rootView, delete, edit,
                    no, phone);
        }
        // Builds a package:type/entry resource name from the failing id for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
