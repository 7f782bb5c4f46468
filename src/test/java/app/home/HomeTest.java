package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import app.delivery.DeliveryFragment;
import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.sms2.SmsManageFragment;
import app.widget.AgreementPage;
import courier.CourierCompany;
import start.Host;

/** J7 home page and J8 news banner, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Uploads an arrival scan of a new bill for the logged-in courier's site. */
    public static String arrive() {
        ArriveScan scan = new ArriveScan();
        String bill = "7310" + (System.nanoTime() % 10000000000L);
        scan.setBillCode(bill);
        scan.setItem(CourierCompany.ZTO);
        List<BaseScanRecord<?>> list = List.of(scan);
        assertTrue(AppManager.Companion.getInstance().getSettings()
                .scanUploadRequest("v1/GpScanUploadService/Arrive", list).execute().isSuccessful());
        return bill;
    }

    @Test
    public void homeShowsUserStatusCountersAndOpensItsScreens() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        arrive();
        arrive();
        HomeFragment home = Screens.find(activity, HomeFragment.class);
        home.onResume();
        HomeListFragment list = Screens.find(activity, HomeListFragment.class);
        list.onResume();
        View root = home.requireView();
        Host.await("user and counters", () -> Screens.shows(root, "张三") && Screens.shows(root, "E0101")
                && Integer.parseInt(((TextView) root.findViewById(R.id.vStatReceive)).getText().toString()) >= 2);
        int pending = Integer.parseInt(((TextView) root.findViewById(R.id.vStatReceive)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) root.findViewById(R.id.vStatArrive)).getText().toString()) >= pending);

        Screens.click(root, "短信管理");
        Screens.nextScreen(activity, SmsManageFragment.class);
        root.findViewById(R.id.vDeliveryStore).performClick();
        DeliveryFragment delivery = Screens.nextScreen(activity, DeliveryFragment.class);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) delivery.requireView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void bannerShowsTheNewsAndATapOpensThePage() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        HomeBannerFragment banner = Screens.find(activity, HomeBannerFragment.class);
        Banner view = banner.requireView().findViewById(R.id.homeBanner);
        Host.await("news", () -> banner.requireView().getVisibility() == View.VISIBLE && view.getChildCount() == 2);
        view.performClick();
        AgreementPage page = Screens.nextScreen(activity, AgreementPage.class);
        assertTrue(Screens.shows(page.requireActivity().getWindow().getDecorView(), "用户协议"));
    }
}
