/*
 * Binds a status screen whose root is a LinearLayout to a RecyclerView, a count, an empty-data
 * text and a time text, and also requires money and status text views. bind resolves six ids in
 * order and throws with the first missing id. When all are present it builds the binding with the
 * root cast to LinearLayout.
 */
package app.binding;

import android.view.View;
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
public final class OrderStatusBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvDataNone;

    @NonNull
    public final TextView tvTime;

    /**
     * The parameters place tvCountMoney and tvStatus between the field views to match bind's
     * lookup order, and the constructor assigns without checks.
     */
    public OrderStatusBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rv,
            @NonNull TextView tvCount, @NonNull TextView tvCountMoney,
            @NonNull TextView tvDataNone, @NonNull TextView tvStatus, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.rv = rv;
        this.tvCount = tvCount;
        this.tvDataNone = tvDataNone;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses the same R.id constants tv_count_money, tv_status and tv_time as the footer row
     * binding, but each binding searches only within its own root.
     */
    @NonNull
    public static OrderStatusBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tv_count_money;
            TextView tvCountMoney = ViewBindings.findChildViewById(rootView, id);
            if (tvCountMoney == null) {
                break missingId;
            }

            // tv_data_none is checked after tv_count_money, so a layout missing both reports
            // tv_count_money.
            id = R.id.tv_data_none;
            TextView tvDataNone = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNone == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            return new OrderStatusBinding((LinearLayout) rootView, rv, tvCount, tvCountMoney,
                    tvDataNone, tvStatus, tvTime);
        }
        // id still holds the lookup that returned null; its resource name becomes the suffix of
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
