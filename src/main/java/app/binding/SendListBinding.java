/*
 * Binds a list layout with a LinearLayout root, giving typed access to two TextViews named as
 * buttons, a CheckBox, a RecyclerView and three more TextViews. bind resolves eight child IDs in a
 * fixed order and throws on the first missing one with its resource name. Otherwise it passes the
 * found views with the cast root to the constructor. The IDs match SendDeleteListBinding except
 * that btn_change_send takes the place of btn_del.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SendListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnChangeSend;

  /**
   * Declared as TextView, so a Button with ID btn_send also satisfies this binding, whereas
   * SendDeleteListBinding requires a Button for the same ID.
   */
  @NonNull
  public final TextView btnSend;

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
   * Argument order follows the lookup order in bind, so the two must be changed together.
   */
  public SendListBinding(@NonNull LinearLayout root, @NonNull TextView btnChangeSend,
      @NonNull TextView btnSend, @NonNull CheckBox cbAll, @NonNull LinearLayout llBottom,
      @NonNull RecyclerView rv, @NonNull TextView tvCount, @NonNull TextView tvDataNone,
      @NonNull TextView tvTime) {
    this.root = root;
    this.btnChangeSend = btnChangeSend;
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
  public static SendListBinding bind(@NonNull View rootView) {
    // Holds the ID of the first failed lookup; each null check sets it and then breaks, skipping
    // every later search.
    int id;
    missingId: {
      TextView btnChangeSend = ViewBindings.findChildViewById(rootView, R.id.btn_change_send);
      if (btnChangeSend == null) {
        id = R.id.btn_change_send;
        break missingId;
      }
      TextView btnSend = ViewBindings.findChildViewById(rootView, R.id.btn_send);
      if (btnSend == null) {
        id = R.id.btn_send;
        break missingId;
      }
      CheckBox cbAll = ViewBindings.findChildViewById(rootView, R.id.cb_all);
      if (cbAll == null) {
        id = R.id.cb_all;
        break missingId;
      }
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
      // Last lookup: if the seven earlier children exist but tv_time does not, id becomes
      // R.id.tv_time; only when tv_time is also present does control reach the constructor.
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        id = R.id.tv_time;
        break missingId;
      }
      // The cast requires the root to be a LinearLayout; otherwise it throws ClassCastException
      // after all lookups have succeeded.
      return new SendListBinding((LinearLayout) rootView, btnChangeSend, btnSend, cbAll, llBottom,
          rv, tvCount, tvDataNone, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
