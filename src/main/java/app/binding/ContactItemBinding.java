/*
 * Binds the child views of one contact row layout to typed fields, so callers avoid repeated id
 * lookups. The static bind method looks up each required child id in a fixed order and stops at
 * the first one it cannot find. Once every lookup succeeds, it passes the found views to the
 * constructor, and getRoot returns the root view that was bound.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class ContactItemBinding implements ViewBinding {
    /**
     * This is the same object given to bind as rootView. bind casts it, so the layout root must be
     * a ConstraintLayout or bind throws ClassCastException.
     */
    public final ConstraintLayout rootLayout;

    public final ImageView icon;

    public final ImageView image;

    public final TextView delete;

    public final TextView phone;

    public final TextView sms;

    public final TextView text;

    public ContactItemBinding(ConstraintLayout rootView, ImageView icon, ImageView image,
            TextView delete, TextView phone, TextView sms,
            View line, TextView text) {
        this.rootLayout = rootView;
        this.icon = icon;
        this.image = image;
        this.delete = delete;
        this.phone = phone;
        this.sms = sms;
        this.text = text;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ContactItemBinding bind(View rootView) {
        int id;
        // id is assigned before each lookup, so after a break it still holds the id that failed.
        // Only the first missing view in this order is reported: a row that has ivIcon but lacks
        // ivImage produces a message naming ivImage.
        missingId:
        {
            id = R.id.ivIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.ivImage;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.tvDelete;
            TextView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.tvPhone;
            TextView phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            id = R.id.tvSms;
            TextView sms = ViewBindings.findChildViewById(rootView, id);
            if (sms == null) {
                break missingId;
            }

            id = R.id.vLine;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.vText;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned non-null views. The root cast happens
            // here, after the id checks.
            return new ContactItemBinding((ConstraintLayout) rootView, icon, image,
                    delete, phone, sms,
                    line, text);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so the exception
        // message names the missing view, for example ending in id/tvSms.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
