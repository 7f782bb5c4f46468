/*
 * Tests DataManager on a logged-in app. Saving then deleting a queued record must remove it. The
 * delete confirmation must answer false on cancel and true on confirm, removing the record only on
 * confirm, and the submit dialogs' delete confirmation must answer a cancel too. An upload to an
 * unreachable server must offer a retry that succeeds once the address is restored. Answers come
 * back as LiveData values or through a callback, so each step waits for them.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.gp.android.prirobex.core.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.arrive.ArriveFragment;
import java.util.Collections;

import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import start.Host;

/** J26 and the rules it rests on: deleting one queued record, and the delete dialog's two answers. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private DataManager data;

    @Before
    public void setUp() throws Exception {
        ScanScreens.login();
        data = AppManager.getInstance().createDataManager();
    }

    private ArriveScan queued(String bill) {
        ArriveScan scan = new ArriveScan();
        scan.setBillCode(bill);
        assertTrue(data.saveItem(scan));
        // findByKey returns the stored copy, which carries the local id the save assigned.
        BaseScanRecord<?> stored = data.findByKey(scan);
        assertNotNull(stored);
        return (ArriveScan) stored;
    }

    @Test
    public void deletingAStoredRecordRemovesItsRow() {
        ArriveScan stored = queued("73100000000061");
        // A nonzero local id shows the row was written to storage.
        assertTrue(stored.getLocalId() != 0);
        assertTrue(data.deleteItem(stored));
        assertNull(data.findByKey(stored));
    }

    @Test
    public void deleteDialogAnswersBothWays() throws Exception {
        ArriveFragment screen = new ArriveFragment();
        app.ext.AppSettings settings = AppManager.getInstance().getUserInfo();
        settings.setJtTaskNumber("T0001");
        // The task number is saved before the arrival screen opens, so the screen reads it at
        // start.
        settings.save();
        ScanScreens.open(screen);
        ArriveScan kept = queued("73100000000062");

        LiveData<Boolean> cancelled = data.confirmDelete(screen, kept);
        // press answers the dialog just shown; NEGATIVE leaves the record in place and posts
        // false.
        ScanScreens.press(ScanScreens.NEGATIVE);
        Host.await("the cancel answer", () -> cancelled.getValue() != null);
        assertFalse(cancelled.getValue());
        assertNotNull(data.findByKey(kept));

        // The same record is asked about a second time; POSITIVE deletes it and posts true.
        LiveData<Boolean> confirmed = data.confirmDelete(screen, kept);
        ScanScreens.press(ScanScreens.POSITIVE);
        Host.await("the delete answer", () -> confirmed.getValue() != null);
        assertTrue(confirmed.getValue());
        assertNull(data.findByKey(kept));

        // the submit dialogs' delete confirmation answers a cancel too, so a waiting sign flow goes on
        LiveData<Boolean> repeat = AppManager.getInstance().createSubmitDialogs().showDeleteConfirm(screen, queued("73100000000063"));
        ScanScreens.press(ScanScreens.NEGATIVE);
        Host.await("the repeat-dialog answer", () -> repeat.getValue() != null);
        assertEquals(Boolean.FALSE, repeat.getValue());
    }

    @Test
    public void failedUploadOffersARetryThatSendsAgain() throws Exception {
        // Logging in again here yields the server handle, whose address is needed to restore the
        // property later.
        backend.BackendServer server = ScanScreens.login();
        ArriveFragment screen = new ArriveFragment();
        app.ext.AppSettings settings = AppManager.getInstance().getUserInfo();
        settings.setJtTaskNumber("T0001");
        settings.save();
        ScanScreens.open(screen);
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode("73100000000064");
        Boolean[] done = new Boolean[1];
        // the server cannot be reached: the upload fails and the retry dialog asks
        System.setProperty("prirobex.server", "http://127.0.0.1:1");
        try {
            // The callback is a Kotlin function type, so it returns Unit. It records the upload's
            // final result, with the retry included.
            data.uploadList(screen, Collections.singletonList(arrive), ok -> {
                done[0] = ok;
                return kotlin.Unit.INSTANCE;
            });
            Host.await("the retry dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The real address is restored in finally before the retry is pressed, so the dead
            // address does not stay set if the wait throws.
            System.setProperty("prirobex.server", server.baseUrl());
        }
        // Confirming the retry sends the same record again, this time to the restored address.
        ScanScreens.press(ScanScreens.POSITIVE);
        Host.await("the retried upload", () -> Boolean.TRUE.equals(done[0]));
        assertTrue(ScanScreens.storedBills(server, "到件").contains("73100000000064"));
    }
}
