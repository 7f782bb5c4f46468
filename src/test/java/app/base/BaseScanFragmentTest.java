/*
 * Exercises BaseScanFragment's inputs through real screens under Robolectric. The inputs are text
 * submitted with Enter, a camera frame handed to the bound ImageAnalysis use case, a hardware
 * scanner's broadcast, and a Bluetooth scanner connection. Results are collected through a
 * callback registered on the fragment before it opens. ScanManager.instance is cleared after every
 * test, and again in the scanner test after its device setup, so no manager from earlier setup or
 * from another test is reused. The camera test stores an arrival scan first, so scanning its code
 * on the delete screen has something to remove.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.zview.camera.CameraViewScanTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BluetoothController;
import app.bluetooth.ConnectResult;
import app.scan.model.ArriveScan;
import app.scan2.DataManager;
import app.scan2.ScanScreens;
import app.scanfilter.DeleteScanFragment;
import scanner.ScanManager;
import start.Host;

/**
 * The scan input every scan screen shares (BaseScanFragment): J9 a camera frame and the flashlight menu,
 * J10 a hardware scanner once the server allows it and a refused Bluetooth scanner, J11 a typed code with Enter.
 * Native graphics: CameraView maps the view region with Matrix.setPolyToPoly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseScanFragmentTest {
    /**
     * Shared by all three tests, so every input path is checked against the same content.
     */
    private static final String CODE = "73100000000091";

    @After
    public void reset() {
        ScanManager.instance = null;
    }

    @Test
    public void typedCodeWithEnterIsTheResultAndAnEmptyOneIsNot() throws Exception {
        ScanScreens.login();
        ScanFragment screen = new ScanFragment();
        List<BaseScanFragment.ScanResult> results = new ArrayList<>();
        // Registered before the screen opens, so every result from then on is collected.
        screen.<BaseScanFragment.ScanResult>addCallback(results::add);
        ScanScreens.open(screen);
        screen.requireView().findViewById(R.id.vInput).performClick();
        TextInputView input = screen.requireView().findViewById(R.id.vInputView);

        // Enter on an empty field gives only the hint toast and no result.
        input.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.await("the hint", () -> "请输入单号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        input.getEditText().setText(CODE);
        input.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.await("the result", () -> !results.isEmpty());
        assertEquals(CODE, results.get(0).getContent());
        // Type 1 is what a typed code reports; the other tests assert only the content.
        assertEquals(1, results.get(0).getType());
    }

    @Test
    public void cameraFrameIsScannedAndTheFlashlightMenuSwitchesTheTorch() throws Exception {
        ScanScreens.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DataManager data = AppManager.getInstance().createDataManager();
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode(CODE);
        data.saveItem(arrive);

        DeleteScanFragment screen = new DeleteScanFragment();
        BestActivity activity = ScanScreens.open(screen);
        // After this click the camera's use cases are expected to be bound, which the wait below
        // checks.
        screen.requireView().findViewById(R.id.tv_arrive).performClick();
        ImageAnalysis[] analysis = new ImageAnalysis[1];
        Host.await("the camera", () -> {
            // Searches the provider's bound use cases on each check until an ImageAnalysis is
            // among them.
            for (UseCase useCase : provider().getBoundUseCases()) {
                if (useCase instanceof ImageAnalysis) analysis[0] = (ImageAnalysis) useCase;
            }
            return analysis[0] != null;
        });
        assertTrue(analysis[0].deliver(CameraViewScanTest.labelFrame(CODE)));
        RecyclerView list = screen.requireView().findViewById(R.id.rv_list);
        Host.await("the scanned code's deletion", () -> list.getAdapter().getItemCount() == 1);
        // Both the list and the data store are checked, so the scanned code must have reached the
        // screen and also left the stored data.
        assertNull(data.findByKey(arrive));

        // The same menu item toggles the torch: the first click turns it on and the second turns
        // it off, each read back from the camera provider.
        shadowOf(activity).clickMenuItem(R.id.action_scan_flashlight);
        Host.await("the torch on", () -> provider().isTorchOn());
        shadowOf(activity).clickMenuItem(R.id.action_scan_flashlight);
        Host.await("the torch off", () -> !provider().isTorchOn());
    }

    @Test
    public void scannerBroadcastCountsOnceAllowedAndABlockedScannerIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before login and before the screen opens, so the device the scanner code inspects is
        // already this model with this device id.
        ShadowBuild.setModel("GEENK_X9S");
        // Cleared again after the model change, so no ScanManager built before the change is
        // reused.
        ScanManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000091");
        ScanScreens.login();
        ScanFragment screen = new ScanFragment();
        List<BaseScanFragment.ScanResult> results = new ArrayList<>();
        screen.<BaseScanFragment.ScanResult>addCallback(results::add);
        ScanScreens.open(screen);

        // the scanner's mode starts once the server's check of this device answers
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            app.sendBroadcast(new Intent("com.ixvoro.android.receivescanaction").putExtra("data", CODE));
            Host.await("the broadcast", () -> true);
            Thread.sleep(100);
        }
        assertFalse("the scanner's code reached the screen", results.isEmpty());
        assertEquals(CODE, results.get(0).getContent());

        // the stand-in's list of blocked scanners holds this Bluetooth scanner
        ConnectResult[] refused = new ConnectResult[1];
        // observeForever needs no lifecycle owner, so the refusal is recorded without any screen;
        // the one-element array lets the lambda store it.
        BluetoothController.getInstance().getScalesResult().observeForever(r -> refused[0] = r);
        BluetoothController.getInstance().connectScaner(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        Host.await("the refusal", () -> refused[0] != null);
        // A refused scanner is reported by message and left disconnected.
        assertEquals("该扫描枪已停用", refused[0].message);
        assertFalse(BluetoothController.getInstance().isScanerConnected());
    }

    private static ProcessCameraProvider provider() {
        try {
            // getInstance returns a future and get waits for the provider; any failure becomes an
            // AssertionError, so the await lambdas need no checked exception.
            return ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
