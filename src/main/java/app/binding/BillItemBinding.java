/*
 * Gives typed access to the views of a layout rooted at a ConstraintLayout: three ImageViews and
 * four TextViews. bind searches under the root for each of the seven IDs in order and returns a
 * holder once all are found. Otherwise it throws a NullPointerException carrying the resource name
 * of the first ID that was not found. The holder keeps no other state, and getRoot returns the
 * root that was bound.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class BillItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPhone;

  @NonNull
  public final TextView tvBillCode;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvSms;

  public BillItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ImageView ivImage, @NonNull ImageView ivPhone, @NonNull TextView tvBillCode,
      @NonNull TextView tvEdit, @NonNull TextView tvPhone, @NonNull TextView tvSms) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.ivImage = ivImage;
    this.ivPhone = ivPhone;
    this.tvBillCode = tvBillCode;
    this.tvEdit = tvEdit;
    this.tvPhone = tvPhone;
    this.tvSms = tvSms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillItemBinding bind(@NonNull View rootView) {
    // Tracks which lookup is in progress. It is always assigned before the matching find call, so
    // the error path below never reads a stale value.
    int id;
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, R.id.ivIcon);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, R.id.ivImage);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivPhone;
      ImageView ivPhone = ViewBindings.findChildViewById(rootView, R.id.ivPhone);
      if (ivPhone == null) {
        break missingId;
      }

      id = R.id.tvBillCode;
      TextView tvBillCode = ViewBindings.findChildViewById(rootView, R.id.tvBillCode);
      if (tvBillCode == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, R.id.tvEdit);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, R.id.tvPhone);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvSms;
      TextView tvSms = ViewBindings.findChildViewById(rootView, R.id.tvSms);
      if (tvSms == null) {
        break missingId;
      }

      // Reached only when none of the seven lookups returned null. The ConstraintLayout cast on
      // rootView is checked here, after the searches.
      return new BillItemBinding((ConstraintLayout) rootView, ivIcon, ivImage, ivPhone, tvBillCode,
          tvEdit, tvPhone, tvSms);
    }
    // Example: if ivPhone and tvSms are both missing, ivPhone is searched first, so id holds
    // R.id.ivPhone and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
