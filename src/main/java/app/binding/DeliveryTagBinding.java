/*
 * Binds a tag row whose root is a LinearLayout holding a tag text and a reason text, and can
 * inflate that row from delivery_detail_tag. inflate creates the view detached, optionally adds it
 * to a parent, and then passes it to bind. bind requires four child ids and throws naming the
 * first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class DeliveryTagBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView tvTag;

    @NonNull
    public final TextView tvTagReason;

    /**
     * Assigns without checking its arguments; bind is the path that guarantees they are non-null.
     */
    public DeliveryTagBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTag,
            @NonNull TextView tvTagReason, @NonNull LinearLayout vTag, @NonNull View vTagDivider) {
        this.rootView = rootView;
        this.tvTag = tvTag;
        this.tvTagReason = tvTagReason;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeliveryTagBinding bind(@NonNull View rootView) {
        // id tracks the current lookup, so after a break it names the absent view. For example, a
        // layout lacking vTagDivider passes the first three checks and reports vTagDivider.
        int id;
        missingId: {
            id = R.id.tvTag;
            TextView tvTag = ViewBindings.findChildViewById(rootView, id);
            if (tvTag == null) {
                break missingId;
            }

            id = R.id.tvTagReason;
            TextView tvTagReason = ViewBindings.findChildViewById(rootView, id);
            if (tvTagReason == null) {
                break missingId;
            }

            id = R.id.vTag;
            LinearLayout vTag = ViewBindings.findChildViewById(rootView, id);
            if (vTag == null) {
                break missingId;
            }

            id = R.id.vTagDivider;
            View vTagDivider = ViewBindings.findChildViewById(rootView, id);
            if (vTagDivider == null) {
                break missingId;
            }

            return new DeliveryTagBinding((LinearLayout) rootView, tvTag, tvTagReason, vTag,
                    vTagDivider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Convenience overload with no parent and no attaching, so the returned root has no parent and
     * gets no layout params from one.
     */
    @NonNull
    public static DeliveryTagBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeliveryTagBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater use parent for layout params without
        // attaching the view. Attaching is done by addView below, so the return value is the tag
        // row and not the parent. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.delivery_detail_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
