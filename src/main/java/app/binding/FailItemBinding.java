/*
 * Gives typed access to a list-item layout whose ConstraintLayout root contains a CheckBox and
 * five TextViews, including a title. bind locates each of the six children by ID in order and
 * builds the binding from them. If one is absent, it throws on the first such ID with its resource
 * name. It checks the same six IDs in the same order as FailDialogBinding.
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

public final class FailItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CheckBox cb;

  @NonNull
  public final TextView tvFailContent;

  @NonNull
  public final TextView tvFailTitle;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTime;

  public FailItemBinding(@NonNull ConstraintLayout root, @NonNull CheckBox cb,
      @NonNull TextView tvFailContent, @NonNull TextView tvFailTitle, @NonNull TextView tvNum,
      @NonNull TextView tvPhone, @NonNull TextView tvTime) {
    this.root = root;
    this.cb = cb;
    this.tvFailContent = tvFailContent;
    this.tvFailTitle = tvFailTitle;
    this.tvNum = tvNum;
    this.tvPhone = tvPhone;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FailItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the first failed lookup; each null check assigns it and breaks out of the
    // block, so later lookups are skipped.
    int id;
    missingId: {
      // The inferred generic type makes this assignment cast the result, so a view with ID cb that
      // is not a CheckBox throws ClassCastException.
      CheckBox cb = ViewBindings.findChildViewById(rootView, R.id.cb);
      if (cb == null) {
        id = R.id.cb;
        break missingId;
      }
      TextView tvFailContent = ViewBindings.findChildViewById(rootView, R.id.tv_fail_content);
      if (tvFailContent == null) {
        id = R.id.tv_fail_content;
        break missingId;
      }
      TextView tvFailTitle = ViewBindings.findChildViewById(rootView, R.id.tv_fail_title);
      if (tvFailTitle == null) {
        id = R.id.tv_fail_title;
        break missingId;
      }
      TextView tvNum = ViewBindings.findChildViewById(rootView, R.id.tv_num);
      if (tvNum == null) {
        id = R.id.tv_num;
        break missingId;
      }
      TextView tvPhone = ViewBindings.findChildViewById(rootView, R.id.tv_phone);
      if (tvPhone == null) {
        id = R.id.tv_phone;
        break missingId;
      }
      // Worked case: if the first five children resolve and only tv_time is missing, id is
      // R.id.tv_time and the message names it.
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        id = R.id.tv_time;
        break missingId;
      }
      // Reached only after all six children are found; the whole rootView becomes root and must be
      // an androidx ConstraintLayout.
      return new FailItemBinding((ConstraintLayout) rootView, cb, tvFailContent, tvFailTitle, tvNum,
          tvPhone, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
