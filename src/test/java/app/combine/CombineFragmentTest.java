package app.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/** J17: arrive-and-dispatch scans typed on the combine screen are queued, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CombineFragmentTest {

    @Test
    public void typedCodeIsQueuedAndUploadedAsArriveDispatch() throws Exception {
        BackendServer server = ScanScreens.login();
        CombineFragment screen = new CombineFragment();
        ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);

        ScanScreens.type(screen, "73100000000021");
        Host.await("the row", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, AppManager.getInstance().getSession().getPendingSize());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        Host.await("the upload", () -> ScanScreens.storedBills(server, "到派").contains("73100000000021"));
        Host.await("the queue to empty", () -> AppManager.getInstance().getSession().getPendingSize() == 0);
        assertTrue(list.getAdapter().getItemCount() == 0);
    }
}
