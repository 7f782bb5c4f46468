/*
 * Binds a list row for a phone entry: a phone icon, edit and delete icons, and number and phone
 * labels inside a LinearLayout root. bind finds the six required ids in a fixed order and returns
 * a binding only if all are present. Otherwise it throws naming the first absent id, so a row
 * never binds with some views unset.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhoneItemBinding2 implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivDel;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivPhone;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPhone;

  /**
   * Stores the located views without checking them again; the root keeps its concrete LinearLayout
   * type.
   */
  public PhoneItemBinding2(@NonNull LinearLayout rootView, @NonNull ImageView ivDel,
      @NonNull ImageView ivEdit, @NonNull ImageView ivPhone, @NonNull LinearLayout llPhone,
      @NonNull TextView tvNum, @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.ivDel = ivDel;
    this.ivEdit = ivEdit;
    this.ivPhone = ivPhone;
    this.tvNum = tvNum;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneItemBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // The same delete and edit ids are used by the message row binding, so each row layout must
      // define its own views under these ids for bind to succeed.
      id = R.id.iv_del;
      ImageView ivDel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.iv_phone;
      ImageView ivPhone = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPhone == null) {
        break missingId;
      }

      // ll_phone is required here as well, so a row layout without it fails to bind even though
      // its other five views are present.
      id = R.id.ll_phone;
      LinearLayout llPhone = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root other than LinearLayout fails with
      // ClassCastException after all six lookups pass.
      return new PhoneItemBinding2((LinearLayout) rootView, ivDel, ivEdit, ivPhone, llPhone, tvNum,
          tvPhone);
    }
    // id still holds the id whose lookup returned null, so the message names that view, for
    // example package:id/tv_num when only tv_num is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
