/*
 * Gives typed access to the widgets of a detail screen whose root is a LinearLayout: three
 * buttons, an icon, status, track and address text views, a label view, an empty-state view,
 * dividers and several container rows. bind walks twenty child ids in a fixed order. It stops at
 * the first id it cannot find and throws naming that id; otherwise it hands every found view to
 * the constructor. The constructor only assigns fields, and getRoot returns the same root that was
 * passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.fragment.delivery.DeliveryLabelView;
import com.gp.android.prirobex.view.widget.EmptyView;

/**
 * Viewbinding
 */
public final class DeliveryDetailBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to LinearLayout; getRoot returns this same instance.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button btnProblem;

    @NonNull
    public final Button btnSign;

    @NonNull
    public final Button btnSms;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvBillCode;

    @NonNull
    public final TextView tvReceiveManAddress;

    @NonNull
    public final TextView tvReceiveManNameAndPhone;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvTrack;

    @NonNull
    public final LinearLayout vButton;

    /**
     * Typed as EmptyView, so the view found under vEmpty must be of that class, or the typed
     * assignment of the generic lookup in bind throws ClassCastException.
     */
    @NonNull
    public final EmptyView vEmpty;

    /**
     * Typed as DeliveryLabelView, so bind's generic lookup result is checked against this class
     * when it is assigned.
     */
    @NonNull
    public final DeliveryLabelView vLabel;

    /**
     * Declared as plain View, so any view type under this id is accepted.
     */
    @NonNull
    public final View vLabelDivider;

    @NonNull
    public final LinearLayout vReceiveMan;

    @NonNull
    public final View vReceiveManAddressDivider;

    @NonNull
    public final View vReceiveManDivider;

    @NonNull
    public final LinearLayout vTags;

    /**
     * Assigns its arguments field by field without checks. Callers other than bind must pass
     * non-null views in this exact order, since many neighbouring parameters share a type and a
     * swapped pair would still compile.
     */
    public DeliveryDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnProblem,
            @NonNull Button btnSign, @NonNull Button btnSms, @NonNull ImageView ivIcon,
            @NonNull TextView tvBillCode, @NonNull TextView tvReceiveManAddress,
            @NonNull TextView tvReceiveManNameAndPhone, @NonNull TextView tvStatus,
            @NonNull TextView tvTrack, @NonNull LinearLayout vBillCode,
            @NonNull View vBillCodeDivider, @NonNull LinearLayout vButton,
            @NonNull EmptyView vEmpty, @NonNull DeliveryLabelView vLabel,
            @NonNull View vLabelDivider, @NonNull LinearLayout vReceiveMan,
            @NonNull View vReceiveManAddressDivider, @NonNull View vReceiveManDivider,
            @NonNull LinearLayout vTags, @NonNull TextView vTrack) {
        this.rootView = rootView;
        this.btnProblem = btnProblem;
        this.btnSign = btnSign;
        this.btnSms = btnSms;
        this.ivIcon = ivIcon;
        this.tvBillCode = tvBillCode;
        this.tvReceiveManAddress = tvReceiveManAddress;
        this.tvReceiveManNameAndPhone = tvReceiveManNameAndPhone;
        this.tvStatus = tvStatus;
        this.tvTrack = tvTrack;
        this.vButton = vButton;
        this.vEmpty = vEmpty;
        this.vLabel = vLabel;
        this.vLabelDivider = vLabelDivider;
        this.vReceiveMan = vReceiveMan;
        this.vReceiveManAddressDivider = vReceiveManAddressDivider;
        this.vReceiveManDivider = vReceiveManDivider;
        this.vTags = vTags;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Every one of the twenty ids is required, and a layout missing any of them makes bind throw
     * rather than return a partial binding.
     */
    @NonNull
    public static DeliveryDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The order of these lookups decides which id is reported when several are missing.
            // Only the first absent one, counting from btnProblem, reaches the message.
            id = R.id.btnProblem;
            Button btnProblem = ViewBindings.findChildViewById(rootView, id);
            if (btnProblem == null) {
                break missingId;
            }

            id = R.id.btnSign;
            Button btnSign = ViewBindings.findChildViewById(rootView, id);
            if (btnSign == null) {
                break missingId;
            }

            id = R.id.btnSms;
            Button btnSms = ViewBindings.findChildViewById(rootView, id);
            if (btnSms == null) {
                break missingId;
            }

            id = R.id.ivIcon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tvBillCode;
            TextView tvBillCode = ViewBindings.findChildViewById(rootView, id);
            if (tvBillCode == null) {
                break missingId;
            }

            id = R.id.tvReceiveManAddress;
            TextView tvReceiveManAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiveManAddress == null) {
                break missingId;
            }

            id = R.id.tvReceiveManNameAndPhone;
            TextView tvReceiveManNameAndPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiveManNameAndPhone == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            // tvTrack here and vTrack further down are separate ids. Both are looked up as
            // TextView and passed to separate constructor parameters.
            id = R.id.tvTrack;
            TextView tvTrack = ViewBindings.findChildViewById(rootView, id);
            if (tvTrack == null) {
                break missingId;
            }

            id = R.id.vBillCode;
            LinearLayout vBillCode = ViewBindings.findChildViewById(rootView, id);
            if (vBillCode == null) {
                break missingId;
            }

            id = R.id.vBillCodeDivider;
            View vBillCodeDivider = ViewBindings.findChildViewById(rootView, id);
            if (vBillCodeDivider == null) {
                break missingId;
            }

            id = R.id.vButton;
            LinearLayout vButton = ViewBindings.findChildViewById(rootView, id);
            if (vButton == null) {
                break missingId;
            }

            id = R.id.vEmpty;
            EmptyView vEmpty = ViewBindings.findChildViewById(rootView, id);
            if (vEmpty == null) {
                break missingId;
            }

            id = R.id.vLabel;
            DeliveryLabelView vLabel = ViewBindings.findChildViewById(rootView, id);
            if (vLabel == null) {
                break missingId;
            }

            id = R.id.vLabelDivider;
            View vLabelDivider = ViewBindings.findChildViewById(rootView, id);
            if (vLabelDivider == null) {
                break missingId;
            }

            id = R.id.vReceiveMan;
            LinearLayout vReceiveMan = ViewBindings.findChildViewById(rootView, id);
            if (vReceiveMan == null) {
                break missingId;
            }

            id = R.id.vReceiveManAddressDivider;
            View vReceiveManAddressDivider = ViewBindings.findChildViewById(rootView, id);
            if (vReceiveManAddressDivider == null) {
                break missingId;
            }

            id = R.id.vReceiveManDivider;
            View vReceiveManDivider = ViewBindings.findChildViewById(rootView, id);
            if (vReceiveManDivider == null) {
                break missingId;
            }

            id = R.id.vTags;
            LinearLayout vTags = ViewBindings.findChildViewById(rootView, id);
            if (vTags == null) {
                break missingId;
            }

            id = R.id.vTrack;
            TextView vTrack = ViewBindings.findChildViewById(rootView, id);
            if (vTrack == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all lookups succeed, so a wrong root
            // type surfaces as ClassCastException rather than as the missing-id message.
            return new DeliveryDetailBinding((LinearLayout) rootView, btnProblem, btnSign, btnSms,
                    ivIcon, tvBillCode, tvReceiveManAddress, tvReceiveManNameAndPhone, tvStatus,
                    tvTrack, vBillCode, vBillCodeDivider, vButton, vEmpty, vLabel, vLabelDivider,
                    vReceiveMan, vReceiveManAddressDivider, vReceiveManDivider, vTags, vTrack);
        }
        // Reached only through a break, so id holds the lookup that failed. For example, if vEmpty
        // is absent, id equals R.id.vEmpty and the message names its resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
