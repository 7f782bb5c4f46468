/*
 * A support dialog bound to a KitFragment that passes key presses, home navigation and
 * options-menu building to the fragment. The menu is built only when the delegate's options-menu
 * flag is on. Home and back ask the fragment's handleBack first, and the home arrow closes the
 * fragment when handleBack declines.
 */
package app.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDialog;

public class KitDialog extends AppCompatDialog implements DialogInterface.OnKeyListener {
    public final KitFragment fragment;

    public KitDialog(KitFragment fragment) {
        super(fragment.getContext(), fragment.getTheme());
        this.fragment = fragment;
        // Registered as its own key listener, so onKey sees keys before the dialog's default
        // handling.
        setOnKeyListener(this);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportActionBar() != null && fragment != null && fragment.getDelegate().isOptionsMenuEnabled()) {
            // getDelegate here is the dialog's own AppCompatDelegate, not the fragment's, and it
            // supplies the menu inflater.
            fragment.onCreateOptionsMenu(menu, getDelegate().getMenuInflater());
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        //handle home; 4: display home as up
        if (item.getItemId() == android.R.id.home
                && actionBar != null
                && (actionBar.getDisplayOptions() & 4) != 0) {
            // When handleBack returns true, the fragment has consumed the press and the item falls
            // through to option handling below.
            if (fragment != null && !fragment.handleBack()) {//If we don't handle it, then close it
                fragment.dismissFragment();
                return true;
            }
        }
        //handle options
        if (actionBar != null) {
            Fragment fragment = this.fragment;//避免，fragment 为 null
            if (fragment != null && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down events are passed on, so a press is handled once and not again on release.
        if (fragment == null || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false lets the dialog's default back handling run.
            return fragment.handleBack();
        } else {
            return fragment.handleKeyEvent(keyCode, event);
        }
    }
}
