/*
 * Helpers that bring the app to a logged-in state and drive the screens opened from it;
 * loginToMain must run first in each test. opened reads the next started intent, looks up its
 * fragment in FragmentDelegate.fragments by the best_fragment_uuid extra, and builds a
 * BestActivity to show it. shown instead scans that registry for an instance with a view. The
 * other helpers lay out list rows, read web view addresses and view text, and fetch pages over
 * HTTP with OkHttp.
 */
package app.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.ixvoro.android.kit.view.BestActivity;

import org.robolectric.Robolectric;

import app.ext.PrivacySettings;
import app.login.LoginFragment;
import app.widget.FragmentDelegate;
import app.widget.KitFragment;
import home.MainFragment;
import start.Host;

/** The app started and logged in as the stand-in's courier01, and the screens the Mine page opens. */
public final class MineScreens {
    private MineScreens() {
    }

    /** MainActivity from the start, logged in through the login screen, showing the main tabs. */
    public static MainActivity loginToMain() throws Exception {
        Host.freshApp();
        PrivacySettings privacy = AppManager.getInstance().getDeviceInfo();
        // The privacy prompt is switched off and saved before MainActivity starts, so the activity
        // can go straight to the login screen awaited below.
        privacy.setShowPrivacy(false);
        privacy.save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the login screen", () -> screen(activity) instanceof LoginFragment);
        View view = screen(activity).requireView();
        Host.field(view.findViewById(R.id.userName)).setText("courier01");
        Host.field(view.findViewById(R.id.userPassword)).setText("abc123");
        ((CheckBox) view.findViewById(R.id.cbAgreement)).setChecked(true);
        view.findViewById(R.id.btnLogin).performClick();
        // Login is complete once the content frame holds MainFragment.
        Host.await("the main tabs", () -> screen(activity) instanceof MainFragment);
        return activity;
    }

    public static Fragment screen(FragmentActivity activity) {
        // Returns the fragment in the activity's content frame, which is the current top-level
        // screen, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The Mine page: the fourth tab of the main screen. */
    public static UserFragment minePage(MainActivity activity) throws Exception {
        Fragment main = screen(activity);
        // The Mine tab's fragment may be added, and get its view, after the main tabs appear, so
        // this waits for both.
        Host.await("the Mine page", () -> find(main, UserFragment.class) != null && find(main, UserFragment.class).getView() != null);
        return find(main, UserFragment.class);
    }

    public static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        // Searches only the direct children of parent and returns the first fragment of the type,
        // or null.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The screen the last showInContext started, shown in its BestActivity. */
    public static <T extends KitFragment> T opened(Activity from, Class<T> type) throws Exception {
        // Consumes the next started intent, so each call takes one screen start in order; a second
        // call with no new start fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen was opened");
        // The fragment already exists in the registry under the uuid that the intent carries,
        // before any activity is built for it.
        KitFragment fragment = FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        if (!type.isInstance(fragment)) throw new AssertionError("opened " + fragment + ", not a " + type.getSimpleName());
        // Building the BestActivity from the intent is what attaches the fragment and leads to its
        // view being built.
        BestActivity host = Robolectric.buildActivity(BestActivity.class, next).setup().get();
        Host.await(type.getSimpleName() + "'s view", () -> fragment.getView() != null);
        return type.cast(fragment);
    }

    /** The newest live screen of a type, such as one shown with showAsDialog. */
    public static <T extends KitFragment> T shown(Class<T> type) throws Exception {
        // A one-element array lets the lambda record its match.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> {
            found[0] = null;
            // Keeps the last fragment, in the registry's iteration order, that has the type and a
            // view; found[0] is reset on each check so that a match from an earlier check is not
            // returned.
            for (KitFragment f : FragmentDelegate.fragments.values()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Clicks a list row (the adapter's own click handling runs). */
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        row(list, position).performClick();
    }

    /** A list row's view, once the list has laid it out. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        Host.await("row " + position, () -> {
            // Measures and lays out the list at a fixed 1080 by 1920 on every check, because a
            // list that has not been laid out has no view holders.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the page's web view loaded last. */
    public static String loadedUrl(app.widget.AgreementPage page) throws Exception {
        // Waits until the shadowed web view has recorded a load, then returns the last address
        // passed to it.
        Host.await("the page's address", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** Fetches a page the way the web view would, and answers its text. */
    public static String fetch(String url) throws Exception {
        // A new client is made for each call, and try-with-resources closes the response.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Any status outside 2xx fails the test with the address and the code.
            if (!response.isSuccessful()) throw new AssertionError(url + " answered " + response.code());
            return response.body().string();
        }
    }

    public static String text(View root, int id) {
        // The view with this id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
