/*
 * Binds a list row layout for a message entry: delete and edit icons, send and sign buttons, and
 * title, content and count labels. bind finds the seven required ids under the row's root,
 * checking them in a fixed order. It returns a binding holding all seven, or throws naming the
 * first id that is absent, so a row either binds fully or not at all.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.allen.library.SuperButton;
import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MessageItemBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDel;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final SuperButton sbSend;

  @NonNull
  public final SuperButton sbSign;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvCountContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Keeps the references bind found without re-checking them; the root is stored as its concrete
   * ConstraintLayout type.
   */
  public MessageItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDel,
      @NonNull ImageView ivEdit, @NonNull SuperButton sbSend, @NonNull SuperButton sbSign,
      @NonNull TextView tvContent, @NonNull TextView tvCountContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivDel = ivDel;
    this.ivEdit = ivEdit;
    this.sbSend = sbSend;
    this.sbSign = sbSign;
    this.tvContent = tvContent;
    this.tvCountContent = tvCountContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Order matters only for the error: with iv_del present and iv_edit absent, the loop of
      // checks stops here at the next step and reports iv_edit.
      id = R.id.iv_del;
      ImageView ivDel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.sb_send;
      SuperButton sbSend = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (sbSend == null) {
        break missingId;
      }

      id = R.id.sb_sign;
      SuperButton sbSign = (SuperButton) ViewBindings.findChildViewById(rootView, id);
      if (sbSign == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_count_content;
      TextView tvCountContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCountContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting the root is the last step, so a wrong root type surfaces as ClassCastException
      // rather than as a missing-view error.
      return new MessageItemBinding2((ConstraintLayout) rootView, ivDel, ivEdit, sbSend, sbSign,
          tvContent, tvCountContent, tvTitle);
    }
    // id was last set just before the failed lookup, so the resource name always matches the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
