/*
 * Binds a payment-info panel whose root is a LinearLayout to five SuperTextView rows for number,
 * amount, method, status and time. bind resolves stv_num, stv_paymoney, stv_payway, stv_status and
 * stv_time in that order. It throws with the resource name of the first one absent, or else wraps
 * them with the root cast to LinearLayout.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;
import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class PayInfoBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The view under each stv_ id must be a SuperTextView, or the typed assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final SuperTextView stvNum;

    @NonNull
    public final SuperTextView stvPaymoney;

    @NonNull
    public final SuperTextView stvPayway;

    @NonNull
    public final SuperTextView stvStatus;

    @NonNull
    public final SuperTextView stvTime;

    /**
     * All five row parameters share one type, so the compiler does not check argument order. It
     * must follow stvNum, stvPaymoney, stvPayway, stvStatus, stvTime.
     */
    public PayInfoBinding(@NonNull LinearLayout rootView, @NonNull SuperTextView stvNum,
            @NonNull SuperTextView stvPaymoney, @NonNull SuperTextView stvPayway,
            @NonNull SuperTextView stvStatus, @NonNull SuperTextView stvTime) {
        this.rootView = rootView;
        this.stvNum = stvNum;
        this.stvPaymoney = stvPaymoney;
        this.stvPayway = stvPayway;
        this.stvStatus = stvStatus;
        this.stvTime = stvTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.stv_num;
            SuperTextView stvNum = ViewBindings.findChildViewById(rootView, id);
            if (stvNum == null) {
                break missingId;
            }

            id = R.id.stv_paymoney;
            SuperTextView stvPaymoney = ViewBindings.findChildViewById(rootView, id);
            if (stvPaymoney == null) {
                break missingId;
            }

            id = R.id.stv_payway;
            SuperTextView stvPayway = ViewBindings.findChildViewById(rootView, id);
            if (stvPayway == null) {
                break missingId;
            }

            id = R.id.stv_status;
            SuperTextView stvStatus = ViewBindings.findChildViewById(rootView, id);
            if (stvStatus == null) {
                break missingId;
            }

            id = R.id.stv_time;
            SuperTextView stvTime = ViewBindings.findChildViewById(rootView, id);
            if (stvTime == null) {
                break missingId;
            }

            // The root cast runs last, so a root that is not a LinearLayout throws
            // ClassCastException even though every child was found.
            return new PayInfoBinding((LinearLayout) rootView, stvNum, stvPaymoney, stvPayway,
                    stvStatus, stvTime);
        }
        // Example: if stv_payway is absent, the first two lookups pass, id is R.id.stv_payway, and
        // the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
