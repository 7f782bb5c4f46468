/*
 * Binds a list screen whose root is a LinearLayout to its OK button, a RecyclerView, a count text
 * and an empty-data text, and also requires a bottom bar under llBottom. bind resolves five ids in
 * order and throws with the resource name of the first missing id. The constructor assigns the
 * found views to final fields that callers read.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class OrderListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvDataNone;

    /**
     * Parameter order mirrors bind's lookup order, including llBottom between btnOk and rv. Two
     * parameters are TextView, so a swapped pair would still compile.
     */
    public OrderListBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
            @NonNull LinearLayout llBottom, @NonNull RecyclerView rv, @NonNull TextView tvCount,
            @NonNull TextView tvDataNone) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.rv = rv;
        this.tvCount = tvCount;
        this.tvDataNone = tvDataNone;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // btn_ok is checked first, so on a layout missing both btn_ok and rv, only btn_ok is
            // reported.
            id = R.id.btn_ok;
            Button btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.llBottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.rv;
            // Typed as RecyclerView; the generic lookup is cast on assignment, so a different view
            // under rv throws ClassCastException.
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tv_data_none;
            TextView tvDataNone = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNone == null) {
                break missingId;
            }

            return new OrderListBinding((LinearLayout) rootView, btnOk, llBottom, rv, tvCount,
                    tvDataNone);
        }
        // Reached only by a break, with id holding the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
