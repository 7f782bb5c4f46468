/*
 * Checks the number picker on the send screen and the copy of it inside the phone editor. The
 * first and third parts are picked through a choice dialog, the second and fourth are typed, and
 * getFullId joins them in field order, here as "B12-7". A typed phone then adds a row showing both
 * the number and that id. Editing the row opens PhoneNumEditFragment, whose child picker starts
 * from the row's id. A seven-digit phone keeps the editor open, while an eleven-digit one replaces
 * the row in place with the new picker id.
 */
package app.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.Screens;
import start.Host;

/** J35: the SMS number picker (prefix, middle, suffix, sequence) on the send screen, and a row's phone edit. */
@RunWith(RobolectricTestRunner.class)
public class SmsNumberTest {

    /**
     * Opens a field's choice dialog, waits for its view, clicks the choice and then waits until
     * the dialog is gone, so that the next call cannot find the old one. The field's context is
     * cast to FragmentActivity to search its fragments.
     */
    private static void choose(View field, String choice) throws Exception {
        field.performClick();
        Host.await("choices", () -> Screens.find((androidx.fragment.app.FragmentActivity) field.getContext(), ChoiceDialog.class) != null
                && Screens.find((androidx.fragment.app.FragmentActivity) field.getContext(), ChoiceDialog.class).getView() != null);
        Screens.click(Screens.find((androidx.fragment.app.FragmentActivity) field.getContext(), ChoiceDialog.class).requireView(), choice);
        Host.await("closed", () -> Screens.find((androidx.fragment.app.FragmentActivity) field.getContext(), ChoiceDialog.class) == null);
    }

    @Test
    public void picksTheNumberPartsAndEditsThePhone() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        SendSmsFragment send = SendSmsTest.sendScreen(activity);
        SmsNumSelectFragment picker = Screens.find(send.requireActivity(), SmsNumSelectFragment.class);
        View numbers = picker.requireView();
        choose(numbers.findViewById(R.id.tv_no1), "B");
        choose(numbers.findViewById(R.id.tv_no3), "-");
        ((EditText) numbers.findViewById(R.id.tv_no2)).setText("12");
        ((EditText) numbers.findViewById(R.id.tv_no4)).setText("7");
        // The parts B, 12, - and 7 are joined in field order with nothing added.
        assertEquals("B12-7", picker.getFullId());

        View root = send.requireView();
        ((EditText) root.findViewById(R.id.et_search)).setText("13900000001");
        RecyclerView rows = root.findViewById(R.id.rv);
        // The row carries the picker's id as well as the phone.
        Host.await("row", () -> Screens.shows(rows, "13900000001") && Screens.shows(rows, "B12-7"));

        View row = Screens.text(rows, "13900000001");
        while (row.getParent() != rows) row = (View) row.getParent();
        row.findViewById(R.id.iv_edit).performClick();
        Host.await("editor", () -> Screens.find(send.requireActivity(), PhoneNumEditFragment.class) != null
                && Screens.find(send.requireActivity(), PhoneNumEditFragment.class).getView() != null);
        PhoneNumEditFragment editor = Screens.find(send.requireActivity(), PhoneNumEditFragment.class);
        // The editor's picker is its first child fragment. The wait needs both the fragment and
        // its view before its fields are read.
        Host.await("editor's picker", () -> !editor.getChildFragmentManager().getFragments().isEmpty()
                && editor.getChildFragmentManager().getFragments().get(0).getView() != null);
        Fragment own = editor.getChildFragmentManager().getFragments().get(0);
        assertEquals("the row's number is edited", "B12-7", ((SmsNumSelectFragment) own).getFullId());
        ((EditText) own.requireView().findViewById(R.id.tv_no2)).setText("13");

        EditText phone = editor.requireView().findViewById(R.id.et_phone);
        phone.setText("1391234");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("refused", () -> true);
        // The editor still being added after OK shows that the seven-digit phone was refused, and
        // the row still shows the old number.
        assertTrue("a short phone is refused", editor.isAdded());
        assertTrue(Screens.shows(rows, "13900000001"));
        phone.setText("13912345678");
        Thread.sleep(600); // a second tap within 500 ms is dropped by the screen's debounce
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("edited row", () -> Screens.shows(rows, "13912345678") && Screens.shows(rows, "B13-7"));
        // The count stays 1, which shows the edit replaced the row instead of adding one.
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
