/*
 * Walks the transfer form through its checks in order: no target site, no plan, an amount above
 * the plan's remaining volume, a wrong password, and then the correct one. Each refused step is
 * read from the latest toast. balance asks the settings request directly for the first item's
 * count, so the drop from 500 to 470 is checked against the backend and not the screen. screen is
 * set once the transfer fragment opens and is used by view and click.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.profile.MineScreens;
import start.Host;

/** J42: package volume moved to another site after its checks: site, plan, amount, password. */
@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {
    private TransferFragment screen;

    private static int balance() {
        // Runs the request synchronously and reads the count of the first item only.
        return AppManager.getInstance().getSettings().packageVolumeAvailableRequest().execute().getData().getItems().get(0).getCount();
    }

    private View view(int id) {
        return screen.requireView().findViewById(id);
    }

    private void click(int id) {
        // The delegate's recorded click times are reset before every click, because this test
        // clicks the same buttons several times.
        screen.getDelegate().clearClickTimes();
        view(id).performClick();
    }

    private void confirmWith(String password) throws Exception {
        click(R.id.btnConfirm);
        // The password dialog is found with shown and not opened, because it appears without a new
        // activity start.
        PasswordConfirmFragment confirm = MineScreens.shown(PasswordConfirmFragment.class);
        Host.field(confirm.requireView().findViewById(R.id.passwordInput)).setText(password);
        confirm.requireView().findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void checksTheInputsAndMovesTheVolumeWithTheRightPassword() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        MineScreens.minePage(activity).requireView().findViewById(R.id.transfer).performClick();
        screen = MineScreens.opened(activity, TransferFragment.class);
        assertEquals("确定 shows only once the inputs allow it", View.GONE, view(R.id.btnConfirm).getVisibility());

        click(R.id.btnTransfer);
        assertEquals("请选择转入账户!", ShadowToast.getTextOfLatestToast());
        click(R.id.btnSelectAccount);
        SiteSelectFragment sites = MineScreens.opened(screen.requireActivity(), SiteSelectFragment.class);
        RecyclerView siteList = sites.requireView().findViewById(R.id.recyclerView);
        // Exactly one site is listed, so row 0 is the site expected below.
        Host.await("the other site", () -> siteList.getAdapter().getItemCount() == 1);
        MineScreens.clickRow(siteList, 0);
        assertEquals("海淀驿站\n202", ((TextView) view(R.id.tvSelectedAccount)).getText().toString());

        click(R.id.btnTransfer);
        assertEquals("请选择转账套餐", ShadowToast.getTextOfLatestToast());
        click(R.id.btnSelectPlan);
        PlanSelectFragment plans = MineScreens.shown(PlanSelectFragment.class);
        MineScreens.clickRow(plans.requireView().findViewById(R.id.recyclerView), 0);
        assertEquals("派件包(月)\n余：500件", ((TextView) view(R.id.tvSelectedPlan)).getText().toString());

        ((TextView) view(R.id.etTransferYL)).setText("600");
        assertEquals(View.GONE, view(R.id.btnConfirm).getVisibility());
        click(R.id.btnTransfer);
        assertEquals("转出余量不能超过当前余量", ShadowToast.getTextOfLatestToast());

        ((TextView) view(R.id.etTransferYL)).setText("30");
        assertEquals(View.VISIBLE, view(R.id.btnConfirm).getVisibility());
        confirmWith("abc999");
        Host.await("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong password leaves the volume untouched at 500.
        assertEquals(500, balance());

        confirmWith("abc123");
        // Success clears the form, which shows as an empty selected account; the balance then
        // falls by 30, from 500 to 470.
        Host.await("the form reset", () -> ((TextView) view(R.id.tvSelectedAccount)).getText().length() == 0);
        assertEquals(470, balance());
    }
}
