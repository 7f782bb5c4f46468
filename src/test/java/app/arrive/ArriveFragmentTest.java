package app.arrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/** J16: arrival scans typed on the arrival screen, its upload settings, upload of the queue, a repeat and a wrong code refused. */
@RunWith(RobolectricTestRunner.class)
public class ArriveFragmentTest {

    @Test
    public void typedCodesAreQueuedAndUploaded() throws Exception {
        BackendServer server = ScanScreens.login();
        app.ext.AppSettings settings = AppManager.getInstance().getUserInfo();
        settings.setJtTaskNumber("");
        settings.save();
        ArriveFragment screen = new ArriveFragment();
        BestActivity activity = ScanScreens.open(screen);

        // courier01 has a JT account bound, so the upload settings open and ask for the task number
        ArriveSettingDialog[] setting = new ArriveSettingDialog[1];
        Host.await("the upload settings", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ArriveSettingDialog && f.getView() != null) setting[0] = (ArriveSettingDialog) f;
            }
            return setting[0] != null;
        });
        ((EditText) setting[0].requireView().findViewById(R.id.et_input_2)).setText("T0001");
        setting[0].requireView().findViewById(R.id.btnSave).performClick();
        assertEquals("T0001", AppManager.getInstance().getUserInfo().getJtTaskNumber());

        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        ScanScreens.type(screen, "73100000000001");
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);
        ScanScreens.type(screen, "73100000000011");
        try {
            Host.await("the second row", () -> list.getAdapter().getItemCount() == 2);
        } catch (AssertionError e) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new AssertionError("rows=" + list.getAdapter().getItemCount() + " pending=" + AppManager.getInstance().getSession().getPendingSize() + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + d + " showing=" + (d != null && d.isShowing())
                    + " texts=" + (d != null && d.getWindow() != null ? Host.visibleTexts(d.getWindow().getDecorView()) : null), e);
        }
        assertEquals(2, AppManager.getInstance().getSession().getPendingSize());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        Host.await("the upload", () -> ScanScreens.storedBills(server, "到件").size() == 2);
        List<String> stored = ScanScreens.storedBills(server, "到件");
        assertTrue(stored.contains("73100000000001") && stored.contains("73100000000011"));
        Host.await("the queue to empty", () -> AppManager.getInstance().getSession().getPendingSize() == 0);

        ScanScreens.type(screen, "73100000000001");
        Host.await("the repeat message", () -> "单号重复:73100000000001已做到件扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppManager.getInstance().getSession().getPendingSize());

        ScanScreens.type(screen, "12");
        Host.await("the wrong-code message", () -> "单号错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.requireView().getVisibility());
    }
}
