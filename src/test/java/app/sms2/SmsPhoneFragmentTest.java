/*
 * Runs the phone-number scan screen with camera permission granted and the user's number picker
 * data set, collecting what it returns through a uuid callback. The test finds the ImageAnalysis
 * use case the screen bound on the camera provider and delivers three label frames, which must add
 * no rows. A decoder result is then handed straight to onTelResult, and the row's number is
 * changed through the editor. The toolbar OK must return a one-record list holding the typed
 * number.
 */
package app.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.zview.camera.CameraViewScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.base.TelScanFragment;
import app.model.SmsRecord;
import app.scan2.ScanScreens;
import start.Host;

/**
 * J14: the phone-number scan screen runs its decoders on camera frames (TelFinder and Yolotel, whose native
 * stand-ins find nothing) and returns its list; a number read into the list and then typed over comes back.
 * Native graphics: CameraView maps the view region with Matrix.setPolyToPoly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPhoneFragmentTest {

    @Test
    public void framesRunTheDecodersAndTheTypedNumberIsReturned() throws Exception {
        ScanScreens.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SmsPhoneFragment screen = new SmsPhoneFragment();
        screen.setSmsNum(AppManager.getInstance().getUserInfo().getNumSelectData());
        List<Object> returned = new ArrayList<>();
        // Every value the screen posts back is appended. The test expects the first one to be the
        // record list.
        screen.putCallbackByUuid(returned::add);
        BestActivity activity = ScanScreens.open(screen);

        // A one-element array lets the wait's lambda store the use case. The wait polls the
        // provider until the screen has bound an analysis use case.
        ImageAnalysis[] analysis = new ImageAnalysis[1];
        Host.await("the camera", () -> {
            for (UseCase useCase : provider().getBoundUseCases()) {
                if (useCase instanceof ImageAnalysis) analysis[0] = (ImageAnalysis) useCase;
            }
            return analysis[0] != null;
        });
        // After each frame, 300 ms of main looper time and 300 ms of real time pass, so that
        // analysis work and anything it posts to the main thread can run. deliver must return true
        // for each frame.
        for (int i = 0; i < 3; i++) {
            assertTrue(analysis[0].deliver(CameraViewScanTest.labelFrame("13800000002")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(300);
        }
        RecyclerView list = screen.requireView().findViewById(R.id.rv);
        assertEquals("the stand-ins read no number", 0, list.getAdapter().getItemCount());

        // what the phone-number decoders hand the screen when they read a label
        screen.onTelResult(new TelScanFragment.TelResult("13800000002", null));
        // Each poll advances the main looper by 50 ms so that the list's update runs before the
        // child count is read.
        Host.await("the row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() == 1;
        });
        // The single row's edit icon opens the number editor as a fragment on the same activity.
        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        PhoneNumEditFragment[] edit = new PhoneNumEditFragment[1];
        Host.await("the number editor", () -> {
            // Scans the activity's fragments on each poll and takes only an editor whose view
            // already exists.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof PhoneNumEditFragment && f.getView() != null) edit[0] = (PhoneNumEditFragment) f;
            }
            return edit[0] != null;
        });
        ((EditText) edit[0].requireView().findViewById(R.id.et_phone)).setText("13900000003");
        edit[0].requireView().findViewById(R.id.btn_ok).performClick();
        // The editor's view becoming null shows that it has closed after the OK.
        Host.await("the editor to close", () -> edit[0].getView() == null);

        shadowOf(activity).clickMenuItem(R.id.action_ok);
        Host.await("the list returned", () -> !returned.isEmpty());
        // The first returned value is the record list. One record holding the typed number shows
        // the edit replaced the scanned number rather than adding a second record.
        List<?> records = (List<?>) returned.get(0);
        assertEquals(1, records.size());
        assertEquals("13900000003", ((SmsRecord) records.get(0)).getRecipientPhone());
    }

    /**
     * Blocks on the provider's future and turns any failure into an AssertionError, so the wait's
     * lambda can call it without a checked exception.
     */
    private static ProcessCameraProvider provider() {
        try {
            return ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
