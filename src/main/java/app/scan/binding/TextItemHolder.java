/*
 * Binds a row root to its two TextViews by ID. bind finds both children and builds the holder, and
 * getRoot returns the root. A missing child ends binding with an exception.
 */
package app.scan.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of one scan_result_text_item row (ItemType.TEXT / textItem).
 */
public final class TextItemHolder implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView label;

    public final TextView value;

    public TextItemHolder(LinearLayout rootView, TextView label, TextView value) {
        this.rootView = rootView;
        this.label = label;
        this.value = value;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static TextItemHolder bind(View rootView) {
        int id;
        // The labeled block gives every failed lookup one exit, and id still holds the ID that was
        // not found, so the message below names the right view.
        missingId:
        {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.value;
            TextView value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            // The root is cast, so a root that is not a LinearLayout throws here.
            return new TextItemHolder((LinearLayout) rootView, label, value);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
