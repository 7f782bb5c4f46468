/*
 * Sets a device model through ShadowBuild and rebuilds the ScanManager singleton so it picks its
 * scanner for that model. For a supported model, the test sends scanner broadcasts to an observer
 * tied to an activity's lifecycle. The same code twice is published once, surrounding spaces are
 * trimmed, and destroying the activity clears the last result.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.activity.ComponentActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** J10: a hardware scanner's broadcast on a supported model reaches the scan screens' observer, once per code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanManagerTest {
    @After
    public void reset() {
        // The singleton is static and outlives a test, so it is dropped to let the next test
        // choose a scanner for its own model.
        ScanManager.instance = null;
    }

    @Test
    public void broadcastOfSupportedModelIsPublishedOncePerCode() {
        // The model is set before the singleton is rebuilt, since getInstance picks the scanner
        // from it.
        ShadowBuild.setModel("GEENK_X9S");
        ScanManager.instance = null;
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        ComponentActivity activity = controller.get();
        assertTrue(ScanManager.getInstance().getScanner() instanceof ReceiverScanner);
        List<String> received = new ArrayList<>();
        // The observer is registered before setup, so it becomes active as the activity starts.
        ScanManager.getInstance().observe(activity, result -> {
            if (result != null) {
                received.add(result.value);
            }
        });
        controller.setup();

        // The spaces around the code must be trimmed, so the published value is the bare code.
        Intent scan = new Intent("com.ixvoro.android.receivescanaction").putExtra("data", " JT0012345678901 ");
        activity.sendBroadcast(scan);
        // Idling the main looper delivers the broadcast to the receiver before the next one is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(scan);
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent("com.ixvoro.android.receivescanaction").putExtra("data", "JT0012345678902"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("JT0012345678901", "JT0012345678902"), received);
        controller.pause().stop().destroy();
        assertNull("results are cleared with the screen", ScanManager.getInstance().lastResult);
    }

    @Test
    public void unsupportedModelHasNoScanner() {
        ShadowBuild.setModel("Pixel 8");
        ScanManager.instance = null;
        assertTrue(!ScanManager.getInstance().isScannerAvailable());
    }
}
