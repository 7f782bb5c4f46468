/*
 * Sends SMS from the send screen, reached through the home "短信管理" hub and its "发送短信" entry, after
 * the "到件通知" template is picked in the chooser. The first test types numbers into the search
 * field: a refused number adds no row and two valid ones add two. Confirming then stores one SMS
 * per number on the backend and takes 2 off site S0101's balance. The second test uses courier03:
 * its site first gets its own template through the client, then a single send must end in a
 * balance warning with nothing stored. sentTo counts stored sends by recipient.
 */
package app.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;
import app.home.Screens;
import backend.BackendServer;
import start.Host;

/** J33: sending an SMS with a template to typed numbers, with the code's own checks. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    /** Opens the send screen from the home menu's SMS hub and picks a template through the shown chooser. */
    static SendSmsFragment sendScreen(MainActivity activity) throws Exception {
        Screens.click(Screens.find(activity, HomeFragment.class).requireView(), "短信管理");
        SmsManageFragment hub = SmsScreens.next(activity, SmsManageFragment.class);
        Screens.click(hub.requireView(), "发送短信");
        SendSmsFragment send = SmsScreens.next(hub.requireActivity(), SendSmsFragment.class);
        // on first open no template is chosen yet: the chooser shows by its word
        Screens.click(send.requireView(), "选择模板");
        TempManageFragment temps = SmsScreens.next(send.requireActivity(), TempManageFragment.class);
        Host.await("templates", () -> Screens.text(temps.requireView(), "到件通知") != null);
        Screens.click(temps.requireView(), "到件通知");
        // The pick is returned to the send screen, which then shows the template title.
        Host.await("template picked", () -> Screens.shows(send.requireView(), "到件通知"));
        SmsScreens.closeFinished();
        return send;
    }

    /**
     * Waits until the confirm dialog exists and has a view, since it can be added before its view
     * is made and requireView would throw then.
     */
    private static SendConfirmDialog confirmDialog(SendSmsFragment send) throws Exception {
        Host.await("confirm", () -> Screens.find(send.requireActivity(), SendConfirmDialog.class) != null
                && Screens.find(send.requireActivity(), SendConfirmDialog.class).getView() != null);
        return Screens.find(send.requireActivity(), SendConfirmDialog.class);
    }

    /**
     * Counts entries in the backend's stored "sms" array whose recipientphone matches. A count of
     * exactly 1 rules out both a missing send and a duplicate one.
     */
    private static int sentTo(BackendServer server, String phone) {
        int n = 0;
        for (JsonElement e : server.state().stored("sms")) {
            if (phone.equals(e.getAsJsonObject().get("recipientphone").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void sendsToTwoTypedNumbersAndChargesTheBalance() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        BackendServer server = Host.backend();
        // Adds 100 so the two sends can be paid for, and reads the balance afterwards as the
        // baseline, because the site may already hold some.
        server.addSmsBalance("S0101", 100);
        int before = server.state().smsBalance("S0101");
        SendSmsFragment send = sendScreen(activity);
        View root = send.requireView();
        EditText input = root.findViewById(R.id.et_search);
        RecyclerView rows = root.findViewById(R.id.rv);
        int shown = rows.getAdapter().getItemCount();
        // This eleven-digit number is refused, so the row count stays as it was.
        input.setText("12345678901");
        assertEquals("a wrong number is refused", shown, rows.getAdapter().getItemCount());
        // Each valid number set in turn adds one row, so the count grows by exactly two.
        input.setText("13911112222");
        input.setText("13911113333");
        assertEquals(shown + 2, rows.getAdapter().getItemCount());

        Screens.click(root, "发送");
        SendConfirmDialog confirm = confirmDialog(send);
        assertNotNull(confirm);
        confirm.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("two sends", () -> sentTo(server, "13911112222") == 1 && sentTo(server, "13911113333") == 1);
        // Each recipient costs one unit, so the balance drops by 2.
        assertEquals("one SMS each", before - 2, server.state().smsBalance("S0101"));
    }

    @Test
    public void tooLittleBalanceRefusesTheSend() throws Exception {
        // No balance is added for courier03's site here, which is why the send must be refused.
        MainActivity activity = SmsScreens.start("courier03");
        BackendServer server = Host.backend();
        // the empty site gets its own template first, through the app's client
        app.model.SmsTemplate own = new app.model.SmsTemplate();
        own.setTemplateTitle("到件通知");
        own.setTemplateContent("您的快递已到海淀驿站，取件码{编号}。");
        // The template is saved through the client before the screen opens, so the chooser can
        // list "到件通知" for this site.
        assertTrue(com.gp.android.prirobex.core.AppManager.Companion.getInstance().getSettings()
                .smsTemplateUpdateRequest(own).execute().isSuccessful());
        SendSmsFragment send = sendScreen(activity);
        View root = send.requireView();
        ((EditText) root.findViewById(R.id.et_search)).setText("13922224444");
        // This btn_ok is the send screen's own send button. The one on the next line belongs to
        // the confirm dialog.
        root.findViewById(R.id.btn_ok).performClick();
        confirmDialog(send).requireView().findViewById(R.id.btn_ok).performClick();
        // Either the warning text on the window or an AlertDialogFragment counts as the prompt.
        // The assert after it proves that nothing was stored for the number.
        Host.await("balance prompt", () -> Screens.shows(send.requireActivity().getWindow().getDecorView(), "短信余额不足")
                || Screens.find(send.requireActivity(), app.base.AlertDialogFragment.class) != null);
        assertEquals(0, sentTo(server, "13922224444"));
    }
}
