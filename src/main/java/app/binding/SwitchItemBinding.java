/*
 * Binds a two-label row, a text label and a view named as a switch, under a ConstraintLayout root.
 * bind looks up both ids, throws naming the first one missing, and otherwise casts the root and
 * builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvText;

  /**
   * Although named as a switch, this view is typed and looked up as a TextView, so any toggle
   * state is not held by this binding.
   */
  @NonNull
  public final TextView vSwitch;

  public SwitchItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvText,
      @NonNull TextView vSwitch) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.vSwitch = vSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.tvText;
      TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.vSwitch;
      TextView vSwitch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vSwitch == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass, so a wrong root type gives
      // ClassCastException instead of a missing-view message.
      return new SwitchItemBinding((ConstraintLayout) rootView, tvText, vSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
