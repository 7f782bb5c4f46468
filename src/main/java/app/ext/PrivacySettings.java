/*
 * Holds the device-level showPrivacy flag, true unless stored JSON sets it; save() hands it to
 * AppManager's saveDeviceInfo rather than saveUserInfo.
 */
package app.ext;

import com.gp.android.prirobex.core.AppManager;

import com.google.gson.annotations.SerializedName;

public final class PrivacySettings {
    @SerializedName(value = "showPrivacy")
    private boolean showPrivacy = true;

    public final void save() {
        AppManager.Companion.getInstance().saveDeviceInfo(this);
    }

    public final boolean getShowPrivacy() {
        return this.showPrivacy;
    }

    public final void setShowPrivacy(boolean showPrivacy) {
        this.showPrivacy = showPrivacy;
    }
}
