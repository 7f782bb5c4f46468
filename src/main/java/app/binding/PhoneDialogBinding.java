/*
 * Binds a dialog layout whose root is a ConstraintLayout, exposing its num and phone text views as
 * fields after bind confirms that all four required children exist. A missing child stops the
 * lookups at that point, and its resource name is reported in a NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class PhoneDialogBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final TextView num;

  public final TextView phone;

  // ivLogo and tvTitle are only checked for presence, not kept
  public PhoneDialogBinding(ConstraintLayout rootView, ImageView ivLogo,
      TextView num, TextView phone, TextView tvTitle) {
    // num and phone are both TextViews passed by position, so swapping them in the call from bind
    // would swap the fields silently.
    this.rootView = rootView;
    this.num = num;
    this.phone = phone;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhoneDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PhoneDialogBinding((ConstraintLayout) rootView, ivLogo, num, phone, tvTitle);
    }
    // id holds the ID of the first view found absent; for example, if tv_num is missing, the
    // iv_logo lookup has already passed and the message names tv_num.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
