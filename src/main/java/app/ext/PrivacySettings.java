package app.ext;

import com.gp.android.prirobex.core.AppManager;

import q9.c_2;

public final class PrivacySettings {
    @c_2(value = "showPrivacy")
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
