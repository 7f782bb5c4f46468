/*
 * Binds a small LinearLayout-rooted layout with two TextViews, tv_count_money and tv_time, exposed
 * as final fields. bind looks both up under the root and throws a NullPointerException naming the
 * first one it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class CountMoneyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvCountMoney;

  @NonNull
  public final TextView tvTime;

  public CountMoneyBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCountMoney,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvCountMoney = tvCountMoney;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountMoneyBinding bind(@NonNull View rootView) {
    int id;
    // A break from either check skips the return. id is set before each search, so the error path
    // reports the right resource.
    missingId: {
      id = R.id.tv_count_money;
      TextView tvCountMoney = ViewBindings.findChildViewById(rootView, R.id.tv_count_money);
      if (tvCountMoney == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      // The LinearLayout cast runs after both lookups, so a wrong root type fails here with
      // ClassCastException.
      return new CountMoneyBinding((LinearLayout) rootView, tvCountMoney, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
