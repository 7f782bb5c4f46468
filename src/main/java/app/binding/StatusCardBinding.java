/*
 * Binds the views of one record card row. bind finds eight required children under the card root
 * and returns them with it, or throws naming the first one absent. Every field is final and
 * non-null after bind, so a holder can keep the result and reuse it for each item shown.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;
import com.allen.library.SuperButton;

/**
 * Holds the views of one sms_record_list_item card.
 */
public final class StatusCardBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final ImageView logo;

    public final TextView title;

    public final TextView content;

    public final TextView phone;

    public final TextView time;

    public final TextView num;

    public final TextView countFee;

    /**
     * Typed as the library's SuperButton; bind fails with ClassCastException if the view under
     * R.id.statusButton is of another class.
     */
    public final SuperButton statusButton;

    /**
     * Takes the views as given without checking any of them.
     */
    public StatusCardBinding(LinearLayout rootView, ImageView logo, TextView title, TextView content, TextView phone, TextView time, TextView num, TextView countFee, SuperButton statusButton) {
        this.rootView = rootView;
        this.logo = logo;
        this.title = title;
        this.content = content;
        this.phone = phone;
        this.time = time;
        this.num = num;
        this.countFee = countFee;
        this.statusButton = statusButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static StatusCardBinding bind(View rootView) {
        // Tracks the current lookup's ID; after a break it names the missing view.
        int id;
        missingId:
        {
            // Lookups follow field order, so a card lacking both logo and countFee reports logo.
            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.phone;
            TextView phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.num;
            TextView num = ViewBindings.findChildViewById(rootView, id);
            if (num == null) {
                break missingId;
            }

            id = R.id.countFee;
            TextView countFee = ViewBindings.findChildViewById(rootView, id);
            if (countFee == null) {
                break missingId;
            }

            id = R.id.statusButton;
            SuperButton statusButton = ViewBindings.findChildViewById(rootView, id);
            if (statusButton == null) {
                break missingId;
            }

            // All eight views were found; the card root must be a LinearLayout for the cast to
            // succeed.
            return new StatusCardBinding((LinearLayout) rootView, logo, title, content, phone, time, num, countFee, statusButton);
        }
        // Resolves the ID to its resource name for the message, in the form
        // package:id/statusButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
