/*
 * Binds a layout whose root is a ConstraintLayout to its checkbox and three text views, so callers
 * reach them through typed final fields instead of repeated lookups. A caller passes an already
 * inflated view to bind. bind looks up each child id in a fixed order and either builds the
 * binding or throws naming the first id it could not find. getRoot returns that same root view.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class AddressItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CheckBox cbDefault;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvCountContent;

    @NonNull
    public final TextView tvTitle;

    public AddressItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbDefault,
            @NonNull TextView tvContent, @NonNull TextView tvCountContent,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.cbDefault = cbDefault;
        this.tvContent = tvContent;
        this.tvCountContent = tvCountContent;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each step stores its id in id before searching, so when a break leaves the labelled block,
     * id still holds the id that failed. For example, if cb_default is found but tv_content is
     * not, the message names tv_content.
     */
    @NonNull
    public static AddressItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.cb_default;
            CheckBox cbDefault = ViewBindings.findChildViewById(rootView, id);
            if (cbDefault == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_count_content;
            TextView tvCountContent = ViewBindings.findChildViewById(rootView, id);
            if (tvCountContent == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast to ConstraintLayout runs only after every child has been found, and it
            // throws ClassCastException if the root is some other view type.
            return new AddressItemBinding((ConstraintLayout) rootView, cbDefault, tvContent,
                    tvCountContent, tvTitle);
        }
        // getResourceName turns the numeric id into its full package-qualified resource name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
