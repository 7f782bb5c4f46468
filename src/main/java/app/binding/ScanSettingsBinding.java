/*
 * Binds a scrolling settings page made of option labels, including paired on and off entries for
 * sound and vibration, grouped in three LinearLayout sections. bind searches the given root for
 * all seventeen required ids in alphabetical order. It stops at the first one absent and throws
 * with its resource name, and only when every one is found does it cast the root to ScrollView and
 * build the binding with all views stored as fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gp.android.prirobex.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every option, including the on and off pairs, is a TextView rather than a switch or checkbox, so
 * any on or off state must be shown and tracked outside this binding.
 */
public final class ScanSettingsBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView aeMode;

  @NonNull
  public final TextView autoScan;

  @NonNull
  public final TextView btMode;

  @NonNull
  public final TextView clear;

  @NonNull
  public final TextView fastScan;

  @NonNull
  public final LinearLayout llOther;

  @NonNull
  public final LinearLayout llScan;

  @NonNull
  public final LinearLayout llStorage;

  @NonNull
  public final TextView manualScan;

  @NonNull
  public final TextView reset;

  @NonNull
  public final TextView soundOff;

  @NonNull
  public final TextView soundOn;

  @NonNull
  public final TextView suffix;

  @NonNull
  public final TextView totalNum;

  @NonNull
  public final TextView upload;

  @NonNull
  public final TextView vibOff;

  @NonNull
  public final TextView vibOn;

  /**
   * Keeps each located view as a public final field; nothing here links a pair such as soundOn and
   * soundOff, so keeping them consistent is left to the caller.
   */
  public ScanSettingsBinding(@NonNull ScrollView rootView, @NonNull TextView aeMode,
      @NonNull TextView autoScan, @NonNull TextView btMode, @NonNull TextView clear,
      @NonNull TextView fastScan, @NonNull LinearLayout llOther, @NonNull LinearLayout llScan,
      @NonNull LinearLayout llStorage, @NonNull TextView manualScan, @NonNull TextView reset,
      @NonNull TextView soundOff, @NonNull TextView soundOn, @NonNull TextView suffix,
      @NonNull TextView totalNum, @NonNull TextView upload, @NonNull TextView vibOff,
      @NonNull TextView vibOn) {
    // The root is kept as ScrollView, so callers can scroll it or read its position without a
    // cast.
    this.rootView = rootView;
    this.aeMode = aeMode;
    this.autoScan = autoScan;
    this.btMode = btMode;
    this.clear = clear;
    this.fastScan = fastScan;
    this.llOther = llOther;
    this.llScan = llScan;
    this.llStorage = llStorage;
    this.manualScan = manualScan;
    this.reset = reset;
    this.soundOff = soundOff;
    this.soundOn = soundOn;
    this.suffix = suffix;
    this.totalNum = totalNum;
    this.upload = upload;
    this.vibOff = vibOff;
    this.vibOn = vibOn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // With seventeen lookups in sequence, a layout missing several ids reports only the first in
      // this order; fixing it may expose the next missing id on the following run.
      id = R.id.ae_mode;
      TextView aeMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (aeMode == null) {
        break missingId;
      }

      id = R.id.auto_scan;
      TextView autoScan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autoScan == null) {
        break missingId;
      }

      id = R.id.bt_mode;
      TextView btMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btMode == null) {
        break missingId;
      }

      id = R.id.clear;
      TextView clear = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.fast_scan;
      TextView fastScan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fastScan == null) {
        break missingId;
      }

      // The three section containers are checked in the middle of the option lookups because the
      // order is by id name, not by position in the layout.
      id = R.id.ll_other;
      LinearLayout llOther = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llOther == null) {
        break missingId;
      }

      id = R.id.ll_scan;
      LinearLayout llScan = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llScan == null) {
        break missingId;
      }

      id = R.id.ll_storage;
      LinearLayout llStorage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llStorage == null) {
        break missingId;
      }

      id = R.id.manual_scan;
      TextView manualScan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manualScan == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.sound_off;
      TextView soundOff = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (soundOff == null) {
        break missingId;
      }

      id = R.id.sound_on;
      TextView soundOn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (soundOn == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      id = R.id.total_num;
      TextView totalNum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalNum == null) {
        break missingId;
      }

      id = R.id.upload;
      TextView upload = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      id = R.id.vib_off;
      TextView vibOff = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vibOff == null) {
        break missingId;
      }

      id = R.id.vib_on;
      TextView vibOn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vibOn == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that is not a ScrollView fails with
      // ClassCastException rather than with a missing-view message.
      return new ScanSettingsBinding((ScrollView) rootView, aeMode, autoScan, btMode, clear,
          fastScan, llOther, llScan, llStorage, manualScan, reset, soundOff, soundOn, suffix,
          totalNum, upload, vibOff, vibOn);
    }
    // id holds the last id assigned before the break. For example, if everything up to reset is
    // found but sound_off is absent, the message names sound_off.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
