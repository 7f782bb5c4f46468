/*
 * Binds the views of the delivery list screen: the list, its empty text, a bottom layout, a check
 * box and four action buttons. bind finds eight required children under the root and returns them
 * with it, or throws naming the first one absent. Every field is final and non-null afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of delivery_list: the parcel list, its empty text and the bottom bar of batch actions.
 */
public final class DeliveryListBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final RecyclerView deliveryList;

    public final TextView noDataText;

    public final LinearLayout bottomLayout;

    /**
     * Same ID constant as the row check box in DeliveryItemBinding; this binding only searches
     * under its own root.
     */
    public final CheckBox checkBox;

    public final Button deliveryButton;

    public final Button problemButton;

    public final Button signButton;

    public final Button smsButton;

    /**
     * Assigns the nine views without any check.
     */
    public DeliveryListBinding(LinearLayout rootView, RecyclerView deliveryList, TextView noDataText, LinearLayout bottomLayout, CheckBox checkBox, Button deliveryButton, Button problemButton, Button signButton, Button smsButton) {
        this.rootView = rootView;
        this.deliveryList = deliveryList;
        this.noDataText = noDataText;
        this.bottomLayout = bottomLayout;
        this.checkBox = checkBox;
        this.deliveryButton = deliveryButton;
        this.problemButton = problemButton;
        this.signButton = signButton;
        this.smsButton = smsButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static DeliveryListBinding bind(View rootView) {
        // Set before each lookup so the thrown message names the first view not found.
        int id;
        missingId:
        {
            // The list is looked up first, so a layout lacking both the list and a button reports
            // deliveryList.
            id = R.id.deliveryList;
            RecyclerView deliveryList = ViewBindings.findChildViewById(rootView, id);
            if (deliveryList == null) {
                break missingId;
            }

            id = R.id.noDataText;
            TextView noDataText = ViewBindings.findChildViewById(rootView, id);
            if (noDataText == null) {
                break missingId;
            }

            id = R.id.bottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            // The four buttons are looked up in the order delivery, problem, sign, sms, which
            // decides which one an error names when several are absent.
            id = R.id.deliveryButton;
            Button deliveryButton = ViewBindings.findChildViewById(rootView, id);
            if (deliveryButton == null) {
                break missingId;
            }

            id = R.id.problemButton;
            Button problemButton = ViewBindings.findChildViewById(rootView, id);
            if (problemButton == null) {
                break missingId;
            }

            id = R.id.signButton;
            Button signButton = ViewBindings.findChildViewById(rootView, id);
            if (signButton == null) {
                break missingId;
            }

            id = R.id.smsButton;
            Button smsButton = ViewBindings.findChildViewById(rootView, id);
            if (smsButton == null) {
                break missingId;
            }

            // All eight lookups succeeded; the cast throws ClassCastException unless the root is a
            // LinearLayout.
            return new DeliveryListBinding((LinearLayout) rootView, deliveryList, noDataText, bottomLayout, checkBox, deliveryButton, problemButton, signButton, smsButton);
        }
        // Turns the ID into its resource name, in the form package:id/smsButton, for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
