/*
 * Drives the dispatch scan screen under Robolectric against the in-memory backend. It signs in,
 * enters one code by typing and one through the add dialog, uploads both, and checks that the
 * server stored two bills under "派件" and that the local pending queue is empty. It then opens the
 * settings sheet, checks its labels and button order, and saves a typed delivery area. Each step
 * waits on Host.await for its effect before the next one acts, so later checks never see a
 * half-finished earlier step.
 */
package vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

import app.combine.DispatchSettingDialog;
import app.scan2.ScanScreens;
import backend.BackendServer;
import courier.CourierCompany;
import start.Host;

/** J18: dispatch scans, one typed and one from the add dialog, are queued and uploaded; the settings dialog saves. */
@RunWith(RobolectricTestRunner.class)
public class DispatchFragmentTest {

    @Test
    public void typedAndAddedCodesAreUploadedAsDispatch() throws Exception {
        // The returned server is queried later for the bills it stored.
        BackendServer server = ScanScreens.login();
        DispatchFragment screen = new DispatchFragment();
        BestActivity activity = ScanScreens.open(screen);
        // The screen's scan list; its item count is how each accepted code is observed.
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);

        // The two codes differ only in the last digit, and the list is expected to grow to one row
        // and then to two.
        ScanScreens.type(screen, "73100000000031");
        ScanScreens.submitCheck();
        Host.await("the typed row", () -> list.getAdapter().getItemCount() == 1);

        // the screen's menu as its activity builds it: add and settings beside bluetooth and flashlight
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built through the activity so the fragment's items are merged in; the two
        // asserts below prove the merge happened.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.action_scan_setting));
        assertNotNull(menu.findItem(R.id.action_scan_flashlight));
        // Selecting add opens an AddDispatchFragment, which the test holds no reference to, so it
        // is found by scanning the fragment manager.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_scan_add));
        // A one-element array lets the lambda below assign its find, since Java lambdas can only
        // capture effectively final locals.
        AddDispatchFragment[] add = new AddDispatchFragment[1];
        Host.await("the add dialog", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a view counts, because its fields are read next; if several
                // match, the last one wins.
                if (f instanceof AddDispatchFragment && f.getView() != null) add[0] = (AddDispatchFragment) f;
            }
            return add[0] != null;
        });
        TextInputView code = add[0].requireView().findViewById(R.id.vBillCode);
        code.getEditText().setText("73100000000032");
        add[0].requireView().findViewById(R.id.btnConfirm).performClick();
        ScanScreens.submitCheck();
        Host.await("the added row", () -> list.getAdapter().getItemCount() == 2);
        // Awaited because a confirm is expected to clear the dialog's field, ready for a next
        // code.
        Host.await("the dialog's field to clear", () -> code.getEditText().getText().length() == 0);

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        // Waits on the server's store first and then on the local queue, so the final count is
        // never read mid-upload.
        Host.await("the upload", () -> ScanScreens.storedBills(server, "派件").size() == 2);
        Host.await("the queue to empty", () -> AppManager.getInstance().getSession().getPendingSize() == 0);
        // Checked again once the queue has drained, so an extra upload would show up as more than
        // 2.
        assertEquals(2, ScanScreens.storedBills(server, "派件").size());

        // the settings dialog keeps the saved JT task number and saves a typed delivery area
        AppManager.getInstance().getUserInfo().setJtTaskNumber("T0009");
        // The task number is set just before the sheet opens, so the sheet must load it and save
        // it back unchanged.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_scan_setting));
        DispatchSettingDialog[] setting = new DispatchSettingDialog[1];
        Host.await("the settings dialog", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DispatchSettingDialog && f.getView() != null) setting[0] = (DispatchSettingDialog) f;
            }
            return setting[0] != null;
        });
        RecyclerView rows = setting[0].requireView().findViewById(R.id.rv_setting);
        // Measured and laid out by hand so RecyclerView binds its rows; without this,
        // findViewHolderForAdapterPosition(0) can return null and visibleTexts can miss rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // each row labels its fields; one cancel and one save close the sheet
        List<String> texts = Host.visibleTexts(setting[0].requireView());
        // Cancel and save must be the last two texts, in that order; the whole list is the failure
        // message.
        assertTrue(texts.toString(), texts.contains("派件区域") && texts.contains("扫描")
                && texts.indexOf("取消") == texts.size() - 2 && texts.indexOf("保存") == texts.size() - 1);
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_input)).setText("东区");
        // The text typed just above went into row 0, so row 0 is expected to be the delivery-area
        // row; the save writes the user info read below.
        setting[0].requireView().findViewById(R.id.tv_save).performClick();
        // The area is keyed by CourierCompany.BEX.id in the user's delivery-area map.
        assertEquals("东区", AppManager.getInstance().getUserInfo().getDeliveryAreaMap().get(CourierCompany.BEX.id));
        assertEquals("T0009", AppManager.getInstance().getUserInfo().getJtTaskNumber());
    }
}
