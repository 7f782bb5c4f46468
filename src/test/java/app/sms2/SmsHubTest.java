/*
 * Runs the SMS hub end to end under Robolectric against the test BackendServer. Records are sent
 * through the app's client or saved straight into the local database, and the tests then walk the
 * hub's screens with SmsScreens.next and Host.await. After that they check what the server stored:
 * the sms and scans rows and the sms balance. The tests share static helpers: sent to create
 * records, dialog to wait for an overlay, and sentOk to poll the server.
 */
package app.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.home.HomeFragment;
import app.home.Screens;
import app.model.SmsRecord;
import app.scan.model.ArriveScan;
import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/** J36: the SMS hub's records (filters, search, detail), resend of a failed one, consume and recharge records, pending ones sent after their scans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough to show every row of the lists
public class SmsHubTest {

    /** Sends one SMS through the app's client (a bad number makes a failed record). */
    static void sent(String phone) {
        // One record with template T002, sent as a one-item list; the call runs synchronously
        // through execute and must return a successful HTTP response.
        SmsRecord record = new SmsRecord();
        record.setRecipientPhone(phone);
        record.setSmsTemplateCode("T002");
        List<SmsRecord> list = new ArrayList<>();
        list.add(record);
        assertTrue(AppManager.Companion.getInstance().getSettings().smsSendRequest(list).execute().isSuccessful());
    }

    /** The dialog a screen opened over itself, once it shows. */
    private static <T extends androidx.fragment.app.Fragment> T dialog(androidx.fragment.app.Fragment over, Class<T> type) throws Exception {
        // Both conditions are needed: the fragment may be attached before its view exists, and
        // callers go straight to requireView.
        Host.await(type.getSimpleName(), () -> Screens.find(over.requireActivity(), type) != null
                && Screens.find(over.requireActivity(), type).getView() != null);
        return Screens.find(over.requireActivity(), type);
    }

    /**
     * True when any stored sms row has this recipient and a gpsmssendstatus of 0; the resend
     * checks poll this until the server holds such a row.
     */
    private static boolean sentOk(BackendServer server, String phone) {
        for (JsonElement e : server.state().stored("sms")) {
            if (phone.equals(e.getAsJsonObject().get("recipientphone").getAsString())
                    && e.getAsJsonObject().get("gpsmssendstatus").getAsInt() == 0) return true;
        }
        return false;
    }

    @Test
    public void recordsFiltersSearchDetailResendAndTradeRecords() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        BackendServer server = Host.backend();
        // Gives S0101 a balance of 100 so that the resend later has something to charge.
        server.addSmsBalance("S0101", 100);
        // With a non-negative nanoTime the suffix is between 10000 and 19999; for example, a
        // remainder of 4321 gives 13900014321, an 11-digit number.
        String good = "139000" + (System.nanoTime() % 10000 + 10000);
        // Its length varies with the remainder; for example, 42 gives 1242. The record it makes is
        // the one that the failed filter and the resend screen expect.
        String bad = "12" + (System.nanoTime() % 100000);
        sent(good);
        sent(bad);
        Screens.click(Screens.find(activity, HomeFragment.class).requireView(), "短信管理");
        SmsManageFragment hub = SmsScreens.next(activity, SmsManageFragment.class);
        // Waits until both statistics labels show before it leaves the hub.
        Host.await("statistics", () -> Screens.shows(hub.requireView(), "今日发送") && Screens.shows(hub.requireView(), "短信余额"));

        Screens.click(hub.requireView(), "短信记录");
        SmsRecordFragment records = SmsScreens.next(hub.requireActivity(), SmsRecordFragment.class);
        View root = records.requireView();
        Host.await("records", () -> Screens.shows(root, good) && Screens.shows(root, bad));
        // Opens the status filter and chooses the failed status; after that only the bad number
        // should be listed.
        root.findViewById(R.id.status).performClick();
        Screens.click(dialog(records, SmsStatusDialog.class).requireView(), "发送失败");
        Host.await("failed only", () -> Screens.shows(root, bad) && !Screens.shows(root, good));
        // Narrows the list with the three-day time filter; the bad record was sent moments ago, so
        // it must still show.
        root.findViewById(R.id.time).performClick();
        TimeFilterDialog time = dialog(records, TimeFilterDialog.class);
        time.requireView().findViewById(R.id.threeDay).performClick();
        time.requireView().findViewById(R.id.okButton).performClick();
        Host.await("three days", () -> Screens.shows(root, "3天内") && Screens.shows(root, bad));

        root.findViewById(R.id.searchInput).performClick();
        SearchRecordFragment search = SmsScreens.next(records.requireActivity(), SearchRecordFragment.class);
        TextInputView input = search.requireView().findViewById(R.id.etSearch);
        input.getEditText().setText(good);
        // The search runs from the input's right-hand text, not from a keyboard action.
        input.getRightText().performClick();
        RecyclerView found = search.requireView().findViewById(R.id.rv);
        Host.await("found", () -> Screens.shows(found, good) && !Screens.shows(found, bad));
        // The first result is the good record, because the search above left only that one.
        found.getChildAt(0).performClick();
        SmsDetailFragment detail = SmsScreens.next(search.requireActivity(), SmsDetailFragment.class);
        assertTrue(Screens.shows(detail.requireView(), good));

        Screens.click(hub.requireView(), "失败重发");
        SmsResendFragment resend = SmsScreens.next(hub.requireActivity(), SmsResendFragment.class);
        RecyclerView failed = resend.requireView().findViewById(R.id.rv);
        Host.await("failed records", () -> Screens.shows(resend.requireView(), bad));
        // Screens.text returns the inner text view, so this climbs until it reaches a direct child
        // of the list, which is the row root whose edit link and checkbox are found next.
        View row = Screens.text(failed, bad);
        while (row.getParent() != failed) row = (View) row.getParent();
        String fixed = "139111" + (System.nanoTime() % 10000 + 10000);
        row.findViewById(R.id.tv_phone).performClick();
        PhoneNumEditFragment edit = dialog(resend, PhoneNumEditFragment.class);
        ((EditText) edit.requireView().findViewById(R.id.et_phone)).setText(fixed);
        edit.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("phone edited", () -> Screens.shows(failed, fixed));
        // The row is looked up again by its new number, since the edit may have rebound the list.
        row = Screens.text(failed, fixed);
        while (row.getParent() != failed) row = (View) row.getParent();
        ((CheckBox) row.findViewById(R.id.cb)).performClick();
        resend.requireView().findViewById(R.id.btn_send).performClick();
        NumberListFragment numbers = dialog(resend, NumberListFragment.class);
        // One selected record costs one message, and the dialog must show that fee before
        // confirming.
        Host.await("fee", () -> Screens.shows(numbers.requireView(), "短信扣费：1条"));
        // The balance is read just before confirming, so the later check measures only this
        // resend.
        int balance = server.state().smsBalance("S0101");
        Screens.click(numbers.requireView(), "确认重发");
        Host.await("resent", () -> sentOk(server, fixed));
        Screens.click(hub.requireView(), "消费记录");
        // Counts every stored sms row for the edited number; exactly one shows that the confirm
        // sent the message once and did not repeat it.
        int sends = 0;
        for (JsonElement e : server.state().stored("sms")) {
            if (fixed.equals(e.getAsJsonObject().get("recipientphone").getAsString())) sends++;
        }
        assertEquals("resent once", 1, sends);
        // One message charged: for example, 100 before the resend leaves 99.
        assertEquals(balance - 1, server.state().smsBalance("S0101"));

        ConsumeRecordFragment consume = SmsScreens.next(hub.requireActivity(), ConsumeRecordFragment.class);
        Host.await("consume", () -> Screens.shows(consume.requireView(), "消费共"));
        Screens.click(hub.requireView(), "充值记录");
        RechargeRecordFragment recharge = SmsScreens.next(hub.requireActivity(), RechargeRecordFragment.class);
        RecyclerView orders = recharge.requireView().findViewById(R.id.rv);
        // A child count above zero means at least one recharge row has been laid out and can be
        // tapped.
        Host.await("recharges", () -> orders.getChildCount() > 0);
        orders.getChildAt(0).performClick();
        SmsRechargeDetailFragment order = SmsScreens.next(recharge.requireActivity(), SmsRechargeDetailFragment.class);
        assertTrue(Screens.shows(order.requireView(), "订单号"));

        // 待发送短信 → 发送: one upload with its dialog takes the pending scan up before the pending SMS
        ArriveScan scan = new ArriveScan();
        // The scan and the pending SMS share a bill code, so sending the SMS has a pending scan to
        // upload first.
        scan.setBillCode("73100000000091");
        AppManager.Companion.getInstance().createDataManager().saveItem(scan);
        SmsRecord pending = new SmsRecord();
        pending.setRecipientPhone("13922200001");
        pending.setSmsTemplateCode("T002");
        pending.setBillCode("73100000000091");
        // Saved straight into the local database as pending rather than sent, so that it appears
        // in the pending list.
        pending.setStatus("STATUS_PENDING");
        AppManager.Companion.getInstance().getDatabase().saveAll(pending);
        Screens.click(hub.requireView(), "待发送短信");
        SmsResendFragment2 waiting = SmsScreens.next(hub.requireActivity(), SmsResendFragment2.class);
        Host.await("the pending SMS", () -> Screens.shows(waiting.requireView(), "13922200001"));
        Screens.text(waiting.requireView(), "13922200001").performClick(); // its number, edited before it is sent
        PhoneNumEditFragment pendingEdit = dialog(waiting, PhoneNumEditFragment.class);
        ((EditText) pendingEdit.requireView().findViewById(R.id.et_phone)).setText("13922200002");
        pendingEdit.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("the pending number edited", () -> Screens.shows(waiting.requireView(), "13922200002"));
        waiting.requireView().findViewById(R.id.btn_send).performClick();
        Host.await("sent", () -> sentOk(server, "13922200002"));
        // The starting values make the final check fail if either row is missing: Long.MAX_VALUE
        // is never at most 0. When a bill code or number matches more than once, the last match
        // wins.
        long scanned = Long.MAX_VALUE, sentAt = 0;
        for (JsonElement e : server.state().stored("scans")) {
            if ("73100000000091".equals(e.getAsJsonObject().get("billcode").getAsString())) scanned = e.getAsJsonObject().get("processtime").getAsLong();
        }
        for (JsonElement e : server.state().stored("sms")) {
            if ("13922200002".equals(e.getAsJsonObject().get("recipientphone").getAsString())) sentAt = e.getAsJsonObject().get("sendtime").getAsLong();
        }
        // Compares the server's process time of the scan with the send time of the SMS.
        assertTrue("the scan reached the server before its SMS", scanned <= sentAt);
    }

    /** The pending list's rows keep their own template after a delete reloads the list over the same row views. */
    @Test
    public void pendingRowsShowTheirOwnTemplateAfterADelete() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        // The middle record has no template, so its row must show no template text at all.
        String[][] records = {{"13922200011", "T001"}, {"13922200012", null}, {"13922200013", "T002"}};
        for (String[] r : records) {
            SmsRecord record = new SmsRecord();
            record.setRecipientPhone(r[0]);
            record.setSmsTemplateCode(r[1]);
            record.setStatus("STATUS_PENDING");
            AppManager.Companion.getInstance().getDatabase().saveAll(record);
        }
        Screens.click(Screens.find(activity, HomeFragment.class).requireView(), "短信管理");
        SmsManageFragment hub = SmsScreens.next(activity, SmsManageFragment.class);
        Screens.click(hub.requireView(), "待发送短信");
        SmsResendFragment2 waiting = SmsScreens.next(hub.requireActivity(), SmsResendFragment2.class);
        // The two texts are the templates of the other two records, so both must appear before any
        // row is ticked.
        Host.await("the templates", () -> Screens.shows(waiting.requireView(), "已到朝阳驿站") && Screens.shows(waiting.requireView(), "已放置多日"));
        for (String phone : new String[]{"13922200012", "13922200013"}) {
            ((View) Screens.text(waiting.requireView(), phone).getParent()).findViewById(R.id.cb).performClick();
        }
        waiting.requireView().findViewById(R.id.btn_del).performClick();
        ScanScreens.press(android.content.DialogInterface.BUTTON_NEGATIVE); // 确定
        // Once 13922200011 is gone the list has reloaded over the reused row views, and the other
        // template's text must still show.
        Host.await("the list without the deleted record", () -> !Screens.shows(waiting.requireView(), "13922200011")
                && Screens.shows(waiting.requireView(), "已放置多日"));
        // If a reused row view kept its old text, the first template would still show on the row
        // without one.
        assertEquals("no template on the row that has none", false, Screens.shows(waiting.requireView(), "已到朝阳驿站"));
    }
}
