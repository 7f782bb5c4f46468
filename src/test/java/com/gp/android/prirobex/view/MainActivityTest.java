/*
 * Checks where MainActivity sends a fresh start. With no stored login, the fragment in the content
 * view is the login screen; after a successful account login through the settings API, it is the
 * main tabs. Each test resets the app first so a login from another test cannot carry over, and
 * waits for the fragment, since it appears after setup returns.
 */
package com.gp.android.prirobex.view;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.gp.android.prirobex.core.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginFragment;
import home.MainFragment;
import start.Host;

/** J1: the start routes to the login screen, or with a saved login to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
    }

    static Fragment screen(MainActivity activity) {
        // The routed screen is the fragment placed in android.R.id.content, not in a layout of the
        // activity's own.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void nobodyLoggedInShowsTheLoginScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("a screen", () -> screen(activity) != null);
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void savedLoginShowsTheMainTabs() throws Exception {
        // The login is made before the activity is built, so it is already stored when the
        // activity starts.
        assertTrue(AppManager.getInstance().getSettings().accountLogin("courier01", "saved-hash").execute().isSuccessful());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("a screen", () -> screen(activity) != null);
        assertTrue(screen(activity) instanceof MainFragment);
    }
}
