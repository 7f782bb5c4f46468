/*
 * Binds a LinearLayout-rooted layout with a RecyclerView and three TextViews (tv_count,
 * tv_data_none and tv_time), each exposed as a final field. bind resolves the four IDs in order
 * under the root. It either returns the holder or throws a NullPointerException naming the first
 * missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class RecordListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDataNone;

  @NonNull
  public final TextView tvTime;

  public RecordListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rv,
      @NonNull TextView tvCount, @NonNull TextView tvDataNone, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.rv = rv;
    this.tvCount = tvCount;
    this.tvDataNone = tvDataNone;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordListBinding bind(@NonNull View rootView) {
    int id;
    // The rv and tv_time IDs also appear in other bindings here. Lookups are confined to this
    // root, so the overlap does not mix views across layouts.
    missingId: {
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, R.id.rv);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, R.id.tv_count);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_data_none;
      TextView tvDataNone = ViewBindings.findChildViewById(rootView, R.id.tv_data_none);
      if (tvDataNone == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      return new RecordListBinding((LinearLayout) rootView, rv, tvCount, tvDataNone, tvTime);
    }
    // getResourceName converts the failing int ID to its package:type/name text. Each call reports
    // only one ID, however many are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
