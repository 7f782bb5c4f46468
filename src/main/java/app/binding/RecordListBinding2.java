/*
 * Binds a list screen that has a confirm button, a record list, a count label and an empty-data
 * label under a LinearLayout root. bind checks the four required ids in order, throws naming the
 * first absent one, and otherwise casts the root and builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The recyclerView field is filled from the id rv, not from an id matching the field name, so
 * layouts must use rv for the list.
 */
public final class RecordListBinding2 implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDataNone;

  public RecordListBinding2(@NonNull LinearLayout rootView, @NonNull SuperButton btnOk,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvCount, @NonNull TextView tvDataNone) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.recyclerView = recyclerView;
    this.tvCount = tvCount;
    this.tvDataNone = tvDataNone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordListBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_ok;
      SuperButton btnOk = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      // Fails here when the layout has a RecyclerView under any id other than rv, and the error
      // then names rv.
      id = R.id.rv;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_data_none;
      TextView tvDataNone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNone == null) {
        break missingId;
      }

      // Casting the root is the last step, so a root that is not a LinearLayout raises
      // ClassCastException only after every lookup succeeded.
      return new RecordListBinding2((LinearLayout) rootView, btnOk, recyclerView, tvCount,
          tvDataNone);
    }
    // Only a break reaches this line, so id is the failed lookup's id. For example, with btn_ok
    // and rv found but tv_count absent, the name reported ends in id/tv_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
