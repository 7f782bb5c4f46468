/*
 * Binds a settings screen, rooted at a ScrollView, to eight TextViews. Some show values such as
 * charge, connection state, device address and version; others are setting entries. bind looks up
 * the eight ids in a fixed order and throws at the first absent one. Only after all succeed does
 * it cast the root and call the constructor, and getRoot returns that root.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SettingsBinding implements ViewBinding {
    /**
     * The screen root as passed to bind. bind casts it, so the layout root must be a ScrollView or
     * ClassCastException follows the successful lookups.
     */
    public final ScrollView rootLayout;

    public final TextView chargeValue;

    public final TextView connectionState;

    public final TextView deviceAddress;

    public final TextView allSetting;

    public final TextView otherSetting;

    public final TextView scanSetting;

    public final TextView storageSetting;

    public final TextView versionValue;

    public SettingsBinding(ScrollView rootView, TextView chargeValue,
            TextView connectionState, TextView deviceAddress, TextView allSetting,
            TextView otherSetting, TextView scanSetting, TextView storageSetting,
            TextView versionValue) {
        this.rootLayout = rootView;
        this.chargeValue = chargeValue;
        this.connectionState = connectionState;
        this.deviceAddress = deviceAddress;
        this.allSetting = allSetting;
        this.otherSetting = otherSetting;
        this.scanSetting = scanSetting;
        this.storageSetting = storageSetting;
        this.versionValue = versionValue;
    }

    @Override
    public ScrollView getRoot() {
        return rootLayout;
    }

    public static SettingsBinding bind(View rootView) {
        int id;
        // The ids mix snake_case names (charge_value, version_value) and tv-prefixed names, and
        // each is matched exactly. On a break, id still holds the one that failed. For example, a
        // layout with the first three value ids but no tvAllSetting reports tvAllSetting.
        missingId:
        {
            id = R.id.charge_value;
            TextView chargeValue = ViewBindings.findChildViewById(rootView, id);
            if (chargeValue == null) {
                break missingId;
            }

            id = R.id.connection_state;
            TextView connectionState = ViewBindings.findChildViewById(rootView, id);
            if (connectionState == null) {
                break missingId;
            }

            id = R.id.device_address;
            TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
            if (deviceAddress == null) {
                break missingId;
            }

            id = R.id.tvAllSetting;
            TextView allSetting = ViewBindings.findChildViewById(rootView, id);
            if (allSetting == null) {
                break missingId;
            }

            id = R.id.tvOtherSetting;
            TextView otherSetting = ViewBindings.findChildViewById(rootView, id);
            if (otherSetting == null) {
                break missingId;
            }

            id = R.id.tvScanSetting;
            TextView scanSetting = ViewBindings.findChildViewById(rootView, id);
            if (scanSetting == null) {
                break missingId;
            }

            id = R.id.tvStorageSetting;
            TextView storageSetting = ViewBindings.findChildViewById(rootView, id);
            if (storageSetting == null) {
                break missingId;
            }

            id = R.id.version_value;
            TextView versionValue = ViewBindings.findChildViewById(rootView, id);
            if (versionValue == null) {
                break missingId;
            }

            // All eight children are TextViews, so the compiler cannot catch a reordered argument.
            // The order must match the constructor parameters, or a value would appear in the
            // wrong field.
            return new SettingsBinding((ScrollView) rootView, chargeValue, connectionState,
                    deviceAddress, allSetting, otherSetting,
                    scanSetting, storageSetting, versionValue);
        }
        // Resolves the failing id to its package:type/entry name so the exception message
        // identifies the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
