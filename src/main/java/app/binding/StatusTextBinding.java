/*
 * Binds a LinearLayout-rooted layout holding two TextViews, tvStatus and tvText. bind casts the
 * root first, then finds both children, and throws a NullPointerException naming the first one
 * that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class StatusTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, because bind passes its single cast root for both.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvText;

  public StatusTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull TextView tvStatus, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.layout = layout;
    this.tvStatus = tvStatus;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusTextBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
    // before the children are searched.
    LinearLayout layout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, R.id.tvText);
      if (tvText == null) {
        break missingId;
      }

      return new StatusTextBinding(layout, layout, tvStatus, tvText);
    }
    // Reached only through a break, so id names tvStatus or tvText, whichever was being searched
    // when null came back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
