/*
 * One ordered scenario on the arrival screen. It blanks the saved vehicle and task numbers, fills
 * and saves the settings dialog, and queues two typed codes plus one from the menu's add dialog.
 * It then uploads and checks what the backend stored. Finally it retypes an uploaded code and
 * types a two-digit code, expecting a toast for each and nothing queued. Dialogs are found by
 * searching the support fragment manager for a fragment of the wanted type whose view exists.
 */
package app.arrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/** J16: arrival scans typed and added on the arrival screen, its upload settings, upload of the queue, a repeat and a wrong code refused. */
@RunWith(RobolectricTestRunner.class)
public class ArriveFragmentTest {

    @Test
    public void typedCodesAreQueuedAndUploaded() throws Exception {
        BackendServer server = ScanScreens.login();
        app.ext.AppSettings settings = AppManager.getInstance().getUserInfo();
        // Blanking both values first means the T0001 asserted below can only come from the
        // dialog's save.
        settings.setJtTaskNumber("");
        settings.setYtVehicleNumber("");
        settings.save();
        ArriveFragment screen = new ArriveFragment();
        BestActivity activity = ScanScreens.open(screen);

        // courier01 has YTO and JT accounts bound, so the upload settings open and ask for the 车签号 and the task number
        ArriveSettingDialog[] setting = new ArriveSettingDialog[1];
        Host.await("the upload settings", () -> {
            // Only a fragment with a view counts, so the wait ends once the dialog's view exists.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ArriveSettingDialog && f.getView() != null) setting[0] = (ArriveSettingDialog) f;
            }
            return setting[0] != null;
        });
        // Checks the visible texts in order, so an added, removed or reordered field fails here.
        assertEquals(List.of("车签号", "扫描", "任务编号", "扫描", "取消", "保存"), Host.visibleTexts(setting[0].requireView()));
        ((EditText) setting[0].requireView().findViewById(R.id.et_input_1)).setText("V0001");
        ((EditText) setting[0].requireView().findViewById(R.id.et_input_2)).setText("T0001");
        setting[0].requireView().findViewById(R.id.btnSave).performClick();
        // Saving writes to the stored user info, which is read back here without reopening
        // anything.
        assertEquals("T0001", AppManager.getInstance().getUserInfo().getJtTaskNumber());

        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        ScanScreens.type(screen, "73100000000001");
        // Each code must add a row before the next one is typed, so the counts also prove that
        // neither code was refused.
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);
        ScanScreens.type(screen, "YT0000000000011");
        Host.await("the second row", () -> list.getAdapter().getItemCount() == 2);

        // the menu as the activity builds it: settings (YTO and JT accounts are bound) and add; add opens the add dialog
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.action_scan_setting));
        // Selecting the add item goes through onMenuItemSelected, the activity's own menu entry
        // point.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_scan_add));
        ArriveAddDialog[] add = new ArriveAddDialog[1];
        Host.await("the add dialog", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ArriveAddDialog && f.getView() != null) add[0] = (ArriveAddDialog) f;
            }
            return add[0] != null;
        });
        TextInputView code = add[0].requireView().findViewById(R.id.vBillCode);
        code.getEditText().setText("73100000000021");
        // Confirm adds the row but leaves the dialog open, which is why btnClose is pressed after
        // the wait.
        add[0].requireView().findViewById(R.id.btnConfirm).performClick();
        Host.await("the added row", () -> list.getAdapter().getItemCount() == 3);
        add[0].requireView().findViewById(R.id.btnClose).performClick();
        // The two typed codes and the added one, none of them uploaded yet.
        assertEquals(3, AppManager.getInstance().getSession().getPendingSize());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        // The wait is on the backend's stored scans of this type rather than on the screen.
        Host.await("the upload", () -> ScanScreens.storedBills(server, "到件").size() == 3);
        List<String> stored = ScanScreens.storedBills(server, "到件");
        assertTrue(stored.contains("73100000000001") && stored.contains("YT0000000000011"));
        JsonObject yt = null;
        // If no stored scan has the YT code, yt stays null and the next line throws.
        for (JsonElement e : server.state().stored("scans")) if ("YT0000000000011".equals(e.getAsJsonObject().get("billcode").getAsString())) yt = e.getAsJsonObject();
        // String.valueOf of a JsonElement gives its JSON text, so the quotes are part of the
        // expected value.
        assertEquals("the YT bill carries the 车签号 entered", "\"V0001\"", String.valueOf(yt.get("vehiclenumber")));
        // Checked after the backend wait, because the stored scans alone do not show that the
        // local queue was cleared.
        Host.await("the queue to empty", () -> AppManager.getInstance().getSession().getPendingSize() == 0);

        ScanScreens.type(screen, "73100000000001");
        // Retyping an uploaded code is refused with a message naming it, and the pending count
        // stays at 0.
        Host.await("the repeat message", () -> "单号重复:73100000000001已做到件扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppManager.getInstance().getSession().getPendingSize());

        ScanScreens.type(screen, "12");
        // A two-digit code is refused, and the screen stays visible afterwards.
        Host.await("the wrong-code message", () -> "单号错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.requireView().getVisibility());
    }
}
