/*
 * Logs in, then checks the business statistics fragment on the main tabs and the data statistics
 * screen opened from the Mine page. Each must load a URL built from the server property, the
 * session token and the phone 13800000001. Fetching each URL must return a page whose text
 * includes that page's title.
 */
package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.profile.MineScreens;
import start.Host;

/** J44: the business (main tab) and data (Mine page) statistics pages load the stand-in's pages for the user. */
@RunWith(RobolectricTestRunner.class)
public class DataStatisticsFragmentTest {

    @Test
    public void bothStatisticsPagesLoadForTheUser() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        String server = System.getProperty("prirobex.server");
        // The token is read from the cached account after login, so the expected URLs carry the
        // same token the app puts in them.
        String token = com.gp.android.prirobex.core.AppManager.getInstance().getPageRepository().getCachedAccount().getToken();

        BusinessStatisticsFragment business = MineScreens.find(MineScreens.screen(activity), BusinessStatisticsFragment.class);
        assertEquals(server + "/businessStatistics?token=" + token + "&tel=13800000001", MineScreens.loadedUrl(business));
        // The shadowed web view only records the address, so the page is fetched directly to check
        // that the server answers it with the expected title.
        assertTrue(MineScreens.fetch(MineScreens.loadedUrl(business)).contains("业务统计"));

        MineScreens.minePage(activity).requireView().findViewById(R.id.dataStatistics).performClick();
        DataStatisticsFragment data = MineScreens.opened(activity, DataStatisticsFragment.class);
        assertEquals(server + "/dataStatistics?token=" + token + "&tel=13800000001", MineScreens.loadedUrl(data));
        assertTrue(MineScreens.fetch(MineScreens.loadedUrl(data)).contains("数据统计"));
    }
}
