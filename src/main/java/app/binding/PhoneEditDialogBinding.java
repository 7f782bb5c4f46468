/*
 * Binds a phone-edit dialog whose root is a ConstraintLayout to an EditText for the number, prefix
 * and suffix texts, a content text, and cancel and OK texts. bind checks eight ids in order,
 * including tvTitle and vEdit, and throws naming the first one missing. Otherwise the constructor
 * receives all eight views plus the root.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class PhoneEditDialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvOk;

    @NonNull
    public final TextView tvPhonePrefix;

    @NonNull
    public final TextView tvPhoneSuffix;

    /**
     * Six TextView parameters run together here, so the compiler cannot catch a swapped pair;
     * match the order that bind uses.
     */
    public PhoneEditDialogBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPhone,
            @NonNull TextView tvCancel, @NonNull TextView tvContent, @NonNull TextView tvOk,
            @NonNull TextView tvPhonePrefix, @NonNull TextView tvPhoneSuffix,
            @NonNull TextView tvTitle, @NonNull LinearLayout vEdit) {
        this.rootView = rootView;
        this.etPhone = etPhone;
        this.tvCancel = tvCancel;
        this.tvContent = tvContent;
        this.tvOk = tvOk;
        this.tvPhonePrefix = tvPhonePrefix;
        this.tvPhoneSuffix = tvPhoneSuffix;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoneEditDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.etPhone;
            EditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            // The id is spelled tvOK while the field is tvOk, so the R.id reference must keep the
            // id's own casing.
            id = R.id.tvOK;
            TextView tvOk = ViewBindings.findChildViewById(rootView, id);
            if (tvOk == null) {
                break missingId;
            }

            id = R.id.tvPhonePrefix;
            TextView tvPhonePrefix = ViewBindings.findChildViewById(rootView, id);
            if (tvPhonePrefix == null) {
                break missingId;
            }

            id = R.id.tvPhoneSuffix;
            TextView tvPhoneSuffix = ViewBindings.findChildViewById(rootView, id);
            if (tvPhoneSuffix == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.vEdit;
            LinearLayout vEdit = ViewBindings.findChildViewById(rootView, id);
            if (vEdit == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after all eight lookups succeed.
            return new PhoneEditDialogBinding((ConstraintLayout) rootView, etPhone, tvCancel,
                    tvContent, tvOk, tvPhonePrefix, tvPhoneSuffix, tvTitle, vEdit);
        }
        // Example: if vEdit is the only absent view, seven lookups pass, id is R.id.vEdit, and the
        // message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
