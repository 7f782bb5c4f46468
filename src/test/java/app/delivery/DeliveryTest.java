/*
 * Tests the delivery list and parcel detail reached from the home page's counter, uploading
 * arrival scans first so the list holds known bills. The first test reads the pending tab's bill
 * codes straight from the shared list view model through pending(). It checks how search, sort,
 * day range, pull-to-refresh and filter change that list and the tab titles. The second test opens
 * a detail and checks copy and a call that completes a masked number. It then drives the
 * single-parcel and select-all actions and verifies the stored problem and dispatch scans on the
 * backend.
 */
package app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.filter.FilterDialogFragment;
import app.home.HomeFragment;
import app.home.HomeTest;
import app.home.Screens;
import app.problem.BatchProblemTypeFragment;
import app.problem.ProblemBatchFragment;
import app.problem.ProblemSelectFragment;
import app.problem.ProblemSingleTypeFragment;
import app.scan.ViewIds;
import app.scan2.DeliveryListViewModel;
import app.sign.SignScanAddFragment;
import app.sms2.PhoneNumEditFragment;
import app.sms2.SendSmsFragment;
import app.widget.FragmentDelegate;
import backend.BackendServer;
import sign.query.DeliveryItem;
import start.Host;

/** J29 delivery list and J30 parcel detail and actions, from the home page's counter. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    /** A bill of the stand-in with a masked receiver number and a label without description. */
    private static final String MASKED = "73100000000004";

    /**
     * Clicks the home page's vTransitStore counter and waits for the delivery screen it opens.
     */
    static DeliveryFragment open(MainActivity activity) throws Exception {
        Screens.find(activity, HomeFragment.class).requireView().findViewById(R.id.vTransitStore).performClick();
        return Screens.nextScreen(activity, DeliveryFragment.class);
    }

    /**
     * Returns the bill codes of tab 0, the pending tab, in list order. A tab that has not loaded
     * yields an empty list, not null.
     */
    static List<String> pending() {
        List<String> codes = new ArrayList<>();
        // Reads the view model's LiveData directly, so the result follows data updates even before
        // the RecyclerView redraws.
        List<DeliveryItem> items = AppManager.Companion.getInstance().getNetwork().getTabList(0).getValue();
        if (items != null) for (DeliveryItem item : items) codes.add(item.getBillCode());
        return codes;
    }

    /** A dialog fragment shown on the activity, once its view is there. */
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) throws Exception {
        // The fragment exists before its view does, so both must be present before it is returned.
        Host.await(type.getSimpleName(), () -> Screens.find(activity, type) != null && Screens.find(activity, type).getView() != null);
        return Screens.find(activity, type);
    }

    @Test
    public void listsTheStandInsParcelsInThreeTabsAndSearchSortDaysFilterAndRefreshChangeIt() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        // Each arrival uses a bill derived from nanoTime, so repeated runs against the same server
        // add fresh parcels.
        String first = HomeTest.arrive();
        String second = HomeTest.arrive();
        String labelled = HomeTest.arrive("YT0000000000002");
        DeliveryFragment delivery = open(activity);
        FragmentActivity screen = delivery.requireActivity();
        View root = delivery.requireView();
        // The same view model instance also backs pending(), so the checks below read the screen's
        // own state.
        DeliveryListViewModel network = AppManager.Companion.getInstance().getNetwork();
        // containsAll is used instead of equals, because parcels from the other test may also be
        // pending.
        Host.await("parcels", () -> pending().containsAll(List.of(first, second, labelled)));
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        // The first title carries the pending count, for example 待派件(3) when three bills are
        // pending.
        Host.await("tab titles", () -> ("待派件(" + pending().size() + ")").contentEquals(tabs.getTabAt(0).getText()));
        // the other test of this class may have made problem parcels on the same stand-in
        assertEquals("问题件(" + network.getTabList(1).getValue().size() + ")", tabs.getTabAt(1).getText().toString());
        // The other two tab titles are checked against their tabs' current list sizes, not against
        // fixed numbers.
        assertEquals("签收(" + network.getTabList(2).getValue().size() + ")", tabs.getTabAt(2).getText().toString());

        ((TextInputView) root.findViewById(R.id.etSearch)).getEditText().setText(second);
        // Searching for a full bill code narrows the pending list to exactly that bill.
        Host.await("search", () -> pending().equals(List.of(second)));
        ((TextInputView) root.findViewById(R.id.etSearch)).getEditText().setText("");
        // Clearing the search restores the full list.
        Host.await("all again", () -> pending().contains(first));

        root.findViewById(R.id.tvSort).performClick();
        dialog(screen, DeliverySortDialog.class).requireView().findViewById(ViewIds.secondSortOption).performClick();
        // The second sort option orders by arrival time, ascending, so the bills come in the order
        // they were uploaded: first, second, labelled.
        Host.await("oldest first", () -> pending().indexOf(first) < pending().indexOf(second) && pending().indexOf(second) < pending().indexOf(labelled));
        // After that choice the view model's tabIndex reads 1, and the sort label shows the
        // option's text.
        assertEquals(1, network.tabIndex);
        assertEquals("时间正序", ((TextView) root.findViewById(R.id.tvSort)).getText().toString());

        root.findViewById(R.id.tvStatus).performClick();
        dialog(screen, DeliveryTimeFragment.class).requireView().findViewById(ViewIds.tvLastThreeDays).performClick();
        Host.await("three days", () -> "近三天".contentEquals(((TextView) root.findViewById(R.id.tvStatus)).getText()));
        // Choosing three days sets the view model's loadDays to 3.
        assertEquals(3, network.loadDays);

        // pull to refresh: the layout's own listener, as a pull calls it
        SwipeRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        String third = HomeTest.arrive();
        // Reflection reaches SwipeRefreshLayout's private listener, so the refresh runs through
        // the screen's own handler. setRefreshing alone would not call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner shows at once. Waiting for it to stop and for the new bill to appear
        // together proves that the reload finished.
        assertTrue(refresh.isRefreshing());
        Host.await("refreshed", () -> !refresh.isRefreshing() && pending().contains(third));

        root.findViewById(R.id.tvFilter).performClick();
        DeliveryFilterFragment filter = dialog(screen, DeliveryFilterFragment.class);
        // The filter option is found by its text, not by an id.
        Screens.text(filter.requireView(), "拦截件").performClick();
        filter.requireView().findViewById(ViewIds.confirm).performClick();
        // After the 拦截件 filter, only the bill uploaded with its own code is left.
        Host.await("filtered", () -> pending().equals(List.of(labelled)));
    }

    @Test
    public void detailCopiesCallsShowsLabelsAndTheActionsOpenTheirScreens() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        String other = HomeTest.arrive();
        // MASKED is uploaded under its fixed code, so its masked receiver number and label are
        // known in advance.
        HomeTest.arrive(MASKED);
        DeliveryFragment delivery = open(activity);
        Host.await("parcels", () -> pending().containsAll(List.of(other, MASKED)));
        DeliveryListFragment list = Screens.find(delivery.requireActivity(), DeliveryListFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.deliveryList);
        // Rows are bound later than the data, so the row's text is awaited before it is clicked.
        Host.await("rows", () -> Screens.text(rows, MASKED) != null);
        Screens.click(rows, MASKED);
        DeliveryDetailFragment detail = Screens.nextScreen(delivery.requireActivity(), DeliveryDetailFragment.class);
        View root = detail.requireView();
        // The detail shows the bill's label as a chip inside vLabel.
        assertTrue("label chip", Screens.shows(root.findViewById(R.id.vLabel), "易碎件"));

        // Tapping the bill code puts it on the clipboard as the first item.
        root.findViewById(R.id.tvBillCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MASKED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the masked number 139****0004 is completed by the courier before the call
        root.findViewById(R.id.tvReceiveManNameAndPhone).performClick();
        DeliveryCallFragment call = dialog(detail.requireActivity(), DeliveryCallFragment.class);
        View dialog = call.requireView();
        // The dialog splits the masked number into the visible prefix and suffix, and the courier
        // types the middle digits.
        assertEquals("139", ((TextView) dialog.findViewById(R.id.tvPhonePrefix)).getText().toString());
        assertEquals("0004", ((TextView) dialog.findViewById(R.id.tvPhoneSuffix)).getText().toString());
        ((TextView) dialog.findViewById(R.id.etPhone)).setText("12");
        // Two typed digits do not complete the number, so no dial intent is started.
        dialog.findViewById(R.id.tvOK).performClick();
        assertNull("an incomplete number is not called", shadowOf(activity.getApplication()).getNextStartedActivity());
        ((TextView) dialog.findViewById(R.id.etPhone)).setText("1234");
        Thread.sleep(600); // the button drops a second tap within 500 ms
        dialog.findViewById(R.id.tvOK).performClick();
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The prefix, the typed digits and the suffix join into the dialled number: 139 + 1234 +
        // 0004 gives 13912340004.
        assertEquals("tel:13912340004", dial.getDataString());

        // one parcel: problem, sign, and SMS (its masked number is edited first)
        root.findViewById(R.id.btnProblem).performClick();
        // Each action opens its screen on top of the detail, and nextScreen waits for it.
        Screens.nextScreen(detail.requireActivity(), ProblemSingleTypeFragment.class);
        root.findViewById(R.id.btnSign).performClick();
        Screens.nextScreen(detail.requireActivity(), SignScanAddFragment.class);
        root.findViewById(R.id.btnSms).performClick();
        // The number editor is looked for among FragmentDelegate's tracked fragments, not through
        // nextScreen.
        Host.await("number edit", () -> FragmentDelegate.fragments.values().stream()
                .anyMatch(f -> f instanceof PhoneNumEditFragment && f.getView() != null));

        // several parcels: select all, then problem, sign, SMS and dispatch
        View page = list.requireView();
        CheckBox all = page.findViewById(R.id.bottomLayout).findViewById(R.id.checkBox);
        // Select-all checks every row, so the batch actions receive both parcels.
        all.performClick();
        assertTrue(all.isChecked());
        page.findViewById(R.id.problemButton).performClick();
        BatchProblemTypeFragment types = Screens.nextScreen(list.requireActivity(), BatchProblemTypeFragment.class);
        // several parcels take a general type, then go up together
        Host.await("type editor", () -> types.requireView().findViewById(R.id.llChoose) != null);
        types.requireView().findViewById(R.id.llChoose).performClick();
        RecyclerView general = dialog(types.requireActivity(), ProblemSelectFragment.class).requireView().findViewById(R.id.rvAllCompany);
        // Three general types load before one is picked.
        Host.await("general types", () -> general.getAdapter().getItemCount() == 3);
        // Laying the list out by hand gives it a size, so its rows exist to be clicked.
        general.layout(0, 0, 1000, 2000);
        Screens.click(general, "电话无人接听");
        types.requireView().findViewById(R.id.submitButton).performClick();
        ProblemBatchFragment batch = Screens.nextScreen(types.requireActivity(), ProblemBatchFragment.class);
        batch.requireView().findViewById(R.id.tvSubmit).performClick();
        // The backend is fetched here so its stored scans can be polled.
        BackendServer server = Host.backend();
        // Polls the stored scans until both bills appear with kind PROBLEM and typecode G01.
        Host.await("both problem parcels stored", () -> {
            List<String> typed = new ArrayList<>();
            for (JsonElement scan : server.state().stored("scans")) {
                JsonObject s = scan.getAsJsonObject();
                if ("PROBLEM".equals(s.get("kind").getAsString()) && "G01".equals(s.get("typecode").getAsString())) typed.add(s.get("billcode").getAsString());
            }
            return typed.containsAll(List.of(other, MASKED));
        });
        page.findViewById(R.id.signButton).performClick();
        Screens.nextScreen(list.requireActivity(), SignScanAddFragment.class);
        page.findViewById(R.id.smsButton).performClick();
        // The batch SMS screen lists the selected parcels as recipients.
        SendSmsFragment sms = Screens.nextScreen(list.requireActivity(), SendSmsFragment.class);
        RecyclerView recipients = sms.requireView().findViewById(R.id.rv);
        // The check is at least two, not exactly two, because both selected parcels must be among
        // the recipients.
        assertTrue(recipients.getAdapter().getItemCount() >= 2);

        page.findViewById(R.id.deliveryButton).performClick();
        FilterDialogFragment dispatch = Screens.nextScreen(list.requireActivity(), FilterDialogFragment.class);
        assertTrue(Screens.shows(dispatch.requireView(), other) && Screens.shows(dispatch.requireView(), MASKED));
        // Confirming on the dispatch dialog uploads the selected parcels, and the wait ends once
        // MASKED is stored with kind DISPATCH.
        Screens.click(dispatch.requireView(), "确定派件");
        Host.await("dispatch uploaded", () -> {
            for (JsonElement scan : server.state().stored("scans")) {
                JsonObject s = scan.getAsJsonObject();
                if (MASKED.equals(s.get("billcode").getAsString()) && "DISPATCH".equals(s.get("kind").getAsString())) return true;
            }
            return false;
        });
    }
}
