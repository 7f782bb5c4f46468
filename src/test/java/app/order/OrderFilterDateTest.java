/*
 * Opens the order filter, picks the custom range and taps the start date, then drives the date
 * picker dialog. The dialog's NumberPickers are gathered from its views, the day column is moved
 * forward and its change listener is called. After the positive button, the start label must show
 * the picked year, month and day.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.scan2.ScanScreens;
import app.ui.profile.MineScreens;
import start.Host;

/** J43 (custom range): the order filter's start date is picked in the date-time picker dialog and shown. */
@RunWith(RobolectricTestRunner.class)
public class OrderFilterDateTest {

    @Test
    public void startDatePickedInThePickerIsShown() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        MineScreens.minePage(activity).requireView().findViewById(R.id.orderBill).performClick();
        OrderBillFragment screen = MineScreens.opened(activity, OrderBillFragment.class);
        View orders = screen.getOrderPage().requireView();
        Host.await("the orders", () -> MineScreens.text(orders, R.id.countText).startsWith("共"));
        orders.findViewById(R.id.filterText).performClick();
        OrderFilterFragment filter = MineScreens.shown(OrderFilterFragment.class);
        // tvTime3 shows the custom range fields. The click times are cleared right after, so the
        // immediate tap on the start date is not dropped as a repeat.
        filter.requireView().findViewById(R.id.tvTime3).performClick();
        filter.getDelegate().clearClickTimes();
        filter.requireView().findViewById(R.id.tvTimeStart).performClick();

        Host.await("the picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), columns);
        assertEquals("year, month, day", 3, columns.size());
        // the next day in the day column
        NumberPicker day = columns.get(2);
        // Moves one day ahead but stops at the column's maximum; for example, a value of 31 with a
        // maximum of 31 stays 31.
        int next = Math.min(day.getValue() + 1, day.getMaxValue());
        day.setValue(next);
        // NumberPicker.setValue does not notify its listener, so the listener is fetched from the
        // shadow and called by hand for the dialog to take the new day.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, day.getValue(), next);
        // %04d and %02d pad the year to four digits and the month and day to two, and Locale.US
        // keeps the digits ASCII.
        String expected = String.format(Locale.US, "开始时间：%04d-%02d-%02d", columns.get(0).getValue(), columns.get(1).getValue(), next);
        ScanScreens.press(ScanScreens.POSITIVE);
        assertEquals(expected, MineScreens.text(filter.requireView(), R.id.tvTimeStart));
    }

    /**
     * Collects depth-first in child order, which is what the assertion above relies on for year,
     * month and day at indexes 0, 1 and 2.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
