/*
 * Binds a layout holding a single ImageView, found by the ivImage ID, under a ConstraintLayout
 * root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvoro.android.kit.view.widget.ConstraintLayout;
import com.gp.android.prirobex.R;

/**
 * The root type is the ConstraintLayout from com.ixvoro.android.kit.view.widget, not the androidx
 * one, so a plain androidx root fails the cast.
 */
public final class ImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView image;

  public ImageBinding(@NonNull ConstraintLayout root, @NonNull ImageView image) {
    this.root = root;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageBinding bind(@NonNull View rootView) {
    // A missing ivImage makes bind throw at once, naming the ID through getResourceName; with only
    // one child, no labelled block is needed.
    ImageView image = ViewBindings.findChildViewById(rootView, R.id.ivImage);
    if (image == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivImage)));
    }
    // Reached only once the ImageView is found; root is the whole view passed in, not one of its
    // children.
    return new ImageBinding((ConstraintLayout) rootView, image);
  }
}
