/*
 * Runs the bill inquiry screen end to end under Robolectric. It logs in, then uploads an arrival
 * record and a sign record with one JPEG, both for the same bill, through the session. It then
 * types that bill into the inquiry screen and confirms. The confirm starts a new activity, and its
 * query fragment is taken from FragmentDelegate.fragments under the UUID extra of that intent. The
 * test waits for two track rows, checks which step shows an image link, and opens the image viewer
 * from the sign step.
 */
package app.ralveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.query.OrderQueryFragment;
import app.scan.model.ArriveScan;
import app.scan.model.SignRecord;
import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import start.Host;

/** J28: a typed bill code opens the bill query with the track the stand-in holds for it, and a step's photos. */
@RunWith(RobolectricTestRunner.class)
public class InquiryFragmentTest {

    @Test
    public void typedCodeShowsItsTrackAndImages() throws Exception {
        // Login comes before anything touches AppManager's session, since uploadBatch is called on
        // it right after.
        ScanScreens.login();
        ArriveScan arrive = new ArriveScan();
        arrive.setBillCode("73100000000101");
        // uploadBatch returns true on success; asserting it here keeps a failed upload from
        // showing up later as a wrong track count.
        assertTrue(AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(arrive)));
        // The photo is written to the app cache dir so the sign record can hold a real file path.
        // A blank 60x80 bitmap compressed at quality 90 is enough content.
        File photo = new File(AppManager.getInstance().getCacheDir(), "sign-73100000000101.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SignRecord sign = new SignRecord();
        sign.setBillCode("73100000000101");
        sign.setSigner("本人");
        sign.addImagePath(photo.getPath());
        // Two uploads for one bill code are what produce the two track rows awaited below.
        assertTrue(AppManager.getInstance().getSession().uploadBatch(Collections.singletonList(sign)));

        InquiryFragment screen = new InquiryFragment();
        BestActivity activity = ScanScreens.open(screen);
        TextInputView input = screen.requireView().findViewById(R.id.vInquiryAdd);
        input.getEditText().setText("73100000000101");
        // Confirming does not show the query in place; it starts another activity, which is read
        // next from the activity's shadow.
        screen.requireView().findViewById(R.id.vInquiryConfirm).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent carries only a UUID extra, and the fragment object is looked up in
        // FragmentDelegate.fragments under that key.
        OrderQueryFragment query = (OrderQueryFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        // The recorded intent is not run by Robolectric, so the query activity is built and set up
        // from it by hand.
        BestActivity queryActivity = Robolectric.buildActivity(BestActivity.class, next).setup().get();
        Host.await("the query screen", () -> query.getView() != null);
        RecyclerView track = query.requireView().findViewById(R.id.rvTrack);
        // The track fills in after the view exists, so the test waits for exactly two rows instead
        // of asserting at once.
        Host.await("the track", () -> track.getAdapter().getItemCount() == 2);
        // Without an explicit measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        track.measure(0, 0);
        track.layout(0, 0, 1000, 2000);
        assertEquals("单号：73100000000101", ((TextView) query.requireView().findViewById(R.id.tvQueryBillCode)).getText().toString());
        // The sign step, uploaded second, sits at position 0 and the arrival step at position 1.
        View signStep = track.findViewHolderForAdapterPosition(0).itemView;
        View arriveStep = track.findViewHolderForAdapterPosition(1).itemView;
        String text = ((TextView) arriveStep.findViewById(R.id.tvTrackText)).getText().toString();
        assertTrue(text, text.contains("到件"));
        // Only a step with images shows the image link. The arrival record has none, so its link
        // is GONE, while the sign step's link is visible and counts its one image.
        assertEquals(View.GONE, arriveStep.findViewById(R.id.tvTrackImages).getVisibility());
        TextView images = signStep.findViewById(R.id.tvTrackImages);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals("查看图片(1)", images.getText().toString());

        // The whole sign row is clicked, not the link text, and the viewer opens as a fragment
        // inside the query activity.
        signStep.performClick();
        Host.await("the image viewer", () -> queryActivity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RalveRenImageFragment && f.getView() != null));
        RalveRenImageFragment viewer = (RalveRenImageFragment) queryActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RalveRenImageFragment).findFirst().get();
        // The pager holds one page per image path, so the single photo gives a count of 1.
        assertEquals(1, ((ViewPager) viewer.requireView().findViewById(R.id.ralveRenVp)).getAdapter().getCount());
    }
}
