/*
 * Binds a layout whose root view is itself a CameraView, exposing the preview, a scan line widget,
 * a text-input widget and the surrounding containers and labels as final fields. bind first casts
 * the root, then resolves eleven required children in a fixed order. It either builds the holder
 * or throws a NullPointerException naming the first ID it could not find. Because the root and the
 * preview are one object, rootView and cameraPreview refer to the same view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvoro.android.zview.camera.CameraView;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.widget.ScanLine;
import com.gp.android.prirobex.view.widget.TextInputView;

public final class CaptureBinding implements ViewBinding {
  /**
   * Same instance as cameraPreview, because bind passes the one cast root for both arguments.
   */
  @NonNull
  public final CameraView rootView;

  @NonNull
  public final CameraView cameraPreview;

  @NonNull
  public final ScanLine captureLine;

  @NonNull
  public final TextView tvSmsLabel;

  @NonNull
  public final TextView vCamera;

  @NonNull
  public final FrameLayout vContainer;

  @NonNull
  public final TextView vInput;

  @NonNull
  public final FrameLayout vInputContainer;

  @NonNull
  public final TextInputView vInputView;

  @NonNull
  public final TextView vSwitch;

  public CaptureBinding(@NonNull CameraView rootView, @NonNull CameraView cameraPreview,
      @NonNull ScanLine captureLine, @NonNull TextView tvSmsLabel, @NonNull FrameLayout vBottom,
      @NonNull TextView vCamera, @NonNull FrameLayout vContainer, @NonNull View vDivider,
      @NonNull TextView vInput, @NonNull FrameLayout vInputContainer,
      @NonNull TextInputView vInputView, @NonNull LinearLayout vScanType, @NonNull TextView vSwitch) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.captureLine = captureLine;
    this.tvSmsLabel = tvSmsLabel;
    this.vCamera = vCamera;
    this.vContainer = vContainer;
    this.vInput = vInput;
    this.vInputContainer = vInputContainer;
    this.vInputView = vInputView;
    this.vSwitch = vSwitch;
  }

  @Override
  @NonNull
  public CameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a CameraView throws
    // ClassCastException at once, unlike the missing-child error that comes later.
    CameraView cameraPreview = (CameraView) rootView;

    int id;
    // Each step stores the ID it is about to search for, then breaks out on null, so the first
    // missing ID wins. Example: if vDivider and vSwitch are both missing, id stops at
    // R.id.vDivider.
    missingId: {
      id = R.id.captureLine;
      ScanLine captureLine = ViewBindings.findChildViewById(rootView, R.id.captureLine);
      if (captureLine == null) {
        break missingId;
      }

      id = R.id.tvSmsLabel;
      TextView tvSmsLabel = ViewBindings.findChildViewById(rootView, R.id.tvSmsLabel);
      if (tvSmsLabel == null) {
        break missingId;
      }

      id = R.id.vBottom;
      FrameLayout vBottom = ViewBindings.findChildViewById(rootView, R.id.vBottom);
      if (vBottom == null) {
        break missingId;
      }

      id = R.id.vCamera;
      TextView vCamera = ViewBindings.findChildViewById(rootView, R.id.vCamera);
      if (vCamera == null) {
        break missingId;
      }

      id = R.id.vContainer;
      FrameLayout vContainer = ViewBindings.findChildViewById(rootView, R.id.vContainer);
      if (vContainer == null) {
        break missingId;
      }

      id = R.id.vDivider;
      // Looked up as a plain View, so a view of any type with this ID passes the check.
      View vDivider = ViewBindings.findChildViewById(rootView, R.id.vDivider);
      if (vDivider == null) {
        break missingId;
      }

      id = R.id.vInput;
      TextView vInput = ViewBindings.findChildViewById(rootView, R.id.vInput);
      if (vInput == null) {
        break missingId;
      }

      id = R.id.vInputContainer;
      FrameLayout vInputContainer = ViewBindings.findChildViewById(rootView, R.id.vInputContainer);
      if (vInputContainer == null) {
        break missingId;
      }

      id = R.id.vInputView;
      TextInputView vInputView = ViewBindings.findChildViewById(rootView, R.id.vInputView);
      if (vInputView == null) {
        break missingId;
      }

      id = R.id.vScanType;
      LinearLayout vScanType = ViewBindings.findChildViewById(rootView, R.id.vScanType);
      if (vScanType == null) {
        break missingId;
      }

      id = R.id.vSwitch;
      TextView vSwitch = ViewBindings.findChildViewById(rootView, R.id.vSwitch);
      if (vSwitch == null) {
        break missingId;
      }

      return new CaptureBinding(cameraPreview, cameraPreview, captureLine, tvSmsLabel, vBottom,
          vCamera, vContainer, vDivider, vInput, vInputContainer, vInputView, vScanType, vSwitch);
    }
    // getResourceName expands the int ID into a readable package:type/name string for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
