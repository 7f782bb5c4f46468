/*
 * Wraps a layout whose root is a LinearLayout and exposes seven of its child views as final
 * fields, so callers reach them without repeated ID lookups. The static bind method finds each
 * child by ID in a fixed order and, if all are present, passes them to the constructor. The first
 * child that is absent ends the lookups and raises an exception naming its ID. getRoot returns the
 * same root that bind was given.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class DescChooseBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final View arrow;

  public final TextView chooseText;

  public final LinearLayout chooseLayout;

  public final TextView descText;

  public final AppCompatEditText descEdit;

  public final LinearLayout descLayout;

  public final TextView typeText;

  public DescChooseBinding(LinearLayout rootView, AppCompatEditText descEdit,
      LinearLayout chooseLayout, LinearLayout descLayout, TextView choose, TextView desc,
      TextView type, View arrow) {
    // Arguments are matched by position, not by name, and three of them are TextViews, so
    // reordering choose, desc and type here or in bind would swap the fields without any compile
    // error.
    this.rootView = rootView;
    this.descEdit = descEdit;
    this.chooseLayout = chooseLayout;
    this.descLayout = descLayout;
    this.chooseText = choose;
    this.descText = desc;
    this.typeText = type;
    this.arrow = arrow;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DescChooseBinding bind(View rootView) {
    int id;
    // id is set before each lookup so that, after a break out of this block, it still holds the ID
    // that was not found.
    missingId: {
      id = R.id.edDesc;
      AppCompatEditText descEdit = ViewBindings.findChildViewById(rootView, id);
      if (descEdit == null) {
        break missingId;
      }

      id = R.id.llChoose;
      LinearLayout chooseLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseLayout == null) {
        break missingId;
      }

      id = R.id.llDesc;
      LinearLayout descLayout = ViewBindings.findChildViewById(rootView, id);
      if (descLayout == null) {
        break missingId;
      }

      id = R.id.tvChoose;
      TextView choose = ViewBindings.findChildViewById(rootView, id);
      if (choose == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.vDescArrow;
      View arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout, even when
      // every child was found.
      return new DescChooseBinding((LinearLayout) rootView, descEdit, chooseLayout, descLayout, choose, desc, type, arrow);
    }
    // getResourceName gives the package:type/entry form, so a missing llChoose yields a message
    // ending in id/llChoose after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
