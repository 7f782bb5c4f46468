/*
 * Checks DeliveryListViewModel's list rules against a fixed JSON holding three to-sign bills, one
 * problem bill and no signed bills. load() builds a fresh app, parses DATA into SignBuckets, sets
 * it as the model's deliveryData and calls rebuildData. It then waits until pendingLiveData holds
 * a value, because the lists are published later. Each test changes the sort index or the shared
 * searchState filter, calls updateTabData or rebuildData again, and waits for the published list
 * to change before it asserts the bill order.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gp.android.prirobex.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.kit.KitBase;
import sign.query.DeliveryItem;
import sign.query.FilterInfo;
import sign.query.SignBuckets;
import start.Host;

/** The delivery list's own rules: tabs and their counts, sort orders, search and label filter. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryListRulesTest {

    /**
     * A100 and B300 carry no intercept label and have scan times 1000 and 2000. A200 carries the
     * one label (labelid 1, code "1") and the earliest scan time, 500, so each sort order puts a
     * different bill first. C400's own scantime is 500, but its problem entry has 4000.
     */
    private static final String DATA = "{"
            + "\"tosign\":["
            + " {\"billcode\":\"A100\",\"corptypelist\":[6],\"scantime\":1000,\"interceptlist\":[]},"
            + " {\"billcode\":\"A200\",\"corptypelist\":[7],\"scantime\":500,"
            + "  \"interceptlist\":[{\"labelid\":1,\"code\":\"1\",\"name\":\"拦截件\"}]},"
            + " {\"billcode\":\"B300\",\"corptypelist\":[6],\"scantime\":2000,\"interceptlist\":[]}],"
            + "\"billproblem\":[{\"billcode\":\"C400\",\"corptypelist\":[13],\"scantime\":500,"
            + "  \"problemlist\":[{\"typeid\":\"1301\",\"scantime\":4000}]}],"
            + "\"signed\":[]}";

    /**
     * Host.freshApp must run before the model is built, because the model takes AppManager's
     * instance. The await is what lets the first assertion see the rebuilt lists instead of an
     * unset value.
     */
    private DeliveryListViewModel load() throws Exception {
        Host.freshApp();
        DeliveryListViewModel model = new DeliveryListViewModel(AppManager.Companion.getInstance());
        model.deliveryData = KitBase.getShared().getJsonKit().fromJson(DATA, SignBuckets.class);
        model.rebuildData();
        Host.await("lists", () -> model.pendingLiveData.getValue() != null);
        return model;
    }

    /**
     * Reduces items to their bill codes in list order, so a whole sort order is compared with one
     * assertEquals.
     */
    private static List<String> codes(List<DeliveryItem> items) {
        List<String> out = new ArrayList<>();
        for (DeliveryItem item : items) out.add(item.getBillCode());
        return out;
    }

    @Test
    public void tabsCountTheirListsAndSortNewestFirstByDefault() throws Exception {
        DeliveryListViewModel model = load();
        // Each tab title is its name followed by its list size in brackets: three to-sign bills,
        // one problem bill and zero signed.
        assertEquals(List.of("待派件(3)", "问题件(1)", "签收(0)"), model.tabTitles.getValue());
        // The default order is newest scan time first: B300 (2000), A100 (1000), A200 (500).
        assertEquals(List.of("B300", "A100", "A200"), codes(model.pendingLiveData.getValue()));

        model.updateTabData(1);
        // Sort index 1 is oldest first. The await waits for A200 (500) to head the list, because
        // the old order stays published until the rebuild lands.
        Host.await("oldest first", () -> codes(model.pendingLiveData.getValue()).get(0).equals("A200"));
        assertEquals(List.of("A200", "A100", "B300"), codes(model.pendingLiveData.getValue()));

        model.updateTabData(2);
        // Sort index 2 puts labelled bills first, so A200 leads and the others follow newest
        // first, B300 before A100. The wait watches position 1 because A200 is already at position
        // 0 under index 1.
        Host.await("labelled first", () -> codes(model.pendingLiveData.getValue()).get(1).equals("B300"));
        assertEquals(List.of("A200", "B300", "A100"), codes(model.pendingLiveData.getValue()));
    }

    @Test
    public void searchAndLabelFilterNarrowTheLists() throws Exception {
        DeliveryListViewModel model = load();
        FilterInfo filter = model.searchState;
        // Loading the data alone fills searchState: label names found in the bills are mapped to
        // their ids. The filter is therefore not empty even with no keyword or type chosen.
        assertFalse(model.isFilterEmpty());
        assertEquals(Integer.valueOf(1), filter.getItemFilters().get("拦截件"));

        // The keyword is matched against part of the bill code, and only B300 contains B3.
        filter.setKeyword("B3");
        model.rebuildData();
        Host.await("search", () -> model.pendingLiveData.getValue().size() == 1);
        assertEquals(List.of("B300"), codes(model.pendingLiveData.getValue()));

        filter.setKeyword("");
        // Choosing a label adds its id from itemFilters to typeIds. Because the keyword was
        // cleared first, only A200, which carries label 1, is left.
        filter.getTypeIds().add(filter.getItemFilters().get("拦截件"));
        model.rebuildData();
        Host.await("label filter", () -> model.pendingLiveData.getValue().size() == 1);
        assertEquals(List.of("A200"), codes(model.pendingLiveData.getValue()));
        // The label filter applies to the problem list too, and C400 has no intercept label.
        assertTrue(model.problemLiveData.getValue().isEmpty());
    }
}
