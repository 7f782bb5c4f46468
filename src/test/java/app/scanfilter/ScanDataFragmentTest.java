/*
 * Fills both sides of the records screen: two scans uploaded through the session's batch upload
 * under operator E0101, and two arrive scans queued locally. The screen's ViewPager holds a
 * pending page and an uploaded page, and both lists are checked after each step. The steps are a
 * search by part of the bill code, opening an uploaded record's detail in its own activity,
 * deleting a pending record with a long press, and the filter sheet. The search text and the
 * filter act on both pages, so each wait checks both counts.
 */
package app.scanfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.scan.model.ArriveScan;
import app.scan.model.DispatchScan;
import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import start.Host;

/**
 * J27: work records list the queued records and the server's uploaded ones; search and the filter
 * sheet narrow them, a record opens its detail, and a pending one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDataFragmentTest {

    /**
     * Robolectric gives views no size by itself. Measuring and laying out at 1000 by 5000 binds
     * the rows, so findViewHolderForAdapterPosition can return them.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
    }

    @Test
    public void pendingAndUploadedTabsListSearchFilterDetailAndDelete() throws Exception {
        ScanScreens.login();
        DispatchScan uploaded = new DispatchScan();
        uploaded.setBillCode("73100000000091");
        uploaded.setScanEmployeeCode("E0101");
        // Each record goes up in its own one-item batch, and uploadBatch must return true for it.
        assertEquals(true, AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(uploaded)));
        ArriveScan arrived = new ArriveScan();
        arrived.setBillCode("73100000000094");
        arrived.setScanEmployeeCode("E0101");
        assertEquals(true, AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(arrived)));
        ArriveScan a = new ArriveScan();
        a.setBillCode("73100000000092");
        ArriveScan b = new ArriveScan();
        b.setBillCode("73100000000093");
        // These two are saved without an upload, so they are the pending page's rows.
        AppManager.getInstance().createDataManager().saveItem(a);
        AppManager.getInstance().createDataManager().saveItem(b);

        ScanDataFragment screen = new ScanDataFragment();
        BestActivity activity = ScanScreens.open(screen);
        ViewPager pager = screen.requireView().findViewById(R.id.viewPager);
        Host.await("the pages", () -> pager.getAdapter() != null);
        // instantiateItem returns the page fragments the pager holds: position 0 is pending and
        // position 1 is uploaded.
        Fragment pending = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        Fragment done = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        Host.await("the page views", () -> pending.getView() != null && done.getView() != null);
        RecyclerView pendingList = pending.requireView().findViewById(R.id.recyclerView);
        // The two pages use different list ids.
        RecyclerView doneList = done.requireView().findViewById(R.id.rv_list);
        Host.await("the pending rows", () -> pendingList.getAdapter().getItemCount() == 2);
        Host.await("the uploaded rows", () -> doneList.getAdapter().getItemCount() == 2);

        TextInputView search = screen.requireView().findViewById(R.id.searchView);
        // The text 093 fits only the queued 73100000000093 and none of the uploaded codes.
        search.getEditText().setText("093");
        Host.await("the search", () -> pendingList.getAdapter().getItemCount() == 1);
        assertEquals(0, doneList.getAdapter().getItemCount());
        search.getEditText().setText("");
        Host.await("the cleared search", () -> pendingList.getAdapter().getItemCount() == 2 && doneList.getAdapter().getItemCount() == 2);

        // an uploaded record's detail
        search.getEditText().setText("091");
        // The text 091 leaves only the uploaded dispatch record.
        Host.await("the dispatch record", () -> doneList.getAdapter().getItemCount() == 1);
        layout(doneList);
        doneList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The detail fragment is looked up in FragmentDelegate.fragments by the uuid its start
        // intent carries. Its activity is then built so that the view is created.
        ScanDetailFragment detail = (ScanDetailFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        Robolectric.buildActivity(BestActivity.class, next).setup();
        Host.await("the detail", () -> detail.getView() != null);
        RecyclerView rows = detail.requireView().findViewById(R.id.recyclerView);
        layout(rows);
        List<String> texts = Host.visibleTexts(rows);
        // The detail rows show the bill code at the start of one row and the scan type 派件 for the
        // dispatch scan.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("73100000000091")));
        assertTrue(texts.toString(), texts.contains("派件"));

        // a pending record deleted with a long press
        search.getEditText().setText("");
        Host.await("the lists again", () -> pendingList.getAdapter().getItemCount() == 2 && doneList.getAdapter().getItemCount() == 2);
        layout(pendingList);
        // A long press on the first pending row, followed by POSITIVE, confirms the delete. Both
        // the list and the session's pending count then drop to one.
        pendingList.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ScanScreens.press(ScanScreens.POSITIVE);
        Host.await("the delete", () -> pendingList.getAdapter().getItemCount() == 1
                && AppManager.getInstance().getSession().getPendingSize() == 1);

        // the filter sheet: today's dispatch scans only
        pending.requireView().findViewById(R.id.btnQuery).performClick();
        // The sheet is a fragment in the activity's manager and is used once its view exists.
        Host.await("the filter sheet", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ScanFilterFragment && f.getView() != null));
        ScanFilterFragment filter = (ScanFilterFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScanFilterFragment).findFirst().get();
        RecyclerView grid = filter.requireView().findViewById(R.id.bulkPush);
        layout(grid);
        List<ScanFilterFragment.FilterItem> items = filter.getViewAdapter().getDataList();
        // Clicks the item named 今天 and the 派件 item of type 业务类型. The grid is laid out again after
        // each click so the next holder can be found.
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).getName();
            if (name.equals("今天") || (name.equals("派件") && items.get(i).getType().equals("业务类型"))) {
                View button = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.dialog);
                button.performClick();
                layout(grid);
            }
        }
        filter.requireView().findViewById(R.id.confirm).performClick();
        // Today's dispatch scans leave no pending row, because both queued records are arrive
        // scans. One uploaded row remains: the dispatch 73100000000091.
        Host.await("the filtered lists", () -> pendingList.getAdapter().getItemCount() == 0 && doneList.getAdapter().getItemCount() == 1);
    }
}
