package app.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import d.f_2;

/**
 * Dialog for a KitFragment; passes back, key and menu events to the fragment.
 */
public class KitDialog extends f_2 implements DialogInterface.OnKeyListener {
    public final KitFragment fragment;

    public KitDialog(KitFragment fragment) {
        // Uses the fragment's context and its dialog theme.
        super(fragment.q(), fragment.Z1());
        this.fragment = fragment;
        setOnKeyListener(this);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        d.a_2 actionBar = b();
        if (actionBar != null) {
            actionBar.s(enabled);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment builds the menu only when an action bar exists and the fragment's menu is
        // enabled.
        if (b() != null && fragment != null && fragment.getDelegate().isOptionsMenuEnabled()) {
            fragment.u0(menu, a().l());
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        d.a_2 actionBar = b();
        //handle home; 4: display home as up
        if (item.getItemId() == android.R.id.home
                && actionBar != null
                && (actionBar.j() & 4) != 0) {
            // Home is handled only when the bar shows the up arrow; if the fragment does not
            // consume back, the dialog closes itself.
            if (fragment != null && !fragment.handleBack()) {//If we don't handle it, then close it
                fragment.dismissFragment();
                return true;
            }
        }
        //handle options
        if (actionBar != null) {
            Fragment fragment = this.fragment;//避免，fragment 为 null
            if (fragment != null && fragment.F0(item)) {
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts on key-down only, so a single press is not handled twice.
        if (fragment == null || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return fragment.handleBack();
        } else {
            return fragment.handleKeyEvent(keyCode, event);
        }
    }
}
