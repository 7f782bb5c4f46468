package app.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/** J19: sign scans need a signer without sensitive words, then go up with the signer's name. */
@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest {

    @Test
    public void signsWithASafeSignerAreUploaded() throws Exception {
        BackendServer server = ScanScreens.login();
        SignFragment screen = new SignFragment();
        ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        TextInputView signer = screen.requireView().findViewById(R.id.vSignMan);

        signer.setInputText("违禁品", true);
        ScanScreens.type(screen, "73100000000041");
        Host.await("the refusal", () -> list.getAdapter().getItemCount() == 0 && !screen.isCancelable());
        assertEquals(0, AppManager.getInstance().getSession().getPendingSize());

        signer.setInputText("本人", true);
        ScanScreens.type(screen, "73100000000041");
        confirmCheck();
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);
        ScanScreens.type(screen, "73100000000042");
        confirmCheck();
        Host.await("the second row", () -> list.getAdapter().getItemCount() == 2);

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        Host.await("the upload", () -> ScanScreens.storedBills(server, "签收").size() == 2);
        for (JsonElement e : server.state().stored("scans")) {
            if ("签收".equals(e.getAsJsonObject().get("scantypename").getAsString())) {
                assertEquals("本人", e.getAsJsonObject().get("signman").getAsString());
            }
        }
        assertTrue(ScanScreens.storedBills(server, "签收").contains("73100000000042"));
    }

    /** Submits the arrive/dispatch check the app asks for a parcel not yet arrived or dispatched. */
    private static void confirmCheck() throws Exception {
        Host.await("the check dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
    }
}
