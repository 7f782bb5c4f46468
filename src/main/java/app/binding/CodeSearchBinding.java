/*
 * Binds a layout rooted at a RelativeLayout that holds an EditText, a RecyclerView, a button, an
 * ImageView and several containers and labels. bind requires ten children, searched in a fixed
 * order under the root. It builds the holder only when every search finds a view, and the first
 * failure becomes a NullPointerException naming that resource. getRoot returns the bound root.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

public final class CodeSearchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SuperButton btnOk;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final LinearLayout llNo;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCodeTemp;

  @NonNull
  public final TextView tvTempSelect;

  public CodeSearchBinding(@NonNull RelativeLayout rootView, @NonNull SuperButton btnOk,
      @NonNull EditText etSearch, @NonNull FrameLayout fl, @NonNull ImageView ivScan,
      @NonNull LinearLayout llNo, @NonNull LinearLayout llPhone,
      @NonNull RelativeLayout rlBase, @NonNull RecyclerView rv, @NonNull TextView tvCodeTemp,
      @NonNull TextView tvTempSelect) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.etSearch = etSearch;
    this.ivScan = ivScan;
    this.llNo = llNo;
    this.rv = rv;
    this.tvCodeTemp = tvCodeTemp;
    this.tvTempSelect = tvTempSelect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CodeSearchBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives one exit for all ten checks: a break skips the return and reaches
    // the throw with id set to the ID just searched.
    missingId: {
      id = R.id.btn_ok;
      // btn_ok is the same ID that AlertDialogBinding uses. Each bind searches only under its own
      // root, so reusing the ID across layouts does not mix their views.
      SuperButton btnOk = ViewBindings.findChildViewById(rootView, R.id.btn_ok);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, R.id.et_search);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fl;
      FrameLayout fl = ViewBindings.findChildViewById(rootView, R.id.fl);
      if (fl == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, R.id.iv_scan);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.ll_no;
      LinearLayout llNo = ViewBindings.findChildViewById(rootView, R.id.ll_no);
      if (llNo == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = ViewBindings.findChildViewById(rootView, R.id.ll_phone);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.rl_base;
      RelativeLayout rlBase = ViewBindings.findChildViewById(rootView, R.id.rl_base);
      if (rlBase == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, R.id.rv);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_code_temp;
      TextView tvCodeTemp = ViewBindings.findChildViewById(rootView, R.id.tv_code_temp);
      if (tvCodeTemp == null) {
        break missingId;
      }

      id = R.id.tv_temp_select;
      TextView tvTempSelect = ViewBindings.findChildViewById(rootView, R.id.tv_temp_select);
      if (tvTempSelect == null) {
        break missingId;
      }

      // The RelativeLayout cast on rootView happens only after all ten searches pass. If the root
      // is another type, ClassCastException is thrown at this point.
      return new CodeSearchBinding((RelativeLayout) rootView, btnOk, etSearch, fl, ivScan, llNo,
          llPhone, rlBase, rv, tvCodeTemp, tvTempSelect);
    }
    // Example: if et_search and rv are both missing, the break occurs at et_search, so the message
    // names only that resource and rv goes unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
