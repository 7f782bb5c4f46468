/*
 * Drives the app along a user's path in Robolectric tests. mainTabs starts MainActivity from a
 * fresh app, agrees to the privacy notice if it shows, fills the login form and returns once the
 * home tab has its view. find walks every fragment manager depth-first, so fragments nested in
 * child managers are found. nextScreen takes the intent of the last started screen and builds the
 * BestActivity that shows it. text, click and shows find views by their visible text, and click
 * climbs to the nearest clickable ancestor. Every wait goes through Host.await, so each step
 * returns only after its condition holds.
 */
package app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gp.android.prirobex.view.MainActivity;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.robolectric.Robolectric;

import java.util.List;

import app.scan.ViewIds;
import home.MainFragment;
import start.Host;

/** Test steps a user takes on the home, delivery and SMS screens, through the app's own start. */
public final class Screens {
    private Screens() {
    }

    /** Starts the app, logs in through the login screen and waits for the main tabs. */
    public static MainActivity mainTabs(String account) throws Exception {
        Host.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for either the login button or MainFragment to exist. When MainFragment is already
        // present, the whole login branch below is skipped.
        Host.await("login screen", () -> root.findViewById(ViewIds.btnLogin) != null || find(activity, MainFragment.class) != null);
        if (find(activity, MainFragment.class) == null) {
            app.login.PrivacyFragment privacy = find(activity, app.login.PrivacyFragment.class);
            // The notice is optional: Agree is clicked only when a PrivacyFragment is present and
            // has its view.
            if (privacy != null && privacy.getView() != null) {
                privacy.requireView().findViewById(com.gp.android.prirobex.R.id.btnAgree).performClick();
                Host.await("consent", () -> true);
            }
            ((TextInputView) root.findViewById(ViewIds.userName)).getEditText().setText(account);
            ((TextInputView) root.findViewById(ViewIds.userPassword)).getEditText().setText("abc123");
            ((CheckBox) root.findViewById(ViewIds.cbAgreement)).setChecked(true);
            // Every account passed in logs in with the same password, with the agreement box
            // ticked.
            root.findViewById(ViewIds.btnLogin).performClick();
        }
        // Returns only when HomeFragment is both found and has its view, so callers can read its
        // views straight away.
        Host.await("main tabs", () -> find(activity, HomeFragment.class) != null
                && find(activity, HomeFragment.class).getView() != null);
        return activity;
    }

    /** The first added fragment of the type, searched through every fragment manager. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first: each fragment is tested, then its child fragments, before the next
     * sibling. A match nested inside an earlier fragment therefore wins over a later top-level
     * one, and the result is null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens the screen that the last showInContext/showAsFragment started, as the host would. */
    public static <T extends Fragment> T nextScreen(Activity from, Class<T> type) throws Exception {
        // The application's started-activity queue is checked first, then the activity's own,
        // because a screen may be started from either context.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started for " + type.getSimpleName());
        // The intent is replayed into a new BestActivity, and the wait then requires the fragment
        // to be present with its view.
        BestActivity screen = Robolectric.buildActivity(BestActivity.class, intent).setup().get();
        Host.await(type.getSimpleName(), () -> find(screen, type) != null && find(screen, type).getView() != null);
        return find(screen, type);
    }

    /** The visible view under root whose text is exactly the given one, or null. */
    public static View text(View root, String text) {
        // A view that is not VISIBLE (INVISIBLE or GONE) ends the search for its whole subtree, so
        // hidden children never match.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Only an exact match counts. contentEquals compares against the CharSequence, so styled
        // text matches on its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the visible view with the text, failing when none shows it. */
    public static void click(View root, String text) throws Exception {
        View view = text(root, text);
        if (view == null) throw new AssertionError("\"" + text + "\" is not shown in " + Host.visibleTexts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        Host.await("click", () -> true);
    }

    /**
     * Unlike text, a substring of any visible text is enough here, and the texts come from
     * Host.visibleTexts rather than from the view walk above.
     */
    public static boolean shows(View root, String text) {
        List<String> texts = Host.visibleTexts(root);
        for (String t : texts) if (t.contains(text)) return true;
        return false;
    }
}
