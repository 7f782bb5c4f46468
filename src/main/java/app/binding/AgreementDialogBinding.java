/*
 * Holds typed references to an agreement layout whose root is a LinearLayout containing two
 * Buttons and a TextView. Callers pass an inflated view to bind, which finds each child by ID and
 * then either builds the binding or throws; getRoot returns the same view that was passed in.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class AgreementDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final TextView tvContent;

  public AgreementDialogBinding(@NonNull LinearLayout root, @NonNull Button btnAgree,
      @NonNull Button btnExit, @NonNull TextView tvContent) {
    this.root = root;
    this.btnAgree = btnAgree;
    this.btnExit = btnExit;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AgreementDialogBinding bind(@NonNull View rootView) {
    // Assigned only on the failure path, and each assignment is followed at once by a break, so
    // the throw below always has an ID to name.
    int id;
    missingId: {
      Button btnAgree = ViewBindings.findChildViewById(rootView, R.id.btnAgree);
      if (btnAgree == null) {
        id = R.id.btnAgree;
        break missingId;
      }
      Button btnExit = ViewBindings.findChildViewById(rootView, R.id.btnExit);
      if (btnExit == null) {
        id = R.id.btnExit;
        break missingId;
      }
      TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tvContent);
      if (tvContent == null) {
        id = R.id.tvContent;
        break missingId;
      }
      // Reached only when all three lookups succeed; a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new AgreementDialogBinding((LinearLayout) rootView, btnAgree, btnExit, tvContent);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
