/*
 * Binds a failure layout rooted in a ConstraintLayout that holds a CheckBox and TextViews for
 * content, number, phone and time. bind walks six child IDs in a fixed order, and the first one
 * findChildViewById cannot resolve ends the walk and is reported in a NullPointerException.
 * Otherwise the found views and the cast root go to the constructor. FailItemBinding checks the
 * same six IDs with the same types, so one layout shape can satisfy both.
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

public final class FailDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CheckBox cb;

  @NonNull
  public final TextView tvFailContent;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTime;

  public FailDialogBinding(@NonNull ConstraintLayout root, @NonNull CheckBox cb,
      @NonNull TextView tvFailContent, @NonNull TextView tvFailTitle, @NonNull TextView tvNum,
      @NonNull TextView tvPhone, @NonNull TextView tvTime) {
    this.root = root;
    this.cb = cb;
    this.tvFailContent = tvFailContent;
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
  public static FailDialogBinding bind(@NonNull View rootView) {
    // Always assigned right before a break, which is the only way control reaches the throw below.
    int id;
    missingId: {
      CheckBox cb = ViewBindings.findChildViewById(rootView, R.id.cb);
      if (cb == null) {
        id = R.id.cb;
        break missingId;
      }
      // Worked case: with cb present but tv_fail_content absent, id is R.id.tv_fail_content and
      // the message names that resource; tv_fail_title and the later IDs are never searched.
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
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        id = R.id.tv_time;
        break missingId;
      }
      // Reached only when all six lookups succeed; the cast fails with ClassCastException if the
      // root is not an androidx ConstraintLayout.
      return new FailDialogBinding((ConstraintLayout) rootView, cb, tvFailContent, tvFailTitle,
          tvNum, tvPhone, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
