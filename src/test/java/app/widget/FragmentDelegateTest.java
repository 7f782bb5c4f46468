/*
 * Checks how a KitFragment is hosted and reports back. showInContext starts a BestActivity whose
 * intent carries the screen's uuid, the activity looks the screen up in
 * FragmentDelegate.fragments, and results posted by uuid reach the callback the caller put in.
 * Dialog display, request-code allocation, permission results routed through the activity and
 * click debouncing are checked on the same EchoScreen. Every test starts from an empty registry,
 * so screens from earlier tests cannot be found by uuid.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.kit.KitBase;

import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Screens opened by uuid in BestActivity, results back by uuid, dialogs shown and closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentDelegateTest {
    private Application app;

    /** A screen that reports the text it was given back to its caller and closes. */
    public static class EchoScreen extends KitFragment {
        /**
         * Posts the result before dismissing, so the caller's callback has already run when the
         * host begins to close.
         */
        public void submit(String text) {
            postResultByUuid(text);
            dismissFragment();
        }
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        KitBase.getShared().setContext(app);
        // The registry is static and shared by all tests, so it is emptied before each one.
        FragmentDelegate.fragments.clear();
    }

    /**
     * Robolectric does not run started activities, so the recorded intent is checked to target
     * BestActivity and is then used to build and set up that activity, which attaches the screen.
     */
    private BestActivity openInBestActivity(KitFragment screen) {
        screen.showInContext(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BestActivity.class, started).setup().get();
    }

    @Test
    public void showInContextHostsScreenAndResultReachesCallerByUuid() {
        final Object[] received = new Object[1];
        EchoScreen screen = new EchoScreen();
        screen.putCallbackByUuid(result -> received[0] = result);

        BestActivity activity = openInBestActivity(screen);
        // The activity's delegate is the very instance shown, found through the uuid in the
        // intent.
        assertSame(screen, activity.delegate);
        assertTrue(screen.isAdded());
        assertTrue(screen.isAttached());
        assertSame(screen, FragmentDelegate.findVisibleFragment());

        screen.submit("A100");
        assertEquals("A100", received[0]);
        // Dismissing a screen that BestActivity hosts alone finishes that activity.
        assertTrue(activity.isFinishing());

        // other channels do not reach the uuid callback
        received[0] = null;
        screen.postResult("other");
        assertNull(received[0]);
    }

    @Test
    public void unknownUuidClosesBestActivity() {
        // The uuid names no registered screen, so the activity gets no delegate and finishes
        // itself instead of staying open empty.
        Intent intent = new Intent(app, BestActivity.class).putExtra("best_fragment_uuid", "missing");
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, intent).setup().get();
        assertNull(activity.delegate);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogOpensDismissesAndOpensAgain() {
        // showAsDialogAuto is given no host; the EchoScreen opened here is the visible screen at
        // that moment.
        BestActivity host = openInBestActivity(new EchoScreen());
        final Object[] received = new Object[1];
        EchoScreen dialog = new EchoScreen();
        dialog.putCallbackByUuid(result -> received[0] = result);

        dialog.showAsDialogAuto();
        // The looper is idled after each show and dismiss so pending fragment transactions run
        // before the dialog state is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertTrue(shown instanceof KitDialog);
        assertTrue(shown.isShowing());

        dialog.submit("B200");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B200", received[0]);
        assertFalse(shown.isShowing());
        // Dismissing a dialog closes only the dialog; the host stays open, unlike the hosted case
        // above.
        assertFalse(host.isFinishing());

        // the same instance can be shown again once it was dismissed
        dialog.showAsDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void permissionAndActivityResultCodesDoNotTakeOtherSlots() {
        // The code handed out is nonzero and differs on the next call. Registering a callback
        // under that code leaves the default callback in place, so postResult still reaches it.
        EchoScreen screen = new EchoScreen();
        final Object[] first = new Object[1];
        screen.putCallbackDefault(result -> first[0] = result);
        int code = screen.getDelegate().nextRequestCode();
        screen.getDelegate().putCallback(code, result -> { });
        assertTrue(code != 0);
        assertFalse(screen.getDelegate().nextRequestCode() == code);
        screen.postResult("kept");
        assertEquals("kept", first[0]);
    }

    @Test
    public void permissionResultReachesCallbackThroughActivity() {
        EchoScreen screen = new EchoScreen();
        BestActivity activity = openInBestActivity(screen);
        List<Boolean> results = new ArrayList<>();

        // A permission that is already granted is answered at once with true, with no request to
        // the activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.requestPermissions(new String[]{Manifest.permission.CAMERA}, results::add);
        assertEquals(1, results.size());
        assertTrue(results.get(0));

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        screen.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, results::add);
        // Still one entry: the denied permission goes through the activity, and its callback waits
        // for the result.
        assertEquals(1, results.size());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The result is delivered with the request code the delegate chose, which routes it to the
        // waiting callback as false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, results.size());
        assertFalse(results.get(1));
    }

    @Test
    public void secondClickWithinIntervalIsDropped() throws Exception {
        // Two taps back to back count once. After sleeping past clickInterval plus a 20 ms margin,
        // the next tap counts again. The interval is read from the delegate because the check runs
        // in real time.
        EchoScreen screen = new EchoScreen();
        openInBestActivity(screen);
        View button = new View(app);
        int[] clicks = new int[1];
        screen.setOnClickListener(button, v -> clicks[0]++);
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
        Thread.sleep(screen.getDelegate().clickInterval + 20);
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
