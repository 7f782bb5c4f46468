/*
 * Robolectric test that logs in, opens the account settings from the mine page and waits for the
 * list. It then edits the first binding's account code and saves. boundCodes queries the bindings
 * for E0101 through the settings request, so the save is checked on the backend as well as in the
 * list row. Each step reaches its screen from the one before, so the order of steps cannot change.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.profile.MineScreens;
import employee.CourierAccount;
import start.Host;

/** J39: the operator's bound courier accounts are listed, and one is opened and edited. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingFragmentTest {

    private static List<String> boundCodes() {
        List<String> codes = new ArrayList<>();
        // Builds a new request on every call, so each wait below re-reads the current bindings.
        for (CourierAccount a : AppManager.getInstance().getSettings().employeeBindingBySubscriptionRequest("E0101")
                .execute().getData().getData()) {
            codes.add(a.getEmployeeCode());
        }
        return codes;
    }

    @Test
    public void listsTheBindingsAndSavesAnEdit() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        MineScreens.minePage(activity).requireView().findViewById(R.id.accountSetting).performClick();
        AccountSettingFragment screen = MineScreens.opened(activity, AccountSettingFragment.class);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        Host.await("the three bindings and the footer", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("张三（E0101）", MineScreens.text(screen.requireView(), R.id.userName));

        // Row 0 is the binding with code ZT0101, as the edit form then shows.
        MineScreens.clickRow(list, 0);
        CourierAccountFragment edit = MineScreens.opened(screen.requireActivity(), CourierAccountFragment.class);
        View form = edit.requireView();
        assertEquals("ZT0101", ((TextView) form.findViewById(R.id.etAccountCode)).getText().toString());
        ((TextView) form.findViewById(R.id.etAccountCode)).setText("ZT0199");
        form.findViewById(R.id.btnAccountSave).performClick();
        // The new code appearing while the old one is gone shows that the save replaced the
        // binding rather than adding one.
        Host.await("the saved binding", () -> boundCodes().contains("ZT0199"));
        assertTrue(!boundCodes().contains("ZT0101"));
        Host.await("the edited row", () -> {
            // The holder is null while row 0 is not laid out, so the wait keeps checking.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && "ZT0199".equals(((TextView) row.itemView.findViewById(R.id.accountText)).getText().toString());
        });
    }
}
