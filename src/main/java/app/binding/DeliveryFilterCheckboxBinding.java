/*
 * Wraps a layout whose root is itself a CheckBox, exposing it both as the root and as checkBox.
 * inflate builds the view from delivery_filter_checkbox and bind wraps it without any child
 * lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class DeliveryFilterCheckboxBinding implements ViewBinding {
    @NonNull
    public final CheckBox rootView;

    @NonNull
    public final CheckBox checkBox;

    public DeliveryFilterCheckboxBinding(@NonNull CheckBox rootView,
            @NonNull CheckBox checkBox) {
        this.rootView = rootView;
        this.checkBox = checkBox;
    }

    @Override
    @NonNull
    public CheckBox getRoot() {
        return rootView;
    }

    @NonNull
    public static DeliveryFilterCheckboxBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root itself is the checkbox, so rootView and checkBox end up as the same object. A
        // root of any other type throws ClassCastException here.
        CheckBox checkBox = (CheckBox) rootView;

        return new DeliveryFilterCheckboxBinding((CheckBox) rootView, checkBox);
    }

    @NonNull
    public static DeliveryFilterCheckboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so that the checkbox, not the parent, is returned. When attachToParent
        // is true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.delivery_filter_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
