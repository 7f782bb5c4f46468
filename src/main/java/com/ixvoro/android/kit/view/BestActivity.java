/*
 * Hosts a KitFragment delegate inside an AppCompat activity. The delegate comes from
 * createDelegate or the launching intent, and the activity finishes when neither yields one.
 * Lifecycle calls are forwarded to the delegate: activity results, new intents, key presses and
 * back presses, with back and keys given to the delegate first. The base context is wrapped by the
 * shared kit's app helper, and the locale of that wrapped configuration is copied into any
 * override configuration. Errors from back handling and state saving are logged instead of thrown.
 */
package com.ixvoro.android.kit.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import app.widget.KitFragment;
import app.kit.KitBase;
import logview.LogViewFragment;

public class BestActivity extends AppCompatActivity {

    public KitFragment delegate;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public KitFragment createDelegate() {
        return KitFragment.fromActivity(this);
    }

    /**
     * Copies the locale list, or a clone of the single locale, from the wrapped base context's
     * configuration into the override, so an override configuration does not drop the locale the
     * wrapped context applied.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            Configuration uiMode = getBaseContext().getResources().getConfiguration();
            if (KitBase.getSharedKit().getDeviceInfo().useLocaleList()) {
                overrideConfiguration.setLocales(uiMode.getLocales());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                overrideConfiguration.setLocale(uiMode.locale != null ? (Locale) uiMode.locale.clone() : null);
            } else {
                overrideConfiguration.locale = uiMode.locale != null ? (Locale) uiMode.locale.clone() : null;
            }
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped before super is called so the activity is built on the wrapped
        // context. The kit is initialized only after attaching.
        Context shellContext = KitBase.getSharedKit().getAppHelper().wrapContext(newBase);
        super.attachBaseContext(shellContext);
        KitBase.initialize(getApplication());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back action runs only when there is no delegate or the delegate did not
        // consume the press.
        if (delegate == null || !delegate.handleBack()) {
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                KitBase.getSharedKit().logError(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass's createDelegate wins, and the intent-based log view is the fallback.
        delegate = createDelegate();
        if (delegate == null) {
            delegate = LogViewFragment.fromIntent(this);
        }
        if (delegate == null) {
            // super.onCreate must still run before finish, because Android requires it on every
            // onCreate path.
            super.onCreate(savedInstanceState);
            finish();
        } else {
            // The delegate is attached before super.onCreate and shown after it, once the
            // activity's own setup has run.
            delegate.onAttachActivity(this);
            super.onCreate(savedInstanceState);
            delegate.showInHostActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default key handling runs only when the delegate is missing or returns false.
        return (delegate != null && delegate.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (delegate != null) {
            delegate.onIntentReceived(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            KitBase.getSharedKit().logError(e);
        }
    }
}
