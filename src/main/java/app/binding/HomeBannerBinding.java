/*
 * Binds a layout with a ConstraintLayout root and a single Banner child found by the homeBanner
 * ID.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.youth.banner.Banner;

public final class HomeBannerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Banner homeBanner;

  public HomeBannerBinding(@NonNull ConstraintLayout root, @NonNull Banner homeBanner) {
    this.root = root;
    this.homeBanner = homeBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeBannerBinding bind(@NonNull View rootView) {
    // With only one required child there is no labelled block; a failed lookup throws directly and
    // names homeBanner through getResourceName.
    Banner homeBanner = ViewBindings.findChildViewById(rootView, com.gp.android.prirobex.R.id.homeBanner);
    if (homeBanner == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(com.gp.android.prirobex.R.id.homeBanner)));
    }
    // A root that is not an androidx ConstraintLayout fails this cast.
    return new HomeBannerBinding((ConstraintLayout) rootView, homeBanner);
  }
}
