/*
 * Binds a form layout whose root is a LinearLayout and exposes eighteen of its child views: nine
 * text views, four layouts, an edit field, an icon, a save button and two plain views. bind checks
 * twenty-one IDs one after another, storing each in id before the lookup. The first ID that is not
 * found ends the search and is named in a NullPointerException. Three required views, the image
 * frame, the image layout and vImage, are checked but not kept, so removing them from the layout
 * breaks binding even though this class gives no access to them.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class PublishFormBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView account;

  public final TextView choose;

  public final TextView close;

  public final TextView code;

  public final TextView count;

  public final TextView desc;

  public final LinearLayout descLayout;

  public final View descView;

  public final AppCompatEditText edit;

  public final LinearLayout editLayout;

  public final ImageView icon;

  public final LinearLayout itemLayout;

  public final TextView image;

  public final TextView imageDesc;

  public final Button save;

  public final TextView type;

  public final LinearLayout typeLayout;

  public final View v_dian;

  // imageFl, imageLayout and v_image are only checked for presence, not kept
  public PublishFormBinding(LinearLayout rootView, AppCompatEditText edit, FrameLayout imageFl,
      ImageView icon, LinearLayout descLayout, LinearLayout editLayout, LinearLayout imageLayout,
      LinearLayout itemLayout, LinearLayout typeLayout, TextView account, TextView choose,
      TextView close, TextView code, TextView count, TextView desc, TextView image,
      TextView imageDesc, Button save, TextView type, View descView, View v_dian, View v_image) {
    // Twenty-two parameters, nine of them TextViews, are matched purely by position against the
    // call in bind. The compiler cannot catch two arguments of the same type being swapped, so
    // edit both lists together.
    this.rootView = rootView;
    this.edit = edit;
    this.icon = icon;
    this.descLayout = descLayout;
    this.editLayout = editLayout;
    this.itemLayout = itemLayout;
    this.typeLayout = typeLayout;
    this.account = account;
    this.choose = choose;
    this.close = close;
    this.code = code;
    this.count = count;
    this.desc = desc;
    this.image = image;
    this.imageDesc = imageDesc;
    this.save = save;
    this.type = type;
    this.descView = descView;
    this.v_dian = v_dian;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PublishFormBinding bind(View rootView) {
    int id;
    // Every exit from this block other than the return below is a break, so the code after the
    // block runs only when a lookup came back null.
    missingId: {
      id = R.id.edEdit;
      // findChildViewById is generic and the declared type of each local decides the cast, so a
      // found view of the wrong class fails with ClassCastException at the assignment instead of
      // the missing-view message.
      AppCompatEditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.flImage;
      FrameLayout imageFl = ViewBindings.findChildViewById(rootView, id);
      if (imageFl == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.llDesc;
      LinearLayout descLayout = ViewBindings.findChildViewById(rootView, id);
      if (descLayout == null) {
        break missingId;
      }

      id = R.id.llEdit;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.llImage;
      LinearLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.llItem;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.llType;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.tvChoose;
      TextView choose = ViewBindings.findChildViewById(rootView, id);
      if (choose == null) {
        break missingId;
      }

      id = R.id.tvClose;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.tvImage;
      TextView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tvImageDes;
      TextView imageDesc = ViewBindings.findChildViewById(rootView, id);
      if (imageDesc == null) {
        break missingId;
      }

      // The view with ID tvSave is taken as a Button, so the layout must declare a Button, or a
      // subclass of it, under that ID.
      id = R.id.tvSave;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.vDesc;
      View descView = ViewBindings.findChildViewById(rootView, id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.vDian;
      View v_dian = ViewBindings.findChildViewById(rootView, id);
      if (v_dian == null) {
        break missingId;
      }

      // vImage is the last check; if only it is absent, all twenty earlier lookups succeed and id
      // still equals R.id.vImage when the block is left.
      id = R.id.vImage;
      View v_image = ViewBindings.findChildViewById(rootView, id);
      if (v_image == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all checks pass, so a wrong root type shows up as
      // ClassCastException rather than as the missing-view message.
      return new PublishFormBinding((LinearLayout) rootView, edit, imageFl, icon, descLayout,
          editLayout, imageLayout, itemLayout, typeLayout, account, choose, close, code, count,
          desc, image, imageDesc, save, type, descView, v_dian, v_image);
    }
    // getResourceName returns package:type/entry, so the message ends in id/ followed by the
    // entry, for example id/tvCount when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
