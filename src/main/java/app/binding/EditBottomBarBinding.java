/*
 * Binds a bottom bar whose root is a LinearLayout: bind looks up ten child views by ID, and the
 * constructor keeps six of them, three buttons and three text views, as final fields. Lookups run
 * in the order written and each stores its ID first, so the first absent view stops the search and
 * its resource name goes into the thrown NullPointerException. Four containers must exist even
 * though no field holds them, so a layout without them still fails to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class EditBottomBarBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final Button delete;

  public final Button save;

  public final Button submit;

  public final TextView code;

  public final TextView image;

  public final TextView imageDesc;

  // imageFl, typeFl, codeLayout and imageLayout are only checked for presence, not kept
  public EditBottomBarBinding(LinearLayout rootView, Button delete,
      Button save, Button submit, FrameLayout imageFl,
      FrameLayout typeFl, LinearLayout codeLayout, LinearLayout imageLayout,
      TextView code, TextView image, TextView imageDesc) {
    // Arguments arrive by position from bind, and code, image and imageDesc share the TextView
    // type, so their order here must match the call in bind.
    this.rootView = rootView;
    this.delete = delete;
    this.save = save;
    this.submit = submit;
    this.code = code;
    this.image = image;
    this.imageDesc = imageDesc;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EditBottomBarBinding bind(View rootView) {
    int id;
    // Each break leaves this block with id still naming the view just looked up; a normal pass
    // returns from inside and never reaches the throw below.
    missingId: {
      id = R.id.btDelete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.btSave;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.btSubmit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // flImage and flTypeEdit are looked up only to require that they exist; without these checks
      // bind would succeed on a layout that lacks them.
      id = R.id.flImage;
      FrameLayout imageFl = ViewBindings.findChildViewById(rootView, id);
      if (imageFl == null) {
        break missingId;
      }

      id = R.id.flTypeEdit;
      FrameLayout typeFl = ViewBindings.findChildViewById(rootView, id);
      if (typeFl == null) {
        break missingId;
      }

      id = R.id.llCode;
      LinearLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.llImage;
      LinearLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.tvImage;
      TextView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tvImageDes;
      TextView imageDesc = ViewBindings.findChildViewById(rootView, id);
      if (imageDesc == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with ClassCastException if the inflated root is another
      // type.
      return new EditBottomBarBinding((LinearLayout) rootView, delete, save, submit, imageFl,
          typeFl, codeLayout, imageLayout, code, image, imageDesc);
    }
    // Reached only through a break; for example, if btSave is absent, id equals R.id.btSave and
    // the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
