/*
 * Binds a ConstraintLayout-rooted layout with three TextViews and a LinearLayout, all exposed as
 * final fields. bind searches beneath the root for tvSmsContent, vSms, vSmsSwitch and vSwitch, in
 * that order. It builds the holder only when all four exist; the first miss ends the search and
 * becomes a NullPointerException naming that ID.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SmsSwitchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvSmsContent;

  @NonNull
  public final LinearLayout vSms;

  @NonNull
  public final TextView vSmsSwitch;

  @NonNull
  public final TextView vSwitch;

  public SmsSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvSmsContent,
      @NonNull LinearLayout vSms, @NonNull TextView vSmsSwitch, @NonNull TextView vSwitch) {
    this.rootView = rootView;
    this.tvSmsContent = tvSmsContent;
    this.vSms = vSms;
    this.vSmsSwitch = vSmsSwitch;
    this.vSwitch = vSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsSwitchBinding bind(@NonNull View rootView) {
    int id;
    // vSwitch shares its ID with a view in CaptureBinding. Because the search starts from this
    // root, each binding resolves its own view.
    missingId: {
      id = R.id.tvSmsContent;
      TextView tvSmsContent = ViewBindings.findChildViewById(rootView, R.id.tvSmsContent);
      if (tvSmsContent == null) {
        break missingId;
      }

      id = R.id.vSms;
      LinearLayout vSms = ViewBindings.findChildViewById(rootView, R.id.vSms);
      if (vSms == null) {
        break missingId;
      }

      id = R.id.vSmsSwitch;
      TextView vSmsSwitch = ViewBindings.findChildViewById(rootView, R.id.vSmsSwitch);
      if (vSmsSwitch == null) {
        break missingId;
      }

      id = R.id.vSwitch;
      TextView vSwitch = ViewBindings.findChildViewById(rootView, R.id.vSwitch);
      if (vSwitch == null) {
        break missingId;
      }

      // The ConstraintLayout cast is done last, so an unexpected root type shows up as
      // ClassCastException after the searches rather than before.
      return new SmsSwitchBinding((ConstraintLayout) rootView, tvSmsContent, vSms, vSmsSwitch,
          vSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
