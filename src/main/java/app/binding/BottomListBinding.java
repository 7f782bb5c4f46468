/*
 * Binds a list layout with a LinearLayout root, giving typed access to a SuperButton, a
 * RecyclerView and a count TextView. bind resolves five child IDs in order and stops at the first
 * one that is absent, throwing with its resource name. Once all five are found, it builds the
 * binding around the same root view it was given.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

public final class BottomListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCount;

  /**
   * Parameter order follows the lookup order in bind, so adding a view means changing this list
   * and the constructor call at the end of bind together.
   */
  public BottomListBinding(@NonNull LinearLayout root, @NonNull SuperButton btnOk,
      @NonNull LinearLayout llBottom, @NonNull RecyclerView rv, @NonNull TextView tvCount,
      @NonNull TextView tvDataNone) {
    this.root = root;
    this.btnOk = btnOk;
    this.rv = rv;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BottomListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      SuperButton btnOk = ViewBindings.findChildViewById(rootView, R.id.btn_ok);
      if (btnOk == null) {
        id = R.id.btn_ok;
        break missingId;
      }
      // Worked case: with btn_ok present but llBottom absent, id becomes R.id.llBottom, and rv,
      // tv_count and tv_data_none are not searched.
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, R.id.llBottom);
      if (llBottom == null) {
        id = R.id.llBottom;
        break missingId;
      }
      RecyclerView rv = ViewBindings.findChildViewById(rootView, R.id.rv);
      if (rv == null) {
        id = R.id.rv;
        break missingId;
      }
      TextView tvCount = ViewBindings.findChildViewById(rootView, R.id.tv_count);
      if (tvCount == null) {
        id = R.id.tv_count;
        break missingId;
      }
      TextView tvDataNone = ViewBindings.findChildViewById(rootView, R.id.tv_data_none);
      if (tvDataNone == null) {
        id = R.id.tv_data_none;
        break missingId;
      }
      // Reached only when all five children exist; a root other than a LinearLayout fails this
      // cast.
      return new BottomListBinding((LinearLayout) rootView, btnOk, llBottom, rv, tvCount,
          tvDataNone);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
