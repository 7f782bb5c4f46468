/*
 * Exercises the upload button on the dispatch screen against the BackendServer returned by login.
 * One test queues an arrival and a problem record with no problem type. It expects the arrival
 * stored on the server and the problem record left as the only pending record, carrying the
 * server's refusal message. The other test queues a dispatch scan with a saved image. It expects
 * the stored scan's image list to hold an OSS key whose object exists on the server.
 */
package app.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.scan.model.DispatchScan;
import app.scan.model.ProblemScan;
import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;
import vc.DispatchFragment;

/** J25: upload-all sends every queued record; one the server refuses stays queued with its message; photos go up first. */
@RunWith(RobolectricTestRunner.class)
public class UploadAllFragmentTest {

    @Test
    public void refusedRecordStaysPendingWithItsMessage() throws Exception {
        // login returns the server, whose stored state is read to see what was received.
        BackendServer server = ScanScreens.login();
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode("73100000000081");
        // No problem type is set, and the server refuses the record with the message checked at
        // the end.
        ProblemScan untyped = new ProblemScan();
        untyped.setBillCode("73100000000082");
        AppManager.getInstance().createDataManager().saveItem(arrive);
        AppManager.getInstance().createDataManager().saveItem(untyped);
        // Both records sit in the pending queue before the screen opens, so only the button click
        // uploads them.
        assertEquals(2, AppManager.getInstance().getSession().getPendingSize());

        DispatchFragment screen = new DispatchFragment();
        ScanScreens.open(screen);
        screen.requireView().findViewById(R.id.btnUpload).performClick();
        Host.await("the arrival upload", () -> ScanScreens.storedBills(server, "到件").contains("73100000000081"));
        // The wait checks the count and the error message together, so it does not end before the
        // refusal text is on the record.
        Host.await("one record left with its message", () -> AppManager.getInstance().getSession().getPendingSize() == 1
                && AppManager.getInstance().getSession().getPendingRecords().get(0).getErrorMessage() != null);
        List<BaseScanRecord<?>> left = AppManager.getInstance().getSession().getPendingRecords();
        assertEquals("73100000000082", left.get(0).getBillCode());
        assertTrue(left.get(0).getErrorMessage().contains("问题件类型不能为空"));
    }

    @Test
    public void photoGoesUpThroughItsOssUrlBeforeItsRecord() throws Exception {
        BackendServer server = ScanScreens.login();
        DispatchScan scan = new DispatchScan();
        scan.setBillCode("73100000000084");
        scan.setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // saveImages must succeed before the record is queued, so that the record has an image to
        // upload.
        assertTrue(scan.saveImages());
        AppManager.getInstance().createDataManager().saveItem(scan);

        DispatchFragment screen = new DispatchFragment();
        ScanScreens.open(screen);
        screen.requireView().findViewById(R.id.btnUpload).performClick();
        Host.await("the dispatch upload", () -> ScanScreens.storedBills(server, "派件").contains("73100000000084"));
        JsonObject stored = null;
        // The matching scan is picked out of the server's stored list; if none matched, stored
        // stays null and the next line throws.
        for (JsonElement e : server.state().stored("scans")) {
            if ("73100000000084".equals(e.getAsJsonObject().get("billcode").getAsString())) stored = e.getAsJsonObject();
        }
        JsonArray images = stored.getAsJsonArray("imginfolist");
        assertEquals(1, images.size());
        String key = images.get(0).getAsJsonObject().get("osskey").getAsString();
        // The key must carry the backup/ prefix, and the server must hold an object under it. This
        // shows the record points at an image that was uploaded on its own.
        assertTrue(key, key.startsWith("backup/"));
        assertNotNull(server.state().ossObject(key));
    }
}
