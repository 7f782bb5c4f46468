/*
 * Binds a list screen with a LinearLayout root, giving typed access to btnDel, a Button, a
 * CheckBox, a RecyclerView and several TextViews. bind looks up eight children by ID in a fixed
 * order and builds the binding only when every one is found. Otherwise it throws a
 * NullPointerException naming the first missing ID. getRoot returns the view that was passed to
 * bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SendDeleteListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Typed as TextView, not Button, so any TextView subclass with ID btn_del satisfies bind, Button
   * included.
   */
  @NonNull
  public final TextView btnDel;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final CheckBox cbAll;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDataNone;

  @NonNull
  public final TextView tvTime;

  /**
   * Parameter order mirrors the lookup order in bind; adding a view means changing this list and
   * the final constructor call together.
   */
  public SendDeleteListBinding(@NonNull LinearLayout root, @NonNull TextView btnDel,
      @NonNull Button btnSend, @NonNull CheckBox cbAll, @NonNull LinearLayout llBottom,
      @NonNull RecyclerView rv, @NonNull TextView tvCount, @NonNull TextView tvDataNone,
      @NonNull TextView tvTime) {
    this.root = root;
    this.btnDel = btnDel;
    this.btnSend = btnSend;
    this.cbAll = cbAll;
    this.rv = rv;
    this.tvCount = tvCount;
    this.tvDataNone = tvDataNone;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SendDeleteListBinding bind(@NonNull View rootView) {
    // Always set right before a break, so the throw names the first ID that findChildViewById
    // could not resolve.
    int id;
    missingId: {
      TextView btnDel = ViewBindings.findChildViewById(rootView, R.id.btn_del);
      if (btnDel == null) {
        id = R.id.btn_del;
        break missingId;
      }
      Button btnSend = ViewBindings.findChildViewById(rootView, R.id.btn_send);
      if (btnSend == null) {
        id = R.id.btn_send;
        break missingId;
      }
      CheckBox cbAll = ViewBindings.findChildViewById(rootView, R.id.cb_all);
      if (cbAll == null) {
        id = R.id.cb_all;
        break missingId;
      }
      // Worked case: if btn_del, btn_send and cb_all are all found but llBottom is not, id becomes
      // R.id.llBottom and rv, tv_count, tv_data_none and tv_time are never searched.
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
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        id = R.id.tv_time;
        break missingId;
      }
      // Reached only after all eight lookups succeed; a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new SendDeleteListBinding((LinearLayout) rootView, btnDel, btnSend, cbAll, llBottom,
          rv, tvCount, tvDataNone, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
