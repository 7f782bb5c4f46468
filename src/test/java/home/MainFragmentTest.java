/*
 * Logs in against the local backend, starts MainActivity, and waits for MainFragment in the
 * content container and for the update check's answer. It then clicks each of the four tabs and
 * checks that the ViewPager page, the tab's selected state and the page's fragment class follow.
 * Host.await runs the main looper between steps, because the fragment, the adapter and the update
 * answer arrive through posted work.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.ixvoro.android.appupdate.FileProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.HomeFragment;
import app.scanfilter.ScanDataFragment;
import app.statistics.BusinessStatisticsFragment;
import app.ui.profile.UserFragment;
import app.update.AppUpdater;
import start.Host;

/** J6: the main shell's four tabs show their pages and switch; the update check runs in the background at start. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        // execute runs the login call on this thread, so the session exists before the activity
        // starts.
        assertTrue(AppManager.getInstance().getSettings().accountLogin("courier01", "saved-hash").execute().isSuccessful());
    }

    @Test
    public void tabsSwitchThePages() throws Exception {
        // the system creates the manifest's providers before the app runs; under Robolectric the host does
        Robolectric.buildContentProvider(FileProviderUtil.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.gp.android.prirobex.fileprovider", PackageManager.GET_META_DATA));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment[] main = new Fragment[1];
        // The one-element array carries the found fragment out of the lambda for use below.
        Host.await("the main tabs", () -> (main[0] = activity.getSupportFragmentManager().findFragmentById(android.R.id.content)) instanceof MainFragment);
        View view = main[0].requireView();
        Host.await("the update check's answer", () -> AppUpdater.getInstance().getUpdateInfo() != null);
        ViewPager pager = view.findViewById(R.id.viewPager);
        Host.await("the pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        Class<?>[] pages = {HomeFragment.class, ScanDataFragment.class, BusinessStatisticsFragment.class, UserFragment.class};
        int[] tabs = {R.id.vCommon, R.id.vWork, R.id.vStatistics, R.id.vUser};
        // Clicking from the last tab down means every click moves the pager off its current page,
        // including the final one back to 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            view.findViewById(tabs[i]).performClick();
            // An always-true condition just idles the main looper once, so the click's posted work
            // runs.
            Host.await("tab " + i, () -> true);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(view.findViewById(tabs[i]).isSelected());
            // instantiateItem returns the fragment the adapter holds for that position, so its
            // class identifies the page.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], page.getClass());
        }
    }
}
