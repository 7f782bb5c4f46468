/*
 * Drives the Bluetooth page end to end. It initializes the kit, grants permissions, enables the
 * adapter and registers two bonded devices. It opens the page through the controller, then clicks
 * each device's row and the dialog button that connects it. After each connection it feeds a
 * CRLF-terminated line into the device's socket, waits on the controller's scanner or scale
 * LiveData for the value, and checks the recorded address. Waits pump the main looper in 100 ms
 * steps, and rows are found by a recursive text search of the view tree.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.kit.KitBase;
import com.gp.android.prirobex.R;
import com.ixvoro.android.kit.view.BestActivity;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import start.Host;

/** J12: the Bluetooth page lists the paired scanner and scale and connects them; what the scanner reads becomes a scan result, the scale's reading reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothControllerTest {
    @Test
    public void pairedScannerIsListedConnectedAndItsCodeDelivered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the app's start does (AppManager)
        KitBase.initialize(app);
        // Connect, scan and fine location permissions are all granted up front, before the page or
        // the controller asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must report enabled, and the two devices are registered only as bonded
        // devices. The scanner gets a name and the scale does not, and both are later found by
        // address.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice scanner = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scanner).setName("BT-Scanner");
        BluetoothDevice scale = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // The set holds both devices, so the page has two rows to list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(scanner, scale)));

        // clicks are debounced against the clock, which starts near zero here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // openPage starts an activity on the application instead of drawing anything. The started
        // intent is therefore taken from the shadow, and the activity is built from it.
        BluetoothController.getInstance().openPage(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        // setup takes the activity through create, start and resume, so its views exist before
        // they are searched.
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, page).setup().get();
        // Rows fill asynchronously, so each poll idles the looper for 100 ms before searching for
        // the address.
        Host.await("the paired scanner listed", () -> { idle(); return findText(activity.getWindow().getDecorView(), "00:11:22:33:44:55") != null; });
        View row = findText(activity.getWindow().getDecorView(), "00:11:22:33:44:55");
        assertNotNull("the search bar's word", findText(activity.getWindow().getDecorView(), "搜索设备"));

        ((View) row.getParent()).performClick();
        // Idling lets the row click show its dialog before the latest dialog is fetched.
        idle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button connects the scanner, while the scale below uses the neutral button.
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the scanner sends a code once the line is open
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothLineClient.SERIAL_PORT);
        // The code is written into the socket only after the controller reports the scanner
        // connected.
        Host.await("the scanner's connection", () -> { idle(); return BluetoothController.getInstance().isScanerConnected(); });
        shadowOf(socket).getInputStreamFeeder().write("JT0012345678901\r\n".getBytes(StandardCharsets.UTF_8));
        // The LiveData may already hold a value without a result, so the wait requires both the
        // value and its result to be non-null.
        Host.await("the scanned code", () -> { idle(); ConnectResult r = BluetoothController.getInstance().scanerResult.getValue(); return r != null && r.result != null; });
        ConnectResult result = BluetoothController.getInstance().scanerResult.getValue();
        assertEquals("JT0012345678901", result.result);
        // A successful connection records the device's address in the controller's selection.
        assertEquals("00:11:22:33:44:55", BluetoothController.getInstance().getSelection().scanerAddress);
        // Disconnecting the scanner comes before the scale is connected on the same controller.
        BluetoothController.getInstance().disconnectScaner();
        // Without this reset, the scale's socket created below would be the one that the
        // disconnect just closed.
        ShadowBluetoothDevice.reset(); // Robolectric gives all devices one socket, now closed

        // the paired scale: the dialog's 连接电子秤 connects it, and its reading goes to the list's scale observer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) findText(activity.getWindow().getDecorView(), "66:77:88:99:AA:BB").getParent()).performClick();
        // Idling lets the dialog for the scale's row appear before its button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Created after the reset, so this is the open socket that the scale's connection reads.
        BluetoothSocket scaleSocket = scale.createRfcommSocketToServiceRecord(BluetoothLineClient.SERIAL_PORT);
        // The check is made for this specific device, not just for any connected scale.
        Host.await("the scale's connection", () -> { idle(); return BluetoothController.getInstance().isScalesConnectedTo(scale); });
        // the connection result redraws the rows: nothing else rebinds the scale's row here
        Host.await("the scale's row reads 已连接", () -> { idle(); return "已连接".contentEquals(((TextView) ((View) findText(
                activity.getWindow().getDecorView(), "66:77:88:99:AA:BB").getParent()).findViewById(R.id.tvStatus)).getText()); });
        // The reading arrives as text with its unit and without the line ending.
        shadowOf(scaleSocket).getInputStreamFeeder().write("1.25kg\r\n".getBytes(StandardCharsets.UTF_8));
        Host.await("the scale's reading", () -> { idle(); ConnectResult r = BluetoothController.getInstance().scalesResult.getValue(); return r != null && r.result != null; });
        assertEquals("1.25kg", BluetoothController.getInstance().scalesResult.getValue().result);
        // The scale's address is kept separately from the scanner's in the same selection object.
        assertEquals("66:77:88:99:AA:BB", BluetoothController.getInstance().getSelection().scalesAddress);
        // Disconnecting at the end keeps the shared controller from carrying a connection into
        // other tests.
        BluetoothController.getInstance().disconnectScales();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs the work posted or due in that window.
     * Every wait in this test calls it on each poll.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the string, so a
     * longer text that includes the address also matches. It returns null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
