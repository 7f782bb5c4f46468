/*
 * Binds the views of one delivery list row. bind finds fourteen required children under the row
 * root and wraps them, or throws naming the first absent one. Every field is final and non-null
 * after bind, so a row adapter can bind once per item view and keep the result, for example
 * through BaseViewHolder's cached binding.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.fragment.delivery.DeliveryLabelView;

/**
 * Holds the views of one delivery_list_item row.
 */
public final class DeliveryItemBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * R.id.checkBox is one shared constant, also used by DeliveryListBinding. Each binding
     * searches only under its own root, so the two do not collide.
     */
    public final CheckBox checkBox;

    public final ImageView icon;

    public final TextView billCode;

    /**
     * A custom view type; bind fails with ClassCastException if the view under R.id.label is of
     * another class.
     */
    public final DeliveryLabelView label;

    public final TextView isArrive;

    public final TextView receivePhone;

    public final TextView timeText;

    public final TextView timeText2;

    public final TextView tvReceiveManName;

    public final TextView tvReceiveManPhone;

    public final TextView tvReceiveManAddress;

    /**
     * The only child typed as a container. The view under R.id.rlStatus must be a LinearLayout, or
     * the assignment in bind throws ClassCastException.
     */
    public final LinearLayout rlStatus;

    public final ImageView statusIcon;

    public final TextView sign;

    /**
     * Takes all fifteen views in field order and checks none of them.
     */
    public DeliveryItemBinding(LinearLayout rootView, CheckBox checkBox, ImageView icon, TextView billCode, DeliveryLabelView label, TextView isArrive, TextView receivePhone, TextView timeText, TextView timeText2, TextView tvReceiveManName, TextView tvReceiveManPhone, TextView tvReceiveManAddress, LinearLayout rlStatus, ImageView statusIcon, TextView sign) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.billCode = billCode;
        this.label = label;
        this.isArrive = isArrive;
        this.receivePhone = receivePhone;
        this.timeText = timeText;
        this.timeText2 = timeText2;
        this.tvReceiveManName = tvReceiveManName;
        this.tvReceiveManPhone = tvReceiveManPhone;
        this.tvReceiveManAddress = tvReceiveManAddress;
        this.rlStatus = rlStatus;
        this.statusIcon = statusIcon;
        this.sign = sign;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static DeliveryItemBinding bind(View rootView) {
        // Tracks the ID under lookup; after a break it still holds the failing one, which the
        // exception reports.
        int id;
        missingId:
        {
            // Lookups run in field order, so with both checkBox and sign absent the message names
            // checkBox.
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.billCode;
            TextView billCode = ViewBindings.findChildViewById(rootView, id);
            if (billCode == null) {
                break missingId;
            }

            id = R.id.label;
            DeliveryLabelView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.isArrive;
            TextView isArrive = ViewBindings.findChildViewById(rootView, id);
            if (isArrive == null) {
                break missingId;
            }

            id = R.id.receivePhone;
            TextView receivePhone = ViewBindings.findChildViewById(rootView, id);
            if (receivePhone == null) {
                break missingId;
            }

            id = R.id.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.timeText2;
            TextView timeText2 = ViewBindings.findChildViewById(rootView, id);
            if (timeText2 == null) {
                break missingId;
            }

            id = R.id.tvReceiveManName;
            TextView tvReceiveManName = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiveManName == null) {
                break missingId;
            }

            id = R.id.tvReceiveManPhone;
            TextView tvReceiveManPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiveManPhone == null) {
                break missingId;
            }

            id = R.id.tvReceiveManAddress;
            TextView tvReceiveManAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiveManAddress == null) {
                break missingId;
            }

            id = R.id.rlStatus;
            LinearLayout rlStatus = ViewBindings.findChildViewById(rootView, id);
            if (rlStatus == null) {
                break missingId;
            }

            id = R.id.statusIcon;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            // The last lookup; a row missing only sign still fails the whole bind.
            id = R.id.sign;
            TextView sign = ViewBindings.findChildViewById(rootView, id);
            if (sign == null) {
                break missingId;
            }

            // Reached only after all fourteen lookups succeed; the row root must be a
            // LinearLayout.
            return new DeliveryItemBinding((LinearLayout) rootView, checkBox, icon, billCode, label, isArrive, receivePhone, timeText, timeText2, tvReceiveManName, tvReceiveManPhone, tvReceiveManAddress, rlStatus, statusIcon, sign);
        }
        // Converts the failing ID to its resource name, in the form package:id/sign, so the
        // message identifies the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
