/*
 * Binds a phone-number entry form: a phone input, a checkbox, confirm and cancel buttons, logo and
 * phone icons, three row layouts and several labels. bind locates all fifteen required ids under
 * the given root in a fixed order. It stops at the first one absent and throws with its resource
 * name, and only when every lookup succeeds does it cast the root and construct the binding.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhoneInputBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SuperButton btnCancel;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final CheckBox cbNum;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivPhone;

  @NonNull
  public final LinearLayout llBillcode;

  @NonNull
  public final LinearLayout llNum;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final TextView tvBillcode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPhoneScan;

  /**
   * Receives views that bind has already resolved and stores them as public final fields, so the
   * references stay fixed for the binding's lifetime.
   */
  public PhoneInputBinding2(@NonNull ConstraintLayout rootView, @NonNull SuperButton btnCancel,
      @NonNull SuperButton btnOk, @NonNull CheckBox cbNum, @NonNull EditText etPhone,
      @NonNull FrameLayout flMsgPhoneNum, @NonNull ImageView ivLogo, @NonNull ImageView ivPhone,
      @NonNull LinearLayout llBillcode, @NonNull LinearLayout llNum, @NonNull LinearLayout llPhone,
      @NonNull TextView tvBillcode, @NonNull TextView tvName, @NonNull TextView tvPhoneScan,
      @NonNull TextView tvTitle, @NonNull TextView tvTitlePhone) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.cbNum = cbNum;
    this.etPhone = etPhone;
    this.ivLogo = ivLogo;
    this.ivPhone = ivPhone;
    this.llBillcode = llBillcode;
    this.llNum = llNum;
    this.llPhone = llPhone;
    this.tvBillcode = tvBillcode;
    this.tvName = tvName;
    this.tvPhoneScan = tvPhoneScan;
  }

  /**
   * Returns the same ConstraintLayout passed in at construction, typed concretely so no cast is
   * needed by callers.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneInputBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // The checks run from btn_cancel to tv_title_phone; if, say, both cb_num and tv_name are
      // missing, only cb_num is reported, because it comes first.
      id = R.id.btn_cancel;
      SuperButton btnCancel = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      SuperButton btnOk = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cb_num;
      CheckBox cbNum = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbNum == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      // A FrameLayout is required here even though the form's other inputs sit in LinearLayout
      // rows; if this id is missing, binding fails with its name.
      id = R.id.fl_msg_phone_num;
      FrameLayout flMsgPhoneNum = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flMsgPhoneNum == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_phone;
      ImageView ivPhone = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPhone == null) {
        break missingId;
      }

      id = R.id.ll_billcode;
      LinearLayout llBillcode = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBillcode == null) {
        break missingId;
      }

      id = R.id.ll_num;
      LinearLayout llNum = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llNum == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.tv_billcode;
      TextView tvBillcode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBillcode == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_phone_scan;
      TextView tvPhoneScan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneScan == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_phone;
      TextView tvTitlePhone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePhone == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a ConstraintLayout throws
      // ClassCastException after all fifteen lookups succeed.
      return new PhoneInputBinding2((ConstraintLayout) rootView, btnCancel, btnOk, cbNum, etPhone,
          flMsgPhoneNum, ivLogo, ivPhone, llBillcode, llNum, llPhone, tvBillcode, tvName,
          tvPhoneScan, tvTitle, tvTitlePhone);
    }
    // Only a break reaches this point, so id names the failing lookup; getResourceName gives text
    // of the form package:id/et_phone when et_phone was the one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
