/*
 * Binds the views of one search screen layout. bind looks up five required children under the
 * given root and wraps them with the root, throwing if any is absent. After bind returns, every
 * field is non-null and fixed, and getRoot gives back the view that was passed in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.widget.TextInputView;

/**
 * Holds the views of sms_record_search: search input, hint, count, empty text and the result list.
 */
public final class AlertListBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextInputView etSearch;

    public final TextView tvAlert;

    public final TextView tvCount;

    public final TextView tvDataNone;

    public final RecyclerView rv;

    /**
     * Stores the views as given without checks; only bind guarantees they are all present.
     */
    public AlertListBinding(LinearLayout rootView, TextInputView etSearch, TextView tvAlert, TextView tvCount, TextView tvDataNone, RecyclerView rv) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.tvAlert = tvAlert;
        this.tvCount = tvCount;
        this.tvDataNone = tvDataNone;
        this.rv = rv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static AlertListBinding bind(View rootView) {
        // Holds the ID of the latest lookup, so after a break it names the first view that was not
        // found.
        int id;
        missingId:
        {
            id = R.id.etSearch;
            TextInputView etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.tvAlert;
            TextView tvAlert = ViewBindings.findChildViewById(rootView, id);
            if (tvAlert == null) {
                break missingId;
            }

            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tvDataNone;
            TextView tvDataNone = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNone == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new AlertListBinding((LinearLayout) rootView, etSearch, tvAlert, tvCount, tvDataNone, rv);
        }
        // getResourceName turns the numeric ID into its full resource name, so a missing tvCount
        // is reported in the form package:id/tvCount.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
