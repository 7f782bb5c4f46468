/*
 * Exercises the template manager end to end. It reaches the list through the home page and the SMS
 * hub, adds a template through the add dialog, and edits it through the row's edit icon. It then
 * picks a default sign template through the menu's status dialog. save fills the first two
 * EditTexts found in a depth-first walk of the dialog, and row climbs from a matched text view to
 * the list's direct child so that views in that row can be found.
 */
package app.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;
import app.home.Screens;
import start.Host;

/** J34 template manager: list, add, edit, and the default template rule. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

    /**
     * Takes two hops, home to hub and hub to manager, each through SmsScreens.next because each
     * click starts a new screen in its own activity.
     */
    static TempManageFragment templates(MainActivity activity) throws Exception {
        Screens.click(Screens.find(activity, HomeFragment.class).requireView(), "短信管理");
        SmsManageFragment hub = SmsScreens.next(activity, SmsManageFragment.class);
        Screens.click(hub.requireView(), "模板管理");
        return SmsScreens.next(hub.requireActivity(), TempManageFragment.class);
    }

    private static void save(SmsTemplateAddDialog dialog, String title, String content) {
        // The dialog's first EditText in view order is taken as the title and the second as the
        // content.
        EditText[] fields = new EditText[2];
        // A one-element array, so the recursive collect can advance a counter shared across all
        // calls.
        int[] n = {0};
        collect(dialog.requireView(), fields, n);
        fields[0].setText(title);
        fields[1].setText(content);
        Screens.text(dialog.requireView(), "保存").performClick();
    }

    private static void collect(View view, EditText[] fields, int[] n) {
        // Only the first two EditTexts are kept; later ones are skipped, but the walk still visits
        // every child.
        if (view instanceof EditText && n[0] < 2) fields[n[0]++] = (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), fields, n);
        }
    }

    /**
     * Screens.text returns the view showing the text, which may be nested; walking up the parents
     * until the list itself is the parent gives that row's item view.
     */
    private static View row(RecyclerView list, String text) {
        View row = Screens.text(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    @Test
    public void listsAddsEditsAndSetsTheDefaultTemplate() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        TempManageFragment manage = templates(activity);
        View root = manage.requireView();
        RecyclerView list = root.findViewById(R.id.rv);
        // At least two templates must have loaded before counting, so count reflects the loaded
        // list and not an empty one.
        Host.await("templates", () -> list.getAdapter().getItemCount() >= 2);
        int count = list.getAdapter().getItemCount();

        root.findViewById(R.id.btn_ok).performClick();
        SmsTemplateAddDialog add = SmsScreens.next(manage.requireActivity(), SmsTemplateAddDialog.class);
        // The last five digits of nanoTime make the title differ between runs; for example,
        // 123456789 % 100000 gives 测试模板56789.
        String title = "测试模板" + System.nanoTime() % 100000;
        save(add, title, "您的快递到了，编号{编号}");
        Host.await("added", () -> list.getAdapter().getItemCount() == count + 1);
        // The new row sits at index count, one past the old last row; scrolling there brings it on
        // screen so that Screens.shows can find it.
        list.scrollToPosition(count);
        Host.await("added shown", () -> Screens.shows(root, title));

        row(list, title).findViewById(R.id.iv_edit).performClick();
        SmsTemplateAddDialog edit = SmsScreens.next(manage.requireActivity(), SmsTemplateAddDialog.class);
        save(edit, title + "改", "您的快递已到，编号{编号}");
        // The scroll repeats inside the condition on every check, because the list may rebind
        // after the edit lands.
        Host.await("edited", () -> { list.scrollToPosition(count); return Screens.shows(root, title + "改"); });
        // Editing replaces the row and adds none, so the count stays at count + 1.
        assertEquals(count + 1, list.getAdapter().getItemCount());

        // default: pick the sign template through the menu's status dialog, tick one row, save
        SmsScreens.closeFinished();
        org.robolectric.Shadows.shadowOf(manage.requireActivity()).clickMenuItem(R.id.action_temp_default);
        Host.await("status dialog", () -> Screens.find(manage.requireActivity(), SmsStatusDialog.class) != null
                && Screens.find(manage.requireActivity(), SmsStatusDialog.class).getView() != null);
        Screens.click(Screens.find(manage.requireActivity(), SmsStatusDialog.class).requireView(), "签收模板");
        SmsTemplateSettingFragment setting = SmsScreens.next(manage.requireActivity(), SmsTemplateSettingFragment.class);
        RecyclerView rows = setting.requireView().findViewById(R.id.rv);
        Host.await("rows", () -> Screens.text(rows, "到件通知") != null && Screens.text(rows, "催取通知") != null);
        CheckBox other = row(rows, "催取通知").findViewById(R.id.cb_default);
        // 催取通知 is ticked first and 到件通知 second, so the asserts below check that the later tick
        // clears the earlier one and leaves a single default.
        other.performClick();
        CheckBox chosen = row(rows, "到件通知").findViewById(R.id.cb_default);
        chosen.performClick();
        Host.await("one default", () -> true);
        assertTrue(row(rows, "到件通知").<CheckBox>findViewById(R.id.cb_default).isChecked());
        assertTrue("only one default", !row(rows, "催取通知").<CheckBox>findViewById(R.id.cb_default).isChecked());
        setting.requireView().findViewById(R.id.btn_ok).performClick();
        // After saving, the user's default sign template code is expected to be T001, the code the
        // test expects for the 到件通知 row.
        assertEquals("T001", AppManager.Companion.getInstance().getUserInfo().getDefaultTempSignCode());
    }
}
