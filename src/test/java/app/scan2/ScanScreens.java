/*
 * Provides helpers that the scan tests call in a fixed order. login starts a fresh app and
 * BackendServer and logs in, and open shows a KitFragment through its own start intent. After
 * that, type, press and submitCheck act on the screen and its dialogs, and storedBills reads back
 * what the server kept. lastTap is static, so successive typed codes are spaced apart even across
 * screens within one test JVM.
 */
package app.scan2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.widget.KitFragment;
import backend.BackendServer;
import start.Host;

/** What the scan-job tests share: a logged-in app, a screen opened as the app opens it, typed codes. */
public final class ScanScreens {
    private ScanScreens() {
    }

    /** A fresh app against the stand-in, logged in as courier01 (site S0101, operator E0101), or as the given account. */
    public static BackendServer login() throws Exception {
        return login("courier01");
    }

    public static BackendServer login(String account) throws Exception {
        BackendServer server = Host.freshApp();
        AppManager.getInstance().getPageRepository().getCachedAccount();
        // Every account logs in with the same password hash, and a failed login stops the test
        // here.
        assertTrue(AppManager.getInstance().getSettings().accountLogin(account, "saved-hash").execute().isSuccessful());
        return server;
    }

    /** Opens a screen the way the home menu does (showInContext) and returns its hosting activity. */
    public static BestActivity open(KitFragment fragment) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // showInContext only asks for an activity to be started. The intent is taken back from the
        // shadow application and the hosting activity is built from it, because Robolectric does
        // not start the activity by itself.
        fragment.showInContext(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, intent).setup().get();
        // setup runs the activity to resumed, but the fragment's view can come later, hence the
        // wait.
        Host.await("the screen's view", () -> fragment.getView() != null);
        return activity;
    }

    /**
     * Holds the time of the last typed code in milliseconds. It starts at zero, so the first type
     * never sleeps.
     */
    private static long lastTap;

    /** Types a bill code into the scan input and presses its confirm text. */
    public static void type(KitFragment screen, String code) {
        // the screen drops a second tap on the same view within 500 ms (FragmentDelegate.clickInterval),
        // as a user's double tap: a quick flow's next code waits as a hand would
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        // The time is taken before the tap, so the next call measures from this one.
        lastTap = System.currentTimeMillis();
        TextInputView input = screen.requireView().findViewById(R.id.vInputView);
        input.getEditText().setText(code);
        // The right-hand text of the input acts as its confirm button.
        input.getRightText().performClick();
    }

    /** Presses a button of the newest dialog that is showing. */
    public static void press(int which) throws Exception {
        Host.await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog may be either the AndroidX or the platform AlertDialog. Any other dialog class
        // fails the cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // The always-true wait gives the click's work time to run before the caller checks its
        // result.
        Host.await("the click", () -> true);
    }

    /** Waits for the scan check dialog (到件校验 and the like) and presses its 提交. */
    public static void submitCheck() throws Exception {
        // A check dialog is recognised by its tvConfirm view, and it is pressed as soon as one
        // shows.
        Host.await("the check dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
    }

    /** The bill codes the stand-in stored for one scan kind (scantypename such as 到件). */
    public static List<String> storedBills(BackendServer server, String scanTypeName) {
        List<String> bills = new ArrayList<>();
        JsonArray scans = server.state().stored("scans");
        for (JsonElement e : scans) {
            JsonObject scan = e.getAsJsonObject();
            // Scans without a scantypename are skipped rather than failing.
            JsonElement name = scan.get("scantypename");
            if (name != null && scanTypeName.equals(name.getAsString())) bills.add(scan.get("billcode").getAsString());
        }
        return bills;
    }

    /**
     * DialogInterface button ids for press().
     */
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
