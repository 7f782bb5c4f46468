package app.ralveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.query.OrderQueryFragment;
import app.scan.model.ArriveScan;
import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import start.Host;

/** J28: a typed bill code opens the bill query with the track the stand-in holds for it. */
@RunWith(RobolectricTestRunner.class)
public class InquiryFragmentTest {

    @Test
    public void typedCodeShowsItsTrack() throws Exception {
        ScanScreens.login();
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode("73100000000101");
        assertTrue(AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(arrive)));

        InquiryFragment screen = new InquiryFragment();
        BestActivity activity = ScanScreens.open(screen);
        TextInputView input = screen.requireView().findViewById(R.id.vInquiryAdd);
        input.getEditText().setText("73100000000101");
        screen.requireView().findViewById(R.id.vInquiryConfirm).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        OrderQueryFragment query = (OrderQueryFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        Robolectric.buildActivity(BestActivity.class, next).setup();
        Host.await("the query screen", () -> query.getView() != null);
        RecyclerView track = query.requireView().findViewById(R.id.rvTrack);
        Host.await("the track", () -> track.getAdapter().getItemCount() == 1);
        track.measure(0, 0);
        track.layout(0, 0, 1000, 2000);
        String text = ((TextView) track.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTrackText)).getText().toString();
        assertTrue(text, text.contains("到件"));
        assertEquals("单号：73100000000101", ((TextView) query.requireView().findViewById(R.id.tvQueryBillCode)).getText().toString());
    }
}
