package app.sms2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.Screens;
import app.model.SmsRecord;
import start.Host;

/** J35: the SMS number picker (prefix, middle, suffix, sequence) inside the phone editor. */
@RunWith(RobolectricTestRunner.class)
public class SmsNumberTest {

    @Test
    public void picksTheNumberPartsAndEditsThePhone() throws Exception {
        MainActivity activity = SmsScreens.start("courier01");
        PhoneNumEditFragment editor = new PhoneNumEditFragment();
        SmsRecord record = new SmsRecord();
        record.setRecipientPhone("13900000001");
        editor.setModel(record);
        editor.setNumVisible(true);
        PhoneNumEditFragment[] result = new PhoneNumEditFragment[1];
        editor.addCallback((PhoneNumEditFragment f) -> result[0] = f);
        editor.showAsDialog(activity);
        Host.await("editor", () -> Screens.find(activity, SmsNumSelectFragment.class) != null
                && Screens.find(activity, SmsNumSelectFragment.class).getView() != null);
        SmsNumSelectFragment picker = Screens.find(activity, SmsNumSelectFragment.class);
        View numbers = picker.requireView();

        numbers.findViewById(R.id.tv_no1).performClick();
        ChoiceDialog prefix = Screens.find(activity, ChoiceDialog.class);
        Screens.click(prefix.requireView(), "B");
        numbers.findViewById(R.id.tv_no3).performClick();
        Host.await("suffix dialog", () -> Screens.find(activity, ChoiceDialog.class) != null);
        Screens.click(Screens.find(activity, ChoiceDialog.class).requireView(), "-");
        ((EditText) numbers.findViewById(R.id.tv_no2)).setText("12");
        ((EditText) numbers.findViewById(R.id.tv_no4)).setText("7");
        assertEquals("B12-7", picker.getFullId());

        EditText phone = editor.requireView().findViewById(R.id.et_phone);
        phone.setText("1391234");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        assertEquals("a short phone is refused", "13900000001", record.getRecipientPhone());
        phone.setText("13912345678");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        Host.await("saved", () -> result[0] != null);
        assertEquals("13912345678", result[0].getModel().getRecipientPhone());
        assertEquals("B12-7", result[0].getModel().getSequence().getFullId());
        assertEquals("B12-7", AppManager.Companion.getInstance().getUserInfo().getNumSelectData().getFullId());
    }
}
