/*
 * Two checks of the SMS parts of the dispatch screen, which is reached from the main tabs through
 * the home entry "派件". The first saves the user settings with SMS off and T001 as the default
 * template. Tapping the switch must show a tip, and after its OK the panel must show with the
 * template text and the setting saved as on. The second hands the scan helper dispatch records
 * built from bill JSON. With 50 available, the preview shows the template content and the bill
 * code; with 0, a balance prompt appears, and its charge button opens the recharge screen in SMS
 * mode.
 */
package app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ext.AppSettings;
import app.home.HomeFragment;
import app.home.Screens;
import app.model.SmsRecord;
import app.model.SmsTemplate;
import app.scan.model.DispatchScan;
import app.transfer.RechargeFragment;
import app.waybill.WaybillDetail;
import courier.CourierCompany;
import start.Host;
import vc.DispatchFragment;

/** J31 SMS switch panel on the dispatch screen, J32 preview after a scan and the low-balance prompt. */
@RunWith(RobolectricTestRunner.class)
public class SmsPanelTest {

    /**
     * Clicks the text "派件" on the home screen and waits for the dispatch fragment that opens next.
     */
    static DispatchFragment dispatch(MainActivity activity) throws Exception {
        Screens.click(Screens.find(activity, HomeFragment.class).requireView(), "派件");
        return Screens.nextScreen(activity, DispatchFragment.class);
    }

    @Test
    public void switchTurnsOnWithItsTipAndShowsTheDefaultTemplate() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        // The settings are saved before the dispatch screen opens, so the panel starts switched
        // off with T001 as its default.
        AppSettings settings = AppManager.Companion.getInstance().getUserInfo();
        settings.setDefaultTempSendCode("T001");
        settings.setDispatchSendSms(false);
        settings.save();
        DispatchFragment screen = dispatch(activity);
        SmsSwitchFragment panel = Screens.find(screen.requireActivity(), SmsSwitchFragment.class);
        assertNotNull(panel);
        View root = panel.requireView();
        root.findViewById(R.id.vSwitch).performClick();
        // Turning SMS on shows a tip dialog first, and the SMS area becomes visible only after the
        // tip's OK.
        Host.await("tip", () -> Screens.find(screen.requireActivity(), SmsSwitchFragment.SmsTipFragment.class) != null);
        SmsSwitchFragment.SmsTipFragment tip = Screens.find(screen.requireActivity(), SmsSwitchFragment.SmsTipFragment.class);
        tip.requireView().findViewById(R.id.tvOk).performClick();
        Host.await("on", () -> root.findViewById(R.id.vSms).getVisibility() == View.VISIBLE);
        // The panel must show the text this test expects for the default code T001.
        Host.await("default template", () -> Screens.shows(root, "取件码{编号}"));
        assertTrue(panel.getEnabled());
        assertTrue(AppManager.Companion.getInstance().getUserInfo().getDispatchSendSms());
    }

    /** A dispatch record after a scan with SMS on, as the scan flow hands it to the preview. */
    private static DispatchScan scanned(String billJson) {
        // The bill code is fixed. Only the JSON passed in changes, and its smsavailablevolume
        // decides between the preview and the balance prompt.
        DispatchScan item = new DispatchScan();
        item.setBillCode("73100000000001");
        item.setItem(CourierCompany.ZTO);
        item.setBatch(app.kit.KitBase.getShared().getJsonKit().fromJson(billJson, WaybillDetail.class));
        SmsRecord sms = new SmsRecord();
        sms.setTemplateSource(app.kit.KitBase.getShared().getJsonKit().fromJson(
                "{\"templatecode\":\"T002\",\"templatecontent\":\"请凭取件码{编号}尽快领取。\"}", SmsTemplate.class));
        // The SmsRecord holding template T002 is attached through setLocation, and the preview
        // reads its template content.
        item.setLocation(sms);
        item.setDirty(true);
        return item;
    }

    @Test
    public void previewShowsTheTextAndNoBalanceOpensRecharge() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        DispatchFragment screen = dispatch(activity);
        AppManager.Companion.getInstance().createScanHelper()
                .startScan(screen, scanned("{\"billcode\":\"73100000000001\",\"smsavailablevolume\":50}"));
        Host.await("preview", () -> Screens.find(screen.requireActivity(), ScanPreviewFragment.class) != null
                && Screens.find(screen.requireActivity(), ScanPreviewFragment.class).getView() != null);
        ScanPreviewFragment preview = Screens.find(screen.requireActivity(), ScanPreviewFragment.class);
        assertTrue(Screens.shows(preview.requireView(), "请凭取件码{编号}尽快领取。"));
        assertTrue(Screens.shows(preview.requireView(), "73100000000001"));

        AppManager.Companion.getInstance().createScanHelper()
                .startScan(screen, scanned("{\"billcode\":\"73100000000001\",\"smsavailablevolume\":0}"));
        Host.await("balance prompt", () -> Screens.find(screen.requireActivity(), SmsBalanceFragment.class) != null);
        SmsBalanceFragment prompt = Screens.find(screen.requireActivity(), SmsBalanceFragment.class);
        Host.await("prompt view", () -> prompt.getView() != null);
        prompt.requireView().findViewById(R.id.tvCharge).performClick();
        RechargeFragment recharge = Screens.nextScreen(screen.requireActivity(), RechargeFragment.class);
        // getSmsMode being true shows that the prompt opened the recharge screen for SMS credit.
        assertTrue(recharge.getSmsMode());
        assertEquals(RechargeFragment.class, recharge.getClass());
    }
}
