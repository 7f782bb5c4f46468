/*
 * Binds a footer row whose root is a LinearLayout to its money, status and time text views,
 * resolved from tv_count_money, tv_status and tv_time. bind checks them in that order and throws
 * naming the first one absent; otherwise it returns a binding whose getRoot is the passed view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class OrderItemFooterBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView tvCountMoney;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvTime;

    /**
     * Argument order is tvCountMoney, tvStatus, tvTime, all of type TextView, so the compiler
     * cannot catch a swap.
     */
    public OrderItemFooterBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCountMoney,
            @NonNull TextView tvStatus, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.tvCountMoney = tvCountMoney;
        this.tvStatus = tvStatus;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Field names differ in form from the snake_case ids they come from, so renaming an id in the
     * layout means changing the R.id reference here, not the field.
     */
    @NonNull
    public static OrderItemFooterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tv_count_money;
            TextView tvCountMoney = ViewBindings.findChildViewById(rootView, id);
            if (tvCountMoney == null) {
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

            return new OrderItemFooterBinding((LinearLayout) rootView, tvCountMoney, tvStatus,
                    tvTime);
        }
        // Only a break reaches this line, with id set to the lookup that came back null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
