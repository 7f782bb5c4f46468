/*
 * Opens the batch-sign screen with two records and checks what reaches the test backend. Each
 * record is filled from a bill-info request, so the screen gets the same detail and items it would
 * get from a scan. Tapping the intercept control on the first row must store one intercept log
 * with action 1. Submitting with a signer name must then store the second bill among those signed
 * under "签收".
 */
package app.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.scan.model.SignRecord;
import app.scan2.ScanScreens;
import app.waybill.WaybillDetail;
import app.waybill.WaybillInfoQuery;
import backend.BackendServer;
import start.Host;

/** J20: batch sign from the delivery list: an intercept report for the labelled bill, the rest signed. */
@RunWith(RobolectricTestRunner.class)
public class SignScanAddFragmentTest {

    /**
     * Builds one record as the screen expects it: the bill code, the full bill detail from a
     * billInfoRequest that runs at once through execute, used as its batch, and that detail's
     * corp-type items.
     */
    private SignRecord record(String bill) {
        SignRecord sign = new SignRecord();
        sign.setBillCode(bill);
        WaybillInfoQuery query = new WaybillInfoQuery();
        query.setBillCode(bill);
        WaybillDetail detail = AppManager.getInstance().getSettings().billInfoRequest(query).execute().getData();
        sign.setBatch(detail);
        sign.setItems(detail.getCorpTypeItems());
        return sign;
    }

    @Test
    public void interceptIsReportedAndTheOthersSigned() throws Exception {
        BackendServer server = ScanScreens.login();
        List<SignRecord> records = new ArrayList<>();
        records.add(record("YT0000000000002"));
        records.add(record("73100000000121"));
        SignScanAddFragment screen = new SignScanAddFragment();
        screen.setDataList(records);
        ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.vRecyclerView);
        Host.await("the rows", () -> list.getAdapter().getItemCount() == 2);
        // Lays out both rows, 4000 high so both fit, because holders exist only after a layout
        // pass.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vIntercept).performClick();
        // The intercept is sent as soon as its control is tapped, before any submit, so the stored
        // list is checked right away.
        Host.await("the intercept report", () -> server.state().stored("intercepts").size() == 1);
        JsonArray logs = server.state().stored("intercepts");
        assertEquals(1, logs.get(0).getAsJsonObject().get("action").getAsInt());

        ((TextInputView) screen.requireView().findViewById(R.id.vSignMan)).setInputText("本人", true);
        screen.requireView().findViewById(R.id.vSubmit).performClick();
        Host.await("the signs", () -> ScanScreens.storedBills(server, "签收").contains("73100000000121"));
        // The wait already found the second bill. This only rechecks that the signed set is not
        // empty.
        assertTrue(ScanScreens.storedBills(server, "签收").size() >= 1);
    }
}
