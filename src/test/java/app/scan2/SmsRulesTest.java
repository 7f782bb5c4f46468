/*
 * Tests two SmsRepository rules: checkSmsBalance against the site's balance on the BackendServer,
 * and computeLengthAfterLabels on templates with braced labels. answer() waits until the returned
 * LiveData holds a value, because the balance check answers later.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.home.HomeFragment;
import app.home.Screens;
import start.Host;

/** The SMS rules the sends rest on: the balance check against the stand-in and the length count. */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {

    private static Boolean answer(LiveData<Boolean> check) throws Exception {
        Host.await("balance", () -> check.getValue() != null);
        return check.getValue();
    }

    @Test
    public void balanceMustExceedTheNeededCount() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        HomeFragment home = Screens.find(activity, HomeFragment.class);
        SmsRepository sms = AppManager.Companion.getInstance().createSmsRepository();
        int balance = Host.backend().state().smsBalance("S0101");
        // With a balance of 10, asking for 10 gives false and asking for 9 gives true, so the
        // balance must be strictly greater than the need.
        assertFalse("equal is not enough", answer(sms.checkSmsBalance(home, balance)));
        assertTrue(answer(sms.checkSmsBalance(home, balance - 1)));
    }

    @Test
    public void lengthCountsFilledLabels() throws Exception {
        Host.freshApp();
        SmsRepository sms = AppManager.Companion.getInstance().createSmsRepository();
        // The template 取件{编号} is 6 characters long. Its 4-character label {编号} is replaced by 8,
        // giving 6 - 4 + 8 = 10.
        assertEquals(6 - 4 + 8, sms.computeLengthAfterLabels("取件{编号}", List.of("编号")));
        // The template is 8 characters long and its 6-character label becomes 11, giving 13. 编号
        // does not occur in the template and adds 0.
        assertEquals(8 - 6 + 11 + 0, sms.computeLengthAfterLabels("电话{电话号码}", List.of("电话号码", "编号")));
        // A null template counts as length 0.
        assertEquals(0, sms.computeLengthAfterLabels(null, List.of("编号")));
    }
}
