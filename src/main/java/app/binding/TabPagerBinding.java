/*
 * Binds a layout with an androidx ConstraintLayout root that holds a FrameLayout tab container and
 * the imported ViewPager widget, which is exposed as pager. bind requires both children and throws
 * naming the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvoro.android.kit.view.widget.ViewPager;
import com.gp.android.prirobex.R;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ViewPager pager;

  public TabPagerBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout vTabView,
      @NonNull ViewPager pager) {
    this.root = root;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // vTabView is checked first, so when both children are absent the exception names vTabView,
      // not viewPager.
      FrameLayout vTabView = ViewBindings.findChildViewById(rootView, R.id.vTabView);
      if (vTabView == null) {
        id = R.id.vTabView;
        break missingId;
      }
      // The layout ID is viewPager; the found view must be the imported ViewPager class, not the
      // androidx one, or this assignment throws ClassCastException.
      ViewPager pager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
      if (pager == null) {
        id = R.id.viewPager;
        break missingId;
      }
      // Reached only when both children exist; the root must be an androidx ConstraintLayout or
      // the cast fails.
      return new TabPagerBinding((ConstraintLayout) rootView, vTabView, pager);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
