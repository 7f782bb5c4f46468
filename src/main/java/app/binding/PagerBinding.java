/*
 * Wraps a layout that consists only of a ViewPager2, so root and pager hold the same object.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Objects;

public final class PagerBinding implements ViewBinding {
  @NonNull
  public final ViewPager2 root;

  @NonNull
  public final ViewPager2 pager;

  public PagerBinding(@NonNull ViewPager2 root, @NonNull ViewPager2 pager) {
    this.root = root;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return root;
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    // No child lookup happens here: a null rootView throws NullPointerException with the message
    // rootView, and any other view type fails the cast below.
    Objects.requireNonNull(rootView, "rootView");
    ViewPager2 pager = (ViewPager2) rootView;
    return new PagerBinding(pager, pager);
  }
}
