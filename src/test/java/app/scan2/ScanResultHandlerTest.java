/*
 * Drives ArriveFragment for courier03, who has no YTO account bound. Typing the bill first brings
 * the binding prompt, and cancelling the prompt leads on to the intercept dialog. Pressing that
 * dialog's negative button logs one intercept with action 1 on the BackendServer, and the scan
 * list stays empty because the parcel is held.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.gp.android.prirobex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.arrive.ArriveFragment;
import backend.BackendServer;
import start.Host;

/** J22: the server check of a scanned bill: brand-binding prompt, then the intercept label. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultHandlerTest {

    @Test
    public void unboundBrandPromptsThenInterceptLabelHoldsTheParcel() throws Exception {
        BackendServer server = ScanScreens.login("courier03");
        ArriveFragment screen = new ArriveFragment();
        ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);

        // the YTO bill has no YTO account bound for courier03: the binding prompt comes first
        ScanScreens.type(screen, "YT0000000000002");
        // The prompt is told apart from other dialogs by its tvCancel view.
        Host.await("the binding prompt", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvCancel) != null;
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tvContent)).getText().toString().contains("未绑定"));
        // Cancelling the prompt is what lets the check go on to the intercept dialog.
        prompt.findViewById(R.id.tvCancel).performClick();

        // then its intercept label: only the intercept button, and the parcel is held back
        Host.await("the intercept dialog", () -> {
            // The intercept dialog is any showing dialog other than the prompt, so the test
            // compares references.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != prompt && d != null && d.isShowing();
        });
        ScanScreens.press(ScanScreens.NEGATIVE);
        Host.await("the intercept log", () -> server.state().stored("intercepts").size() == 1);
        JsonArray logs = server.state().stored("intercepts");
        assertEquals("YT0000000000002", logs.get(0).getAsJsonObject().get("billcode").getAsString());
        assertEquals(1, logs.get(0).getAsJsonObject().get("action").getAsInt());
        // The condition is always true; the call is there for the waiting it does, so the list
        // count is read after the check has finished.
        Host.await("the check to end", () -> true);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
