/*
 * Starts the app's main tabs as a logged-in courier, uploads arrivals through the app's own
 * network settings, and checks the home page against the backend. The first test resumes the home
 * fragment and its list fragment so they reload. It waits for the user details and for both
 * counters to read 2, then expands the menu and clicks each entry in turn, expecting its screen.
 * It ends on the delivery counter. The second test waits for two banner pages and a loaded image,
 * then taps the banner to open the agreement page.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.arrive.ArriveFragment;
import app.combine.CombineFragment;
import app.delivery.DeliveryFragment;
import app.problem.ProblemScanFragment;
import app.ralveren.InquiryFragment;
import app.scanfilter.DeleteScanFragment;
import app.sign.SignFragment;
import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.sms2.SmsManageFragment;
import app.widget.AgreementPage;
import courier.CourierCompany;
import start.Host;
import vc.DispatchFragment;

/** J7 home page and J8 news banner, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HomeTest {

    /** Uploads an arrival scan of a new bill for the logged-in courier's site. */
    public static String arrive() {
        // nanoTime modulo 10^10 gives up to ten digits after the 7310 prefix. Codes differ between
        // calls, but their length varies: a remainder of 42 gives 731042.
        return arrive("7310" + (System.nanoTime() % 10000000000L));
    }

    /** Uploads an arrival scan of the given bill for the logged-in courier's site. */
    public static String arrive(String bill) {
        // Builds a one-element upload holding an arrival record. It is sent synchronously with
        // execute, so the scan is stored before the method returns.
        ArriveScan scan = new ArriveScan();
        scan.setBillCode(bill);
        scan.setItem(CourierCompany.ZTO);
        List<BaseScanRecord<?>> list = List.of(scan);
        // The call runs on the test thread, and an unsuccessful response fails the test at this
        // point.
        assertTrue(AppManager.Companion.getInstance().getSettings()
                .scanUploadRequest("v1/GpScanUploadService/Arrive", list).execute().isSuccessful());
        return bill;
    }

    @Test
    public void homeShowsUserStatusCountersAndOpensItsScreens() throws Exception {
        // This account differs from the one in the banner test, and the counters below expect
        // exactly these two arrivals.
        MainActivity activity = Screens.mainTabs("courier03");
        arrive();
        arrive();
        HomeFragment home = Screens.find(activity, HomeFragment.class);
        // Calling onResume directly makes both fragments reload after the uploads above.
        home.onResume();
        HomeListFragment list = Screens.find(activity, HomeListFragment.class);
        list.onResume();
        View root = home.requireView();
        TextView arrived = root.findViewById(R.id.vStatArrive);
        TextView pending = root.findViewById(R.id.vStatReceive);
        // The wait covers the user details and both counters at once, because each of them loads
        // independently.
        Host.await("user, status and counters", () -> Screens.shows(root, "韩梅") && Screens.shows(root, "E0201")
                && Screens.shows(root, "余量不足") && "2".contentEquals(arrived.getText()) && "2".contentEquals(pending.getText()));

        // Expanding the menu reveals the second row of entries that the loop clicks.
        root.findViewById(R.id.vItemExpanded).performClick();
        Host.await("second menu", () -> Screens.text(root, "到件") != null);
        // Each entry pairs a menu label with the fragment class that its click must open. The loop
        // clicks them in this order from the same home view.
        Object[][] menu = {{"到件", ArriveFragment.class}, {"派件", DispatchFragment.class}, {"到派合一", CombineFragment.class}, {"签收", SignFragment.class},
                {"删除扫描", DeleteScanFragment.class}, {"查单", InquiryFragment.class}, {"问题件", ProblemScanFragment.class},
                {"短信管理", SmsManageFragment.class}};
        for (Object[] entry : menu) {
            Screens.click(root, (String) entry[0]);
            // The element is cast to a Fragment class, and the class-level suppression covers that
            // unchecked cast.
            Screens.nextScreen(activity, (Class<? extends Fragment>) entry[1]);
        }
        root.findViewById(R.id.vDeliveryStore).performClick();
        DeliveryFragment delivery = Screens.nextScreen(activity, DeliveryFragment.class);
        // The delivery store counter opens the delivery screen on page 1, not on the first page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) delivery.requireView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void bannerShowsTheNewsAndATapOpensThePage() throws Exception {
        MainActivity activity = Screens.mainTabs("courier01");
        HomeBannerFragment banner = Screens.find(activity, HomeBannerFragment.class);
        Banner view = banner.requireView().findViewById(R.id.homeBanner);
        // A visible view with two child pages means the news list has arrived.
        Host.await("news", () -> banner.requireView().getVisibility() == View.VISIBLE && view.getChildCount() == 2);
        // the shown page gets the stand-in's image in place of the placeholder
        ImageView first = (ImageView) view.getChildAt(0);
        // Constant states are compared by identity, so a different state means an image has
        // replaced the placeholder.
        Drawable.ConstantState placeholder = activity.getDrawable(R.drawable.main_home_banner_placeholder).getConstantState();
        Host.await("the banner image", () -> first.getDrawable() != null && first.getDrawable().getConstantState() != placeholder);
        view.performClick();
        AgreementPage page = Screens.nextScreen(activity, AgreementPage.class);
        // The agreement page opened by the tap shows the 用户协议 text.
        assertTrue(Screens.shows(page.requireActivity().getWindow().getDecorView(), "用户协议"));
    }
}
