package app.scanfilter;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.scan.model.ArriveScan;
import app.scan.model.DispatchScan;
import app.scan2.ScanScreens;
import start.Host;

/** J27: work records list the queued records and the server's uploaded ones, and search filters them. */
@RunWith(RobolectricTestRunner.class)
public class ScanDataFragmentTest {

    @Test
    public void pendingAndUploadedTabsListAndSearch() throws Exception {
        ScanScreens.login();
        DispatchScan uploaded = new DispatchScan();
        uploaded.setBillCode("73100000000091");
        assertEquals(true, AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(uploaded)));
        ArriveScan a = new ArriveScan();
        a.setBillCode("73100000000092");
        ArriveScan b = new ArriveScan();
        b.setBillCode("73100000000093");
        AppManager.getInstance().createSettingsHelper().saveItem(a);
        AppManager.getInstance().createSettingsHelper().saveItem(b);

        ScanDataFragment screen = new ScanDataFragment();
        ScanScreens.open(screen);
        ViewPager pager = screen.requireView().findViewById(R.id.viewPager);
        Host.await("the pages", () -> pager.getAdapter() != null);
        Fragment pending = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        Fragment done = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        Host.await("the page views", () -> pending.getView() != null && done.getView() != null);
        RecyclerView pendingList = pending.requireView().findViewById(R.id.recyclerView);
        RecyclerView doneList = done.requireView().findViewById(R.id.rv_list);
        Host.await("the pending rows", () -> pendingList.getAdapter().getItemCount() == 2);
        Host.await("the uploaded rows", () -> doneList.getAdapter().getItemCount() == 1);

        TextInputView search = screen.requireView().findViewById(R.id.searchView);
        search.getEditText().setText("093");
        Host.await("the search", () -> pendingList.getAdapter().getItemCount() == 1);
        assertEquals(0, doneList.getAdapter().getItemCount());
    }
}
