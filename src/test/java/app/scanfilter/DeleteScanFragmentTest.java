/*
 * Queues an arrive scan and a dispatch scan with the same bill code through DataManager, opens
 * DeleteScanFragment, selects the arrive type and types the code. The screen lists the one deleted
 * record. Afterwards only the dispatch scan is found by key, and the session counts one pending
 * scan.
 */
package app.scanfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan.model.ArriveScan;
import app.scan.model.DispatchScan;
import app.scan2.DataManager;
import app.scan2.ScanScreens;
import start.Host;

/** J26: the delete screen removes the queued scans of the selected types for a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class DeleteScanFragmentTest {

    @Test
    public void scannedCodeDeletesOnlyTheSelectedType() throws Exception {
        ScanScreens.login();
        DataManager data = AppManager.getInstance().createDataManager();
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode("73100000000071");
        DispatchScan dispatch = new DispatchScan();
        dispatch.setBillCode("73100000000071");
        data.saveItem(arrive);
        data.saveItem(dispatch);

        DeleteScanFragment screen = new DeleteScanFragment();
        ScanScreens.open(screen);
        // The type is selected before the code is typed, so the delete applies to arrive scans
        // only.
        screen.requireView().findViewById(R.id.tv_arrive).performClick();
        ScanScreens.type(screen, "73100000000071");
        RecyclerView list = screen.requireView().findViewById(R.id.rv_list);
        // The single row is the deleted arrive scan, not the kept dispatch scan.
        Host.await("the deleted row", () -> list.getAdapter().getItemCount() == 1);

        assertNull(data.findByKey(arrive));
        assertNotNull(data.findByKey(dispatch));
        assertEquals(1, AppManager.getInstance().getSession().getPendingSize());
    }
}
