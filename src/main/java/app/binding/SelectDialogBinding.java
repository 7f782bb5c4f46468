/*
 * Binds a selection dialog whose root is a ConstraintLayout, with two button actions and a
 * selection text view, after checking that all four required children, the title included, are
 * present. The first view not found ends bind with a NullPointerException naming its ID. Otherwise
 * the found views go to the constructor in order.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

public final class SelectDialogBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final SuperButton cancel;

  public final SuperButton ok;

  public final TextView select;

  // tvTitle is only checked for presence, not kept
  public SelectDialogBinding(ConstraintLayout rootView, SuperButton btnCancel,
      SuperButton btnOk, TextView tvSelect, TextView tvTitle) {
    // Parameter names differ from field names: btnCancel becomes cancel, btnOk becomes ok and
    // tvSelect becomes select.
    this.rootView = rootView;
    this.cancel = btnCancel;
    this.ok = btnOk;
    this.select = tvSelect;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SelectDialogBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookup order sets which ID is reported when several are absent; here a missing btn_cancel
      // is named before any later one.
      id = R.id.btn_cancel;
      SuperButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      SuperButton ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.tv_select;
      TextView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new SelectDialogBinding((ConstraintLayout) rootView, cancel, ok, select, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
