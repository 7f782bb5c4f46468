/*
 * A view binding for the scan list page: bind finds the RecyclerView under a LinearLayout root and
 * holds both.
 */
package app.scan.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of scan_result_list (app.scan.ItemType.THEME / page).
 */
public final class ScanFragmentBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final RecyclerView recyclerView;

    public ScanFragmentBinding(LinearLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static ScanFragmentBinding bind(View rootView) {
        // Only one child is looked up, so after a break id is always R.id.recyclerView.
        int id;
        missingId:
        {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // A root of any type other than LinearLayout makes this cast throw.
            return new ScanFragmentBinding((LinearLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name, so a layout lacking the list fails with that name
        // in the text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
