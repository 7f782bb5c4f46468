/*
 * Binds the views of the record list layout. bind finds six required children under the root and
 * returns them with it, or throws naming the first absent one. searchInput is a plain TextView
 * here, while AlertListBinding's etSearch is a TextInputView, so the two bindings are not
 * interchangeable even though both carry tvDataNone and rv.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of sms_record: filters, count, empty text and the record list.
 */
public final class SearchListBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView searchInput;

    public final TextView time;

    public final TextView status;

    public final TextView count;

    public final TextView tvDataNone;

    public final RecyclerView rv;

    /**
     * Stores the views without checks; bind is the path that guarantees all are present.
     */
    public SearchListBinding(LinearLayout rootView, TextView searchInput, TextView time, TextView status, TextView count, TextView tvDataNone, RecyclerView rv) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.time = time;
        this.status = status;
        this.count = count;
        this.tvDataNone = tvDataNone;
        this.rv = rv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static SearchListBinding bind(View rootView) {
        // Holds the ID being looked up so the exception can name it.
        int id;
        missingId:
        {
            // Lookups follow field order, so a layout lacking both searchInput and rv reports
            // searchInput.
            id = R.id.searchInput;
            TextView searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.count;
            TextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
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

            // Reached once all six lookups succeed; the root must be a LinearLayout.
            return new SearchListBinding((LinearLayout) rootView, searchInput, time, status, count, tvDataNone, rv);
        }
        // Builds the message from the resource name, in the form package:id/rv when the list is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
