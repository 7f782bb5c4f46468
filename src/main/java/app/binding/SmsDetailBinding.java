/*
 * Binds an SMS detail screen, rooted at a ConstraintLayout, to two SuperButtons, three
 * SuperTextViews and five TextViews from that layout. bind checks eleven ids in a fixed order,
 * including rl_msg, and throws at the first one it cannot find. When all are present, it casts the
 * root and passes every found view to the constructor, whose stored root getRoot returns.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.gp.android.prirobex.R;

public final class SmsDetailBinding implements ViewBinding {
    /**
     * The root passed to bind. bind casts it, so the layout root must be a ConstraintLayout or
     * ClassCastException follows once every lookup has passed.
     */
    public final ConstraintLayout rootLayout;

    /**
     * The button fields use SuperButton from com.allen.library. The views under btn_ok and
     * btn_resend must be that class, or the typed assignments in bind throw ClassCastException.
     */
    public final SuperButton ok;

    public final SuperButton resend;

    public final SuperTextView billCode;

    public final SuperTextView num;

    public final SuperTextView phone;

    public final TextView content;

    public final TextView feeStatus;

    public final TextView status;

    public final TextView tempName;

    public final TextView time;

    public SmsDetailBinding(ConstraintLayout rootView, SuperButton ok,
            SuperButton resend, RelativeLayout rlMsg, SuperTextView billCode,
            SuperTextView num, SuperTextView phone, TextView content,
            TextView feeStatus, TextView status, TextView tempName, TextView time) {
        this.rootLayout = rootView;
        this.ok = ok;
        this.resend = resend;
        this.billCode = billCode;
        this.num = num;
        this.phone = phone;
        this.content = content;
        this.feeStatus = feeStatus;
        this.status = status;
        this.tempName = tempName;
        this.time = time;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static SmsDetailBinding bind(View rootView) {
        int id;
        // Each lookup assigns id first, so a break leaves id naming the failed view. For example,
        // a layout missing both rl_msg and tv_time reports rl_msg, because it is checked third.
        missingId:
        {
            id = R.id.btn_ok;
            SuperButton ok = ViewBindings.findChildViewById(rootView, id);
            if (ok == null) {
                break missingId;
            }

            id = R.id.btn_resend;
            SuperButton resend = ViewBindings.findChildViewById(rootView, id);
            if (resend == null) {
                break missingId;
            }

            id = R.id.rl_msg;
            RelativeLayout rlMsg = ViewBindings.findChildViewById(rootView, id);
            if (rlMsg == null) {
                break missingId;
            }

            id = R.id.stv_billcode;
            SuperTextView billCode = ViewBindings.findChildViewById(rootView, id);
            if (billCode == null) {
                break missingId;
            }

            id = R.id.stv_num;
            SuperTextView num = ViewBindings.findChildViewById(rootView, id);
            if (num == null) {
                break missingId;
            }

            // The phone field is filled from the id stv_phobe exactly as written. A layout that
            // gives this view any other id makes bind throw.
            id = R.id.stv_phobe;
            SuperTextView phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            // tv_content is looked up only under this root, so the same id in the single-text
            // layout does not interfere.
            id = R.id.tv_content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.tv_fee_status;
            TextView feeStatus = ViewBindings.findChildViewById(rootView, id);
            if (feeStatus == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.tv_temp_name;
            TextView tempName = ViewBindings.findChildViewById(rootView, id);
            if (tempName == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, with rl_msg's RelativeLayout in
            // the fourth slot. The five trailing TextViews share a type, so reordering them
            // compiles but misassigns fields.
            return new SmsDetailBinding((ConstraintLayout) rootView, ok, resend,
                    rlMsg, billCode, num,
                    phone, content, feeStatus,
                    status, tempName, time);
        }
        // Converts the failing id into its package:type/entry resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
