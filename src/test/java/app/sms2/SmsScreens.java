/*
 * Drives SMS screens under Robolectric. start empties the tracked controllers and opens the main
 * tabs. next builds a BestActivity from the most recently started intent and waits for the
 * requested fragment. closeFinished tears down every tracked activity that has called finish. The
 * static open list is shared across calls and tests, so each test must call start first to drop
 * controllers left from an earlier test.
 */
package app.sms2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixvoro.android.kit.view.BestActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.home.Screens;
import start.Host;

/** Opens the SMS screens as the host does, and ends the screens that finished, as the system would. */
final class SmsScreens {
    /**
     * Controllers of every BestActivity built by next, kept so that closeFinished can later drive
     * each one through pause, stop and destroy.
     */
    private static final List<ActivityController<BestActivity>> open = new ArrayList<>();

    private SmsScreens() {
    }

    /** Starts the app at the main tabs, logged in with the account. */
    static com.gp.android.prirobex.view.MainActivity start(String account) throws Exception {
        open.clear();
        return Screens.mainTabs(account);
    }

    /** Starts the screen that the last showInContext/showAsFragment asked for. */
    static <T extends Fragment> T next(Activity from, Class<T> type) throws Exception {
        // Screens that already called finish are closed before the next one opens, so open holds
        // only live screens.
        closeFinished();
        // The start request may be recorded on the application or on the activity, depending on
        // which context started it; the application is checked first.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started for " + type.getSimpleName());
        ActivityController<BestActivity> controller = Robolectric.buildActivity(BestActivity.class, intent).setup();
        open.add(controller);
        BestActivity screen = controller.get();
        // The fragment may not exist or have a view right after setup returns, so this waits until
        // it is attached and has built its view.
        Host.await(type.getSimpleName(), () -> Screens.find(screen, type) != null && Screens.find(screen, type).getView() != null);
        return Screens.find(screen, type);
    }

    /** Destroys the screens that called finish(), so that the one below is the visible one again. */
    static void closeFinished() throws Exception {
        Host.await("idle", () -> true);
        // Iterates over a copy because matching controllers are removed from open inside the loop.
        for (ActivityController<BestActivity> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                open.remove(controller);
            }
        }
        Host.await("closed", () -> true);
    }
}
