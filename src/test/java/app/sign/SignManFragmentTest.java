/*
 * Drives the signer-list screen through add, edit and delete, reading the same RecyclerView after
 * each step. Each tap on add or on a row's edit button starts a new BestActivity whose intent
 * carries a key into FragmentDelegate.fragments, and editor turns that key back into the editor
 * fragment. The list and its adapter outlive every editor, so each step waits on the item count or
 * on the first row's text before the next tap.
 */
package app.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import start.Host;

/** J19: the signer list adds, edits and deletes the saved signers. */
@RunWith(RobolectricTestRunner.class)
public class SignManFragmentTest {

    /**
     * Takes the activity the list screen started last and fails with the message if none was
     * started. The editor fragment is looked up by the intent's "best_fragment_uuid" extra. The
     * activity is then built and set up, and the method waits until that fragment has a view, so
     * callers can use requireView on it.
     */
    private SignTemplateEditFragment editor(BestActivity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("the signer editor opened", next);
        SignTemplateEditFragment edit = (SignTemplateEditFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        Robolectric.buildActivity(BestActivity.class, next).setup();
        Host.await("the editor", () -> edit.getView() != null);
        return edit;
    }

    /**
     * Measures the list and lays it out at 1000 by 2000 before reading a holder, because an unlaid
     * RecyclerView has bound no holders and findViewHolderForAdapterPosition would return null.
     */
    private TextView row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.vName);
    }

    @Test
    public void signersAreAddedEditedAndDeleted() throws Exception {
        ScanScreens.login();
        SignManFragment screen = new SignManFragment();
        BestActivity activity = ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.vRecyclerView);

        screen.requireView().findViewById(R.id.vAdd).performClick();
        SignTemplateEditFragment add = editor(activity);
        ((EditText) add.requireView().findViewById(R.id.edEdit)).setText("前台代收");
        // Submitting closes nothing the test waits on directly; the proof is the list growing from
        // 0 to 1 row.
        add.requireView().findViewById(R.id.vSubmit).performClick();
        Host.await("the new signer", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("前台代收", row(list, 0).getText().toString());

        // The same first row's edit button now opens the editor for the saved signer, not a blank
        // one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vEdit).performClick();
        SignTemplateEditFragment edit = editor(activity);
        ((EditText) edit.requireView().findViewById(R.id.edEdit)).setText("门卫代收");
        edit.requireView().findViewById(R.id.vSubmit).performClick();
        Host.await("the edit", () -> "门卫代收".equals(row(list, 0).getText().toString()));

        Thread.sleep(600); // a second tap on the same row within 500 ms is dropped as a double tap; wait as a hand would
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vEdit).performClick();
        SignTemplateEditFragment delete = editor(activity);
        // A null result posted by uuid from the editor is what the list turns into a removal here,
        // so the count must drop from 1 to 0.
        delete.postResultByUuid(null);
        Host.await("the delete", () -> list.getAdapter().getItemCount() == 0);
    }
}
