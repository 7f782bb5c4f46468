package app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.filter.FilterDialogFragment;
import app.home.HomeFragment;
import app.home.HomeTest;
import app.home.Screens;
import app.scan.ViewIds;
import app.scan2.DeliveryListViewModel;
import app.sms2.SendSmsFragment;
import sign.query.DeliveryItem;
import start.Host;

/** J29 delivery list and J30 delivery detail and actions, from the home page's counters. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    static DeliveryFragment open(MainActivity activity) throws Exception {
        Screens.find(activity, HomeFragment.class).requireView().findViewById(R.id.vTransitStore).performClick();
        return Screens.nextScreen(activity, DeliveryFragment.class);
    }

    static List<String> pending() {
        List<String> codes = new ArrayList<>();
        List<DeliveryItem> items = AppManager.Companion.getInstance().getNetwork().getTabList(0).getValue();
        if (items != null) for (DeliveryItem item : items) codes.add(item.getBillCode());
        return codes;
    }

    @Test
    public void listsTheStandInsParcelsAndSearchSortDaysAndRefreshChangeIt() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        String first = HomeTest.arrive();
        String second = HomeTest.arrive();
        DeliveryFragment delivery = open(activity);
        View root = delivery.requireView();
        DeliveryListViewModel network = AppManager.Companion.getInstance().getNetwork();
        Host.await("parcels", () -> pending().contains(first) && pending().contains(second));
        assertTrue(Screens.shows(root, "待派件(" + pending().size() + ")"));

        ((TextInputView) root.findViewById(R.id.etSearch)).getEditText().setText(second);
        Host.await("search", () -> pending().equals(List.of(second)));
        ((TextInputView) root.findViewById(R.id.etSearch)).getEditText().setText("");
        Host.await("all again", () -> pending().contains(first));

        root.findViewById(R.id.tvSort).performClick();
        DeliverySortDialog sort = Screens.find(delivery.requireActivity(), DeliverySortDialog.class);
        sort.requireView().findViewById(ViewIds.secondSortOption).performClick();
        Host.await("oldest first", () -> pending().indexOf(first) < pending().indexOf(second));
        assertEquals(1, network.tabIndex);

        root.findViewById(R.id.tvStatus).performClick();
        DeliveryTimeFragment days = Screens.find(delivery.requireActivity(), DeliveryTimeFragment.class);
        days.requireView().findViewById(ViewIds.tvLastThreeDays).performClick();
        Host.await("three days", () -> "近三天".contentEquals(((TextView) root.findViewById(R.id.tvStatus)).getText()));
        assertEquals(3, network.loadDays);

        SwipeRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        String third = HomeTest.arrive();
        delivery.requestRefresh();
        Host.await("refreshed", () -> !refresh.isRefreshing() && pending().contains(third));
    }

    @Test
    public void detailCopiesCallsAndTheActionsOpenTheirScreens() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        String first = HomeTest.arrive();
        String second = HomeTest.arrive();
        DeliveryFragment delivery = open(activity);
        Host.await("parcels", () -> pending().contains(first) && pending().contains(second));
        DeliveryListFragment list = Screens.find(delivery.requireActivity(), DeliveryListFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.deliveryList);
        Host.await("rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        DeliveryDetailFragment detail = Screens.nextScreen(delivery.requireActivity(), DeliveryDetailFragment.class);
        View root = detail.requireView();
        TextView bill = root.findViewById(R.id.tvBillCode);
        bill.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bill.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        root.findViewById(R.id.btnSms).performClick();
        Screens.nextScreen(detail.requireActivity(), SendSmsFragment.class);

        // several parcels: select all, then dispatch and SMS
        CheckBox all = list.requireView().findViewById(R.id.checkBox);
        all.performClick();
        assertTrue(all.isChecked());
        list.requireView().findViewById(R.id.deliveryButton).performClick();
        FilterDialogFragment dispatch = Screens.nextScreen(list.requireActivity(), FilterDialogFragment.class);
        assertTrue(Screens.shows(dispatch.requireView(), first));
        assertTrue(Screens.shows(dispatch.requireView(), second));
        Screens.click(dispatch.requireView(), "确定派件");
        backend.BackendServer server = Host.backend();
        Host.await("dispatch uploaded", () -> server.state().stored("scans").toString().contains("\"billcode\":\"" + first + "\",")
                && server.state().stored("scans").toString().contains("派件"));

        list.requireView().findViewById(R.id.smsButton).performClick();
        SendSmsFragment sms = Screens.nextScreen(list.requireActivity(), SendSmsFragment.class);
        RecyclerView recipients = sms.requireView().findViewById(R.id.rv);
        assertTrue(recipients.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void aMaskedNumberIsCompletedBeforeTheCall() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        DeliveryItem parcel = app.kit.KitBase.getShared().getJsonKit().fromJson(
                "{\"billcode\":\"YT0000000000002\",\"waybillinfo\":{\"name\":\"钱七\",\"mobile\":\"139****0002\"}}", DeliveryItem.class);
        DeliveryCallFragment call = new DeliveryCallFragment();
        call.setParcel(parcel);
        call.showAsDialog(activity);
        Host.await("call dialog", () -> call.getView() != null);
        View root = call.requireView();
        assertEquals("139", ((TextView) root.findViewById(R.id.tvPhonePrefix)).getText().toString());
        assertEquals("0002", ((TextView) root.findViewById(R.id.tvPhoneSuffix)).getText().toString());
        ((TextView) root.findViewById(R.id.etPhone)).setText("12");
        root.findViewById(R.id.tvOk).performClick();
        assertFalse("an incomplete number is refused", org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        ((TextView) root.findViewById(R.id.etPhone)).setText("1234");
        root.findViewById(R.id.tvOk).performClick();
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals("tel:13912340002", dial.getDataString());
    }
}
