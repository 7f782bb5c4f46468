/*
 * Drives the dispatch screen under Robolectric after a scan login: it checks the operator label,
 * opens the operator picker, taps a row, then types an operator code as if it were scanned. Each
 * asynchronous step waits in Host.await before the next action runs, so the calls must keep this
 * order.
 */
package app.repair;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSelectFragment;
import app.scan2.ScanScreens;
import start.Host;
import vc.DispatchFragment;

/** J23: the operator panel shows the logged-in operator and switches to one picked from the site's list or scanned. */
@RunWith(RobolectricTestRunner.class)
public class OperatorFragmentTest {

    @Test
    public void panelShowsTheOperatorAndSwitchesToAPickedOne() throws Exception {
        // Logging in first gives the screen an operator, so the label reads the operator's name
        // followed by the code E0101 in full-width parentheses.
        ScanScreens.login();
        DispatchFragment screen = new DispatchFragment();
        BestActivity activity = ScanScreens.open(screen);
        TextView operator = screen.requireView().findViewById(R.id.txtOperator);
        assertEquals("张三（E0101）", operator.getText().toString());

        Host.await("the site's operators", () -> screen.requireView().findViewById(R.id.layoutOperator).isShown());
        screen.requireView().findViewById(R.id.layoutOperator).performClick();
        // One-element array because the lambda can only write through an effectively final
        // reference; it keeps the last matching fragment that has a view.
        AccountSelectFragment[] select = new AccountSelectFragment[1];
        Host.await("the operator list", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AccountSelectFragment && f.getView() != null) select[0] = (AccountSelectFragment) f;
            }
            return select[0] != null;
        });
        assertEquals("the list sits at the bottom", Gravity.BOTTOM, select[0].getDialog().getWindow().getAttributes().gravity);
        RecyclerView list = select[0].requireView().findViewById(R.id.recyclerView);
        Host.await("the rows", () -> list.getAdapter().getItemCount() > 1);
        // Laying out by hand at 1000 by 2000 makes the list bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.await("the switch", () -> !operator.getText().toString().contains("E0101"));
        assertEquals(false, operator.getText().toString().contains("E0101"));

        // a scanned operator code (8 digits, a dot, 3 digits) switches too, and is no parcel
        ScanScreens.type(screen, "10101109.001");
        Host.await("the scanned switch", () -> "赵六（10101109.001）".equals(operator.getText().toString()));
        RecyclerView rows = screen.requireView().findViewById(R.id.recyclerView);
        // The scanned operator code must not become a parcel row, so the screen's list stays
        // empty.
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
