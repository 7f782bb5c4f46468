/*
 * Binds a home header layout rooted in a ConstraintLayout, exposing the account status, user code
 * and user name TextViews and the user LinearLayout. bind requires eight children, among them an
 * avatar ImageView and three FrameLayout containers, and checks them in a fixed order. The first
 * absent ID is reported in a NullPointerException. When all eight are found, they are passed to
 * the constructor together with the cast root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class HomeHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final TextView userCode;

  @NonNull
  public final TextView userName;

  @NonNull
  public final LinearLayout userLayout;

  /**
   * Parameter order matches the lookup order in bind, so inserting a view means changing both this
   * list and the constructor call at the end of bind.
   */
  public HomeHeaderBinding(@NonNull ConstraintLayout root, @NonNull TextView accountStatus,
      @NonNull ImageView avatar, @NonNull TextView userCode, @NonNull TextView userName,
      @NonNull FrameLayout bannerContainer, @NonNull FrameLayout itemContainer,
      @NonNull FrameLayout pendingContainer, @NonNull LinearLayout userLayout) {
    this.root = root;
    this.accountStatus = accountStatus;
    this.userCode = userCode;
    this.userName = userName;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeHeaderBinding bind(@NonNull View rootView) {
    // Assigned only just before a break, so it names exactly the lookup that returned null.
    int id;
    missingId: {
      // Layout IDs differ from the variable names here: accountStatus comes from
      // R.id.homeAccountStatus and userLayout from R.id.vHomeUser.
      TextView accountStatus = ViewBindings.findChildViewById(rootView, R.id.homeAccountStatus);
      if (accountStatus == null) {
        id = R.id.homeAccountStatus;
        break missingId;
      }
      ImageView avatar = ViewBindings.findChildViewById(rootView, R.id.homeAvatarIv);
      if (avatar == null) {
        id = R.id.homeAvatarIv;
        break missingId;
      }
      TextView userCode = ViewBindings.findChildViewById(rootView, R.id.homeUserCodeTv);
      if (userCode == null) {
        id = R.id.homeUserCodeTv;
        break missingId;
      }
      TextView userName = ViewBindings.findChildViewById(rootView, R.id.homeUserNameTv);
      if (userName == null) {
        id = R.id.homeUserNameTv;
        break missingId;
      }
      // Worked case: if the four earlier views exist but vHomeBannerContainer does not, id becomes
      // R.id.vHomeBannerContainer and the item container, pending container and vHomeUser lookups
      // are skipped.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, R.id.vHomeBannerContainer);
      if (bannerContainer == null) {
        id = R.id.vHomeBannerContainer;
        break missingId;
      }
      FrameLayout itemContainer = ViewBindings.findChildViewById(rootView, R.id.vHomeItemContainer);
      if (itemContainer == null) {
        id = R.id.vHomeItemContainer;
        break missingId;
      }
      FrameLayout pendingContainer = ViewBindings.findChildViewById(rootView, R.id.vHomePendingContainer);
      if (pendingContainer == null) {
        id = R.id.vHomePendingContainer;
        break missingId;
      }
      LinearLayout userLayout = ViewBindings.findChildViewById(rootView, R.id.vHomeUser);
      if (userLayout == null) {
        id = R.id.vHomeUser;
        break missingId;
      }
      // Reached only when all eight children exist; a root that is not an androidx
      // ConstraintLayout fails this cast.
      return new HomeHeaderBinding((ConstraintLayout) rootView, accountStatus, avatar, userCode,
          userName, bannerContainer, itemContainer, pendingContainer, userLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
