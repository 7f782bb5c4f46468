/*
 * Walks the order and bill screen reached from the Mine page. After login, one unpaid order and
 * one outgoing transfer are created on the server. The test then checks the order page's month and
 * status filters, the order detail, the trade list, the trade detail and the trade-type filter,
 * each by the counts and labels shown. MineScreens supplies the navigation and view reading, and
 * Host.await polls until each list reflects the latest filter.
 */
package app.order;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.profile.MineScreens;
import courier.UserInfo;
import model.TransferRequest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import start.Host;

/** J43: orders and trades listed, filtered by month and status, and opened. */
@RunWith(RobolectricTestRunner.class)
public class OrderBillFragmentTest {

    /** One unpaid order, as the recharge page's buy link makes it, and one transfer out. */
    private static void makeAnOrderAndATrade() throws Exception {
        // The order is made by calling the pay URL directly with the cached user's token and
        // phone. The server address comes from the prirobex.server system property, and the
        // response is only closed.
        UserInfo user = AppManager.getInstance().getPageRepository().getCachedAccount();
        String pay = System.getProperty("prirobex.server") + "/m/charge/pay?token=" + user.getToken() + "&tel=" + user.getPhone() + "&itemcode=SMS100";
        new OkHttpClient().newCall(new Request.Builder().url(pay).build()).execute().close();
        TransferRequest transfer = new TransferRequest();
        transfer.setAccountId("202");
        transfer.setPackageId("1");
        transfer.setAmount(10);
        transfer.setPassword(app.ext.AppExtKt.hashString("abc123"));
        // execute sends the transfer synchronously, so it already exists on the server before any
        // screen loads.
        AppManager.getInstance().getSettings().packageVolumeTransferRequest(transfer).execute();
    }

    @Test
    public void listsFiltersAndOpensOrdersAndTrades() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        makeAnOrderAndATrade();
        MineScreens.minePage(activity).requireView().findViewById(R.id.orderBill).performClick();
        OrderBillFragment screen = MineScreens.opened(activity, OrderBillFragment.class);

        View orders = screen.getOrderPage().requireView();
        // The new order falls in this month, so the default filter (this month, all states) lists
        // it.
        Host.await("this month's order", () -> MineScreens.text(orders, R.id.countText).equals("共 1 条"));
        assertEquals("本月|全部", MineScreens.text(orders, R.id.filterText));

        orders.findViewById(R.id.filterText).performClick();
        OrderFilterFragment filter = MineScreens.shown(OrderFilterFragment.class);
        // tvTime2 selects the previous month, as the wait label says; the new order is not in it,
        // so the count drops to zero.
        filter.requireView().findViewById(R.id.tvTime2).performClick();
        filter.requireView().findViewById(R.id.btOk).performClick();
        Host.await("last month: none", () -> MineScreens.text(orders, R.id.countText).equals("共 0 条"));
        assertEquals("上月|全部", MineScreens.text(orders, R.id.filterText));

        // clearClickTimes resets the delegate's record of recent clicks, so this quick second tap
        // on the filter label is not dropped.
        screen.getOrderPage().getDelegate().clearClickTimes();
        orders.findViewById(R.id.filterText).performClick();
        OrderFilterFragment filter2 = MineScreens.shown(OrderFilterFragment.class);
        filter2.getDelegate().clearClickTimes();
        filter2.requireView().findViewById(R.id.tvTime1).performClick();
        RecyclerView statuses = filter2.requireView().findViewById(R.id.rvFilterItems);
        // Waits for all five state options before row 1 is picked; the label that follows shows
        // this is the unpaid state.
        Host.await("the order states", () -> statuses.getAdapter().getItemCount() == 5);
        MineScreens.row(statuses, 1).findViewById(R.id.tvFilterItem).performClick();
        filter2.requireView().findViewById(R.id.btOk).performClick();
        Host.await("this month, unpaid", () -> MineScreens.text(orders, R.id.countText).equals("共 1 条"));
        assertEquals("本月|待支付", MineScreens.text(orders, R.id.filterText));

        // Row 0 opens its detail in a screen started from the screen's activity. The detail's last
        // row, index 8 of 9, holds the order state.
        MineScreens.clickRow(orders.findViewById(R.id.recyclerView), 0);
        OrderDetailFragment detail = MineScreens.opened(screen.requireActivity(), OrderDetailFragment.class);
        RecyclerView rows = detail.requireView().findViewById(R.id.recyclerView);
        Host.await("the order's rows", () -> rows.getAdapter().getItemCount() == 9);
        assertEquals("待支付", MineScreens.text(MineScreens.row(rows, 8), R.id.valueText));

        // The bill page lists the transfer made earlier, and its detail shows eight rows.
        View trades = screen.getBillPage().requireView();
        Host.await("the transfer", () -> MineScreens.text(trades, R.id.summaryText).equals("共 1 条"));
        MineScreens.clickRow(trades.findViewById(R.id.recyclerView), 0);
        OrderDetailFragment2 trade = MineScreens.opened(screen.requireActivity(), OrderDetailFragment2.class);
        RecyclerView tradeRows = trade.requireView().findViewById(R.id.rvTrades);
        Host.await("the trade's rows", () -> tradeRows.getAdapter().getItemCount() == 8);

        screen.getBillPage().getDelegate().clearClickTimes();
        trades.findViewById(R.id.filterLabel).performClick();
        TradeFilterFragment tradeFilter = MineScreens.shown(TradeFilterFragment.class);
        RecyclerView types = tradeFilter.requireView().findViewById(R.id.rvOptions);
        // Of the six trade types, row 2 selects incoming transfers. The earlier transfer was
        // outgoing, so the count becomes zero.
        Host.await("the trade types", () -> types.getAdapter().getItemCount() == 6);
        MineScreens.row(types, 2).findViewById(R.id.tvFilterItem).performClick();
        tradeFilter.requireView().findViewById(R.id.btOk).performClick();
        Host.await("no transfer in", () -> MineScreens.text(trades, R.id.summaryText).equals("共 0 条"));
        assertEquals("本月|转账-收入", MineScreens.text(trades, R.id.filterLabel));
    }
}
