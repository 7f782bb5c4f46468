/*
 * Binds a dialog layout rooted at a ConstraintLayout. bind resolves six required children under
 * the root (two buttons, a LinearLayout and three TextViews) and wraps them with the root in a
 * holder of final fields. Lookups run in a fixed order and stop at the first miss, whose ID goes
 * into the thrown NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

public final class AlertDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SuperButton btnCancel;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final LinearLayout llAlert;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvSelect;

  public AlertDialogBinding(@NonNull ConstraintLayout rootView, @NonNull SuperButton btnCancel,
      @NonNull SuperButton btnOk, @NonNull LinearLayout llAlert, @NonNull TextView tvContent,
      @NonNull TextView tvSelect, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.llAlert = llAlert;
    this.tvContent = tvContent;
    this.tvSelect = tvSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any break skips the return and falls through to the error path below, so the
    // block is a single exit for every missing view.
    missingId: {
      id = R.id.btn_cancel;
      SuperButton btnCancel = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      SuperButton btnOk = ViewBindings.findChildViewById(rootView, R.id.btn_ok);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ll_alert;
      LinearLayout llAlert = ViewBindings.findChildViewById(rootView, R.id.ll_alert);
      if (llAlert == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tv_content);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_select;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, R.id.tv_select);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only once all six children have been found.
      return new AlertDialogBinding((ConstraintLayout) rootView, btnCancel, btnOk, llAlert,
          tvContent, tvSelect, tvTitle);
    }
    // getResourceName turns the int ID into its package:type/name form. Example: with tv_content
    // and tv_title both absent, the break happens at tv_content, so only that name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
