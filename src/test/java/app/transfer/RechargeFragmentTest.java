/*
 * Opens the recharge page from the Mine page and checks that its options menu offers 转让 and that
 * choosing it opens the transfer screen. It then follows the first pay link on the charge page and
 * checks that the SMS balance of S0101 is unchanged. Finally it sends the orders link through the
 * web view client and checks that exactly one stored order exists with status 1.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.order.OrderBillFragment;
import app.ui.profile.MineScreens;
import start.Host;

/** J41: the recharge centre opens the stand-in's charge page and offers 转让; a purchase stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    @Test
    public void chargePageOpensAndAPurchaseStaysUnpaid() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        // The balance is captured before any purchase, to be compared after the pay link is
        // followed.
        int smsBefore = Host.backend().state().smsBalance("S0101");
        MineScreens.minePage(activity).requireView().findViewById(R.id.recharge).performClick();
        RechargeFragment page = MineScreens.opened(activity, RechargeFragment.class);
        // the menu as its activity builds it: 转让 opens the transfer screen
        RoboMenu menu = new RoboMenu(page.requireActivity());
        page.requireActivity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem transfer = menu.findItem(R.id.action_transfer);
        assertNotNull("the 转让 item is shown", transfer);
        // Going through onMenuItemSelected runs the activity's own handler, as a tap on the item
        // would.
        page.requireActivity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, transfer);
        MineScreens.opened(page.requireActivity(), TransferFragment.class);

        String url = MineScreens.loadedUrl(page);
        assertTrue(url, url.startsWith(System.getProperty("prirobex.server") + "/m/charge/planes?token="));
        String html = MineScreens.fetch(url);
        // Captures the first href that starts with pay?; for example, href="pay?id=1&amp;n=2"
        // gives the group pay?id=1&amp;n=2.
        Matcher buy = Pattern.compile("href=\"(pay\\?[^\"]+)\"").matcher(html);
        assertTrue(html, buy.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the relative link is
        // joined to the /m/charge/ path.
        MineScreens.fetch(System.getProperty("prirobex.server") + "/m/charge/" + buy.group(1).replace("&amp;", "&"));
        assertEquals(smsBefore, Host.backend().state().smsBalance("S0101"));

        // the page's "my orders" link: the order is there, unpaid
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "bestapp://app.example/charge-orders");
        OrderBillFragment orders = MineScreens.opened(page.requireActivity(), OrderBillFragment.class);
        View list = orders.getOrderPage().requireView();
        // The list's count text must reach 共 1 条 before the backend's stored orders are checked.
        Host.await("the unpaid order", () -> MineScreens.text(list, R.id.countText).equals("共 1 条"));
        assertEquals(1, Host.backend().state().stored("orders").size());
        assertEquals(1, Host.backend().state().stored("orders").get(0).getAsJsonObject().get("orderstatus").getAsInt()); // 1 = 待支付
    }
}
