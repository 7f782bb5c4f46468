/*
 * Binds a dialog layout rooted at a LinearLayout, with four TextViews exposed as fields. bind
 * checks five required IDs under the root in order: tvCancel, tvCharge, tvContent, tvOk and
 * tvTitle. It throws a NullPointerException naming the first one missing, and otherwise returns
 * the holder.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCharge;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvOk;

  public ConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvCharge, @NonNull TextView tvContent, @NonNull TextView tvOk,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvCharge = tvCharge;
    this.tvContent = tvContent;
    this.tvOk = tvOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // These IDs overlap with ChargeDialogBinding's. Each lookup is scoped to the root passed in,
    // so the two layouts bind independently.
    missingId: {
      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, R.id.tvCancel);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCharge;
      TextView tvCharge = ViewBindings.findChildViewById(rootView, R.id.tvCharge);
      if (tvCharge == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tvContent);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView tvOk = ViewBindings.findChildViewById(rootView, R.id.tvOk);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all five searches succeed. The LinearLayout cast is checked here, so a
      // root of another type throws ClassCastException.
      return new ConfirmDialogBinding((LinearLayout) rootView, tvCancel, tvCharge, tvContent, tvOk,
          tvTitle);
    }
    // id holds the last ID assigned before the break, e.g. R.id.tvOk when the first three were
    // found and tvOk was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
