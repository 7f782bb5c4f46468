/*
 * Checks that a line read from a connected Bluetooth scanner is delivered to the open scan
 * screen's registered callback as its result. The test logs in and grants the connect permission.
 * It registers a collecting callback before opening the screen. It then connects a device by
 * address, feeds a CRLF-terminated code into that device's socket, and waits for the callback to
 * fire.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BluetoothController;
import app.bluetooth.BluetoothLineClient;
import app.scan2.ScanScreens;
import start.Host;

/** J12 (the scan's part): what a connected Bluetooth scanner reads becomes the open scan screen's result. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanInputTest {

    @Test
    public void connectedBluetoothScannersCodeIsTheResult() throws Exception {
        ScanScreens.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ScanFragment screen = new ScanFragment();
        List<BaseScanFragment.ScanResult> results = new ArrayList<>();
        // The callback is added before the screen opens, so no result delivered on opening or
        // connecting is missed.
        screen.<BaseScanFragment.ScanResult>addCallback(results::add);
        ScanScreens.open(screen);

        // a scanner the stand-in server allows
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothController.getInstance().connectScaner(scanner);
        // The socket is created with the same service UUID that the controller uses, and the test
        // relies on its input feeder being what the controller reads.
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothLineClient.SERIAL_PORT);
        Host.await("the connection", () -> BluetoothController.getInstance().isScanerConnected());
        // The asserted content lacks the trailing CR LF, so the line ending is stripped before the
        // code reaches the callback.
        shadowOf(socket).getInputStreamFeeder().write("73100000000093\r\n".getBytes(StandardCharsets.UTF_8));
        // The delivery is asynchronous, so the list is polled until the first result arrives.
        Host.await("the scanner's code", () -> !results.isEmpty());
        assertEquals("73100000000093", results.get(0).getContent());
        assertEquals(2, results.get(0).getType());
        // Disconnecting leaves the shared controller without a live connection for later tests.
        BluetoothController.getInstance().disconnectScaner();
    }
}
