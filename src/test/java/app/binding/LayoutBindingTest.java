/*
 * Inflates every layout file found on disk, then binds a fixed set of layouts with their view
 * binding classes. Each failure is collected as a "name: exception" string instead of stopping the
 * test. Both steps share the themed context and the failures list. The single assertion at the end
 * compares that list with an empty one, so one run reports every broken layout at once.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.gp.android.prirobex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Every layout of src/main/res/layout inflates in the started app, and every screen that binds its layout finds each view the
 * binding needs; a layout that lost a view or names a missing class fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {
    /**
     * Wrapping the application in the app theme lets layouts that resolve theme attributes inflate
     * as they would inside an activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Failures from the file sweep and from the bindings accumulate here, and the list starts
     * empty for each test instance.
     */
    private final List<String> failures = new ArrayList<>();

    /**
     * Inflates against a throwaway FrameLayout parent with attachToRoot false. The root gets
     * layout params from that parent type without being added to it.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    /**
     * Inflates the layout and runs the given binding's bind on its root. The binding's root must
     * be that very view. An exception or a different root is recorded under the layout's entry
     * name instead of being thrown.
     */
    private void bind(int layout, Function<View, ? extends ViewBinding> bind) {
        String name = context.getResources().getResourceEntryName(layout);
        try {
            View root = inflate(layout);
            // assertSame requires the binding to wrap the inflated view itself, and the layout's
            // name serves as the assertion message.
            assertSame(name, root, bind.apply(root).getRoot());
        } catch (RuntimeException | AssertionError e) {
            // Catching AssertionError too keeps one wrong root from aborting the remaining
            // bindings.
            failures.add(name + ": " + e);
        }
    }

    @Test
    public void layoutsInflateAndBindingsFindTheirViews() {
        // The relative path depends on the working directory being the module root. File.list
        // returns null when the directory is absent, and the sort below would then throw.
        String[] files = new File("src/main/res/layout").list();
        // File.list guarantees no order, so sorting makes the failures appear in the same order on
        // every run.
        Arrays.sort(files);
        for (String file : files) {
            // Strips the extension, so about.xml becomes about. A name with no dot would throw
            // here, because lastIndexOf returns -1 and this line sits outside the try.
            String name = file.substring(0, file.lastIndexOf('.'));
            try {
                // getIdentifier returns 0 for an unknown name, and inflating 0 throws a resource
                // exception, which is recorded like any other failure.
                inflate(context.getResources().getIdentifier(name, "layout", context.getPackageName()));
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // Each call pairs a layout with the binding class used for it. Binding names do not follow
        // layout names, so this pairing is the only record of which binding reads which layout.
        bind(R.layout.about, AboutBinding::bind);
        bind(R.layout.base_bluetooth_list, ListLoadingBinding::bind);
        bind(R.layout.base_bluetooth_list_item, StatusTextBinding::bind);
        bind(R.layout.bottom_sheet_container, BottomSheetContainerBinding::bind);
        bind(R.layout.base_scan, CaptureBinding::bind);
        bind(R.layout.combine_item, ContactItemBinding::bind);
        bind(R.layout.delivery_call, PhoneEditDialogBinding::bind);
        bind(R.layout.delivery_detail, DeliveryDetailBinding::bind);
        bind(R.layout.delivery_detail_tag, DeliveryTagBinding::bind);
        bind(R.layout.delivery_filter_checkbox, DeliveryFilterCheckboxBinding::bind);
        bind(R.layout.delivery_list, DeliveryListBinding::bind);
        bind(R.layout.delivery_list_item, DeliveryItemBinding::bind);
        bind(R.layout.dispatch_item, ContactItemBinding::bind);
        bind(R.layout.home, HomeHeaderBinding::bind);
        bind(R.layout.home_banner, HomeBannerBinding::bind);
        bind(R.layout.image_preview, PagerBinding::bind);
        bind(R.layout.image_preview_item, ImageBinding::bind);
        bind(R.layout.login_privacy, AgreementDialogBinding::bind);
        bind(R.layout.main, TabPagerBinding::bind);
        bind(R.layout.problem_single_type, EditBottomBarBinding::bind);
        bind(R.layout.problem_type_edit, DescChooseBinding::bind);
        bind(R.layout.scan_sms, SmsSwitchBinding::bind);
        bind(R.layout.scan_sms_balance, ChargeDialogBinding::bind);
        bind(R.layout.scan_sms_preview, BillItemBinding::bind);
        bind(R.layout.scan_sms_tip, ConfirmDialogBinding::bind);
        bind(R.layout.sign_item, ContactItemBinding::bind);
        bind(R.layout.sms_num_select, PhoneInputBinding::bind);
        bind(R.layout.sms_phoen_num_edit, PhoneInputBinding2::bind);
        bind(R.layout.sms_phone_scan, SmsPhoneScanBinding::bind);
        bind(R.layout.sms_phone_scan_list_item, PhoneItemBinding2::bind);
        bind(R.layout.sms_recharge_record, RecordListBinding::bind);
        // This layout is bound a second time with a different binding, so it must hold the views
        // that both bindings need.
        bind(R.layout.sms_recharge_record, OrderStatusBinding::bind);
        bind(R.layout.sms_recharge_record_list_item, OrderItemFooterBinding::bind);
        bind(R.layout.sms_record, SearchListBinding::bind);
        bind(R.layout.sms_record_list_item, StatusCardBinding::bind);
        bind(R.layout.sms_record_search, AlertListBinding::bind);
        bind(R.layout.sms_resend, SendListBinding::bind);
        bind(R.layout.sms_resend_list_item, FailDialogBinding::bind);
        bind(R.layout.sms_resend_local, SendDeleteListBinding::bind);
        bind(R.layout.sms_resend_local_list_item, FailItemBinding::bind);
        bind(R.layout.sms_resume_record_list_item, CountMoneyBinding::bind);
        bind(R.layout.sms_send, CodeSearchBinding::bind);
        bind(R.layout.sms_send_confirm, AlertDialogBinding::bind);
        bind(R.layout.sms_send_list_item, PhoneItemBinding::bind);
        bind(R.layout.sms_temp_manage, RecordListBinding2::bind);
        bind(R.layout.sms_temp_manage_list_item, MessageItemBinding2::bind);
        bind(R.layout.sms_temp_setting, OrderListBinding::bind);
        bind(R.layout.sms_temp_setting_list_item, AddressItemBinding::bind);
        bind(R.layout.tab_view, MineHeaderBinding::bind);
        bind(R.layout.time_filter, TimeChooserDialogBinding::bind);
        bind(R.layout.time_filter_month, CompactTimeChooserBinding::bind);
        // These binding classes come from a different package from the ones above, so they are
        // named in full.
        bind(R.layout.scan_result_list, app.scan.binding.ScanFragmentBinding::bind);
        bind(R.layout.scan_result_text_item, app.scan.binding.TextItemHolder::bind);
        bind(R.layout.scan_result_detail_item, app.scan.binding.DetailItemHolder::bind);
        bind(R.layout.scan_result_image_item, app.scan.binding.ImageItemHolder::bind);
        // Comparing with an empty list makes a failure print every collected entry in the
        // assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
