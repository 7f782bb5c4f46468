/*
 * Wraps the bottom sheet container layout so callers can reach its root and its bottom sheet frame
 * through typed fields instead of repeated lookups. inflate builds the view tree and hands its
 * root to bind. bind checks the required children in order and either returns a binding or throws,
 * naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BottomSheetContainerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomSheet;

  public BottomSheetContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottomSheet, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout coordinator) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches the view itself, and attaching happens on the
    // next lines only when asked. This keeps root the layout's own top view rather than the
    // parent, so bind searches the right tree.
    View root = inflater.inflate(R.layout.bottom_sheet_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_sheet;
      // The lookup searches below rootView, so a view with this id elsewhere in the window is not
      // found here.
      FrameLayout bottomSheet = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      // The root itself serves as the container and is cast, not looked up, so a layout whose top
      // view is not a FrameLayout fails here with ClassCastException.
      FrameLayout container = (FrameLayout) rootView;
      id = R.id.coordinator;
      CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      return new BottomSheetContainerBinding(container, bottomSheet, container, coordinator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
