/*
 * Binds a LinearLayout-rooted layout that contains a RecyclerView, a ProgressBar, a nested
 * LinearLayout and a TextView. bind requires all four children under the root, checked in the
 * order bottomView, progressBar, recyclerView, tvText. It throws a NullPointerException naming the
 * first absent one, and otherwise returns a holder whose fields point at the found views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class ListLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  public ListLoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Example: if recyclerView and tvText are both missing, the first two checks pass and id
    // becomes R.id.recyclerView, so the break reports that ID only.
    missingId: {
      id = R.id.bottomView;
      LinearLayout bottomView = ViewBindings.findChildViewById(rootView, R.id.bottomView);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, R.id.tvText);
      if (tvText == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only here, after all four children are found.
      return new ListLoadingBinding((LinearLayout) rootView, bottomView, progressBar, recyclerView,
          tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
