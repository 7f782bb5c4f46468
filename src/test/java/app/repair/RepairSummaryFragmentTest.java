/*
 * Opens the settings sheet from the dispatch screen, toggles the arrival check option and saves.
 * It then verifies both the stored user flag and the summary text on the dispatch screen. The
 * flag's value before the toggle is read first, so the test holds whichever way the saved state
 * starts.
 */
package app.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.scan2.ScanScreens;
import start.Host;
import vc.DispatchFragment;

/** J24: the scan-check settings of the dispatch screen toggle, are saved and summarised. */
@RunWith(RobolectricTestRunner.class)
public class RepairSummaryFragmentTest {

    @Test
    public void arriveCheckIsSavedAndSummarised() throws Exception {
        ScanScreens.login();
        DispatchFragment screen = new DispatchFragment();
        BestActivity activity = ScanScreens.open(screen);
        screen.requireView().findViewById(R.id.layoutSetting).performClick();
        // A one-element array carries the found sheet out of the await lambda, since captured
        // locals must be effectively final.
        RepairSettingFragment[] setting = new RepairSettingFragment[1];
        Host.await("the settings sheet", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RepairSettingFragment && f.getView() != null) setting[0] = (RepairSettingFragment) f;
            }
            return setting[0] != null;
        });
        // the dispatch screen shows its two options by name
        assertEquals(List.of("取消", "保存", "到件校验", "自动补到件"), Host.visibleTexts(setting[0].requireView()));
        // The start value is kept so the checks below work whether the option begins on or off.
        boolean before = AppManager.getInstance().getUserInfo().getS1CheckArrive();
        setting[0].requireView().findViewById(R.id.optionArriveCheck).performClick();
        setting[0].requireView().findViewById(R.id.btnSave).performClick();
        // The save lands after the click; the wait ends when getS1CheckArrive no longer equals the
        // start value.
        Host.await("the save", () -> AppManager.getInstance().getUserInfo().getS1CheckArrive() != before);
        String summary = ((TextView) screen.requireView().findViewById(R.id.txtSettingSummary)).getText().toString();
        // before != contains(...) reads as follows. If the check started off (false), the summary
        // must now contain the on text (true). If it started on (true), that text must be gone
        // (false).
        assertTrue(summary, before != summary.contains("开启到件校验"));
    }
}
