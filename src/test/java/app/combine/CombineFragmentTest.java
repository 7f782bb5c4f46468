/*
 * Exercises the combine screen against the backend that the test logs into. A typed code becomes a
 * list row and a pending session entry. The upload button sends it, after which the pending count
 * and the list both reach zero. The second test first saves settings that turn on dispatch SMS
 * with a default template. Typing a code then opens a preview and a number editor, and the upload
 * sends one SMS record carrying the typed number and bill code.
 */
package app.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ext.AppSettings;
import app.home.Screens;
import app.model.SmsRecord;
import app.scan2.ScanScreens;
import app.sms.ScanPreviewFragment;
import app.sms.SmsSwitchFragment;
import app.sms2.PhoneNumEditFragment;
import backend.BackendServer;
import start.Host;

/** J17: arrive-and-dispatch scans typed on the combine screen are queued, then uploaded; with the SMS panel on an SMS goes too. */
@RunWith(RobolectricTestRunner.class)
public class CombineFragmentTest {

    @Test
    public void typedCodeIsQueuedAndUploadedAsArriveDispatch() throws Exception {
        BackendServer server = ScanScreens.login();
        CombineFragment screen = new CombineFragment();
        ScanScreens.open(screen);
        // The list is read from the screen's own view, so its adapter reflects what the screen
        // shows.
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);

        ScanScreens.type(screen, "73100000000021");
        Host.await("the row", () -> list.getAdapter().getItemCount() == 1);
        // The row and the session's pending queue grow together: one typed code gives one pending
        // entry.
        assertEquals(1, AppManager.getInstance().getSession().getPendingSize());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        // The server stores the bill under the kind given to storedBills, and the wait polls until
        // the bill appears there.
        Host.await("the upload", () -> ScanScreens.storedBills(server, "到派").contains("73100000000021"));
        // The queue emptying and the list clearing are awaited separately, because they need not
        // happen in the same step.
        Host.await("the queue to empty", () -> AppManager.getInstance().getSession().getPendingSize() == 0);
        Host.await("the list to clear", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void withTheSmsPanelOnAnSmsIsQueuedAndSent() throws Exception {
        BackendServer server = ScanScreens.login();
        AppSettings settings = AppManager.getInstance().getUserInfo();
        settings.setDispatchSendSms(true);
        settings.setDefaultTempSendCode("T001");
        // save persists the settings before the screen is created and reads them.
        settings.save();
        // The balance is read before anything is sent, so the final comparison shows a charge.
        int balance = server.state().smsBalance("S0101");
        CombineFragment screen = new CombineFragment();
        BestActivity activity = ScanScreens.open(screen);
        // The panel's scan result must be loaded before a code is typed.
        Host.await("the panel's template", () -> Screens.find(activity, SmsSwitchFragment.class).getScanResult() != null);

        ScanScreens.type(screen, "73100000000026");
        Host.await("the preview", () -> Screens.find(activity, ScanPreviewFragment.class) != null
                && Screens.find(activity, ScanPreviewFragment.class).getView() != null);
        // tvEdit on the preview opens the editor for the recipient number.
        Screens.find(activity, ScanPreviewFragment.class).requireView().findViewById(R.id.tvEdit).performClick();
        Host.await("the number editor", () -> Screens.find(activity, PhoneNumEditFragment.class) != null
                && Screens.find(activity, PhoneNumEditFragment.class).getView() != null);
        View editor = Screens.find(activity, PhoneNumEditFragment.class).requireView();
        ((EditText) editor.findViewById(R.id.et_phone)).setText("13800000026");
        // Confirming the number completes the scan, which then shows as the list's row.
        editor.findViewById(R.id.btn_ok).performClick();
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        Host.await("the row", () -> list.getAdapter().getItemCount() == 1);
        SmsRecord sms = new SmsRecord();
        // buildPendingQuery selects the queued SMS records, and exactly one exists before the
        // upload.
        assertEquals(1, AppManager.getInstance().getDatabase().queryValues(sms, sms.buildPendingQuery()).size());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        // The upload sends the queued SMS, and the server records exactly one.
        Host.await("the sms", () -> server.state().stored("sms").size() == 1);
        JsonObject sent = server.state().stored("sms").get(0).getAsJsonObject();
        assertEquals("13800000026", sent.get("recipientphone").getAsString());
        assertEquals("73100000000026", sent.get("billcode").getAsString());
        // The sent SMS is marked credited, and the site's balance ends below the value read before
        // sending.
        assertTrue(sent.get("iscredited").getAsBoolean());
        assertTrue(server.state().smsBalance("S0101") < balance);
    }
}
