/*
 * Wraps an inflated alert layout with a ConstraintLayout root, exposing SuperButtons, a
 * LinearLayout, a RelativeLayout and several TextViews as final fields. bind checks twelve child
 * IDs in a fixed order and builds the binding only if every one is found. Otherwise it throws a
 * NullPointerException naming the first missing ID. The constructor receives every looked-up view
 * along with the root, and getRoot returns that root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

public final class AlertDialogBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final SuperButton btnCancel;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final LinearLayout llAlert;

  @NonNull
  public final RelativeLayout rlNum;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvNumSelect;

  @NonNull
  public final TextView tvNumTitle;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvTempSelect;

  public AlertDialogBinding2(@NonNull ConstraintLayout root, @NonNull SuperButton btnCancel,
      @NonNull SuperButton btnOk, @NonNull LinearLayout llAlert, @NonNull RelativeLayout rlNum,
      @NonNull RelativeLayout rlTemp, @NonNull TextView tvContent, @NonNull TextView tvNumSelect,
      @NonNull TextView tvNumTitle, @NonNull TextView tvSelect, @NonNull TextView tvTempSelect,
      @NonNull TextView tvTempTitle, @NonNull TextView tvTitle) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.llAlert = llAlert;
    this.rlNum = rlNum;
    this.tvContent = tvContent;
    this.tvNumSelect = tvNumSelect;
    this.tvNumTitle = tvNumTitle;
    this.tvSelect = tvSelect;
    this.tvTempSelect = tvTempSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AlertDialogBinding2 bind(@NonNull View rootView) {
    // Set just before each break out of the labelled block, so it always holds the ID of the
    // lookup that failed.
    int id;
    missingId: {
      // The result type of each lookup is inferred from the declared local, so a view with this ID
      // that is not a SuperButton fails here with ClassCastException rather than giving null.
      SuperButton btnCancel = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
      if (btnCancel == null) {
        id = R.id.btn_cancel;
        break missingId;
      }
      SuperButton btnOk = ViewBindings.findChildViewById(rootView, R.id.btn_ok);
      if (btnOk == null) {
        id = R.id.btn_ok;
        break missingId;
      }
      LinearLayout llAlert = ViewBindings.findChildViewById(rootView, R.id.ll_alert);
      if (llAlert == null) {
        id = R.id.ll_alert;
        break missingId;
      }
      RelativeLayout rlNum = ViewBindings.findChildViewById(rootView, R.id.rl_num);
      if (rlNum == null) {
        id = R.id.rl_num;
        break missingId;
      }
      // Worked case: if the four earlier IDs resolve but rl_temp does not, id becomes R.id.rl_temp
      // and the seven later lookups never run.
      RelativeLayout rlTemp = ViewBindings.findChildViewById(rootView, R.id.rl_temp);
      if (rlTemp == null) {
        id = R.id.rl_temp;
        break missingId;
      }
      TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tv_content);
      if (tvContent == null) {
        id = R.id.tv_content;
        break missingId;
      }
      TextView tvNumSelect = ViewBindings.findChildViewById(rootView, R.id.tv_num_select);
      if (tvNumSelect == null) {
        id = R.id.tv_num_select;
        break missingId;
      }
      TextView tvNumTitle = ViewBindings.findChildViewById(rootView, R.id.tv_num_title);
      if (tvNumTitle == null) {
        id = R.id.tv_num_title;
        break missingId;
      }
      TextView tvSelect = ViewBindings.findChildViewById(rootView, R.id.tv_select);
      if (tvSelect == null) {
        id = R.id.tv_select;
        break missingId;
      }
      TextView tvTempSelect = ViewBindings.findChildViewById(rootView, R.id.tv_temp_select);
      if (tvTempSelect == null) {
        id = R.id.tv_temp_select;
        break missingId;
      }
      TextView tvTempTitle = ViewBindings.findChildViewById(rootView, R.id.tv_temp_title);
      if (tvTempTitle == null) {
        id = R.id.tv_temp_title;
        break missingId;
      }
      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
      if (tvTitle == null) {
        id = R.id.tv_title;
        break missingId;
      }
      // Reached only after all twelve lookups succeed; the root must be an androidx
      // ConstraintLayout or this cast throws.
      return new AlertDialogBinding2((ConstraintLayout) rootView, btnCancel, btnOk, llAlert, rlNum,
          rlTemp, tvContent, tvNumSelect, tvNumTitle, tvSelect, tvTempSelect, tvTempTitle, tvTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the view; it throws Resources.NotFoundException if the ID does not resolve.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
