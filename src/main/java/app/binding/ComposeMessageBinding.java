/*
 * Gives typed access to a message form's views: title, message and remark inputs, a confirm
 * button, two further buttons and several labels. bind looks up all twelve required ids under a
 * given root in a fixed order. It stops at the first one that is absent and throws with that id's
 * resource name, and it builds the binding only when every lookup succeeds.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeMessageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final EditText etMsg;

  @NonNull
  public final EditText etRemark;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final SuperButton sbCode;

  @NonNull
  public final SuperButton sbPhone;

  @NonNull
  public final TextView tvAlert;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvMsgSign;

  /**
   * Stores references that bind has already located and checked; it does no checking of its own,
   * so direct callers must supply the non-null views that the annotations promise.
   */
  public ComposeMessageBinding(@NonNull ConstraintLayout rootView, @NonNull SuperButton btnOk,
      @NonNull EditText etMsg, @NonNull EditText etRemark, @NonNull EditText etTitle,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout llMsgSign,
      @NonNull SuperButton sbCode, @NonNull SuperButton sbPhone, @NonNull TextView tvAlert,
      @NonNull TextView tvCount, @NonNull TextView tvMsgSign, @NonNull TextView tvSelect) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.etMsg = etMsg;
    this.etRemark = etRemark;
    this.etTitle = etTitle;
    this.sbCode = sbCode;
    this.sbPhone = sbPhone;
    this.tvAlert = tvAlert;
    this.tvCount = tvCount;
    this.tvMsgSign = tvMsgSign;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the concrete root
   * type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent the exception names the earliest
      // one in this sequence, which is btn_ok if all are missing.
      id = R.id.btn_ok;
      SuperButton btnOk = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.et_msg;
      EditText etMsg = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etMsg == null) {
        break missingId;
      }

      id = R.id.et_remark;
      EditText etRemark = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.ll_msg_sign;
      LinearLayout llMsgSign = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llMsgSign == null) {
        break missingId;
      }

      id = R.id.sb_code;
      SuperButton sbCode = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (sbCode == null) {
        break missingId;
      }

      id = R.id.sb_phone;
      SuperButton sbPhone = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (sbPhone == null) {
        break missingId;
      }

      id = R.id.tv_alert;
      TextView tvAlert = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAlert == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_msg_sign;
      TextView tvMsgSign = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMsgSign == null) {
        break missingId;
      }

      id = R.id.tv_select;
      TextView tvSelect = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout fails
      // with ClassCastException only after all twelve lookups have passed.
      return new ComposeMessageBinding((ConstraintLayout) rootView, btnOk, etMsg, etRemark,
          etTitle, linearLayout, llMsgSign, sbCode, sbPhone, tvAlert, tvCount, tvMsgSign,
          tvSelect);
    }
    // Reached only through a break, so id still holds the absent view's id. For example, if btn_ok
    // is found but et_msg is not, getResourceName yields text of the form package:id/et_msg.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so handlers written for inflation or
    // cast errors will not catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
