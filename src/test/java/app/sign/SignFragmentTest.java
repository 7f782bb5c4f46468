/*
 * Walks sign scans through SignFragment after a login, with one saved SignManRecord as the only
 * entry of the signer list. A signer with a sensitive word gets the scan refused and nothing
 * queued. Picking the saved signer lets the same bill through the check dialog. A second sign is
 * added by hand with a JPEG photo, and the upload button then sends both signs to the
 * BackendServer, whose stored scans and stored object are checked. shown and confirmCheck handle
 * the screens and dialogs that appear along the way.
 */
package app.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.scan.model.SignManRecord;
import app.scan2.ScanScreens;
import backend.BackendServer;
import start.Host;

/**
 * J19: sign scans need a signer without sensitive words (picked from the signer list), a manual add
 * carries its photo, and the upload brings the signs with the signer's name and the photo to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest {

    @Test
    public void signsWithASafeSignerAreUploaded() throws Exception {
        BackendServer server = ScanScreens.login();
        SignManRecord saved = new SignManRecord();
        // The name 本人 is set through setScanGuid; it is the text the picker later fills in.
        saved.setScanGuid("本人");
        AppManager.getInstance().getDatabase().saveAll(saved);
        SignFragment screen = new SignFragment();
        BestActivity activity = ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        TextInputView signer = screen.requireView().findViewById(R.id.vSignMan);

        // The signer name contains 违禁品, so the scan that follows is refused.
        signer.setInputText("违禁品", true);
        ScanScreens.type(screen, "73100000000041");
        // A refusal leaves no row and a screen that is not cancelable, and the session has queued
        // nothing.
        Host.await("the refusal", () -> list.getAdapter().getItemCount() == 0 && !screen.isCancelable());
        assertEquals(0, AppManager.getInstance().getSession().getPendingSize());

        // The signer input's right-hand text opens SignManFragment.
        assertTrue("the signer picker shows", signer.getRightText().isShown());
        signer.getRightText().performClick();
        SignManFragment men = shown(activity, SignManFragment.class);
        RecyclerView menList = men.requireView().findViewById(R.id.vRecyclerView);
        Host.await("the signer list", () -> menList.getAdapter().getItemCount() == 1);
        // Lays out the list so that its first holder exists to be clicked.
        menList.measure(0, 0);
        menList.layout(0, 0, 1000, 2000);
        menList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.await("the picked signer", () -> "本人".equals(signer.getText()));

        // The same bill is scanned again, now with a signer name free of sensitive words.
        ScanScreens.type(screen, "73100000000041");
        confirmCheck();
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);

        File photo = new File(AppManager.getInstance().getCacheDir(), "sign-73100000000042.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60 by 80 JPEG is written so that the photo can be read and uploaded.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_add));
        SignAddFragment add = shown(activity, SignAddFragment.class);
        ((TextInputView) add.requireView().findViewById(R.id.vBillCode)).setInputText("73100000000042", true);
        // The path is put straight into the image fragment's selection instead of being picked
        // through the UI.
        add.getImageFragment().getSelectedPaths().add(photo.getPath());
        add.requireView().findViewById(R.id.vSubmit).performClick();
        confirmCheck();
        Host.await("the added row", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Checks that the row at position 0 shows its photo view.
        assertEquals("the added row shows its photo", View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).getVisibility());

        screen.requireView().findViewById(R.id.btnUpload).performClick();
        // Waits until both signs are stored under the scantypename 签收.
        Host.await("the upload", () -> ScanScreens.storedBills(server, "签收").size() == 2);
        for (JsonElement e : server.state().stored("scans")) {
            JsonObject scan = e.getAsJsonObject();
            // Only sign scans are checked; other scans stored in this run are skipped.
            if (!"签收".equals(scan.get("scantypename").getAsString())) continue;
            assertEquals("本人", scan.get("signman").getAsString());
            if ("73100000000042".equals(scan.get("billcode").getAsString())) {
                JsonArray images = scan.getAsJsonArray("imginfolist");
                assertEquals(1, images.size());
                // The image's osskey must name an object that the server holds.
                assertNotNull(server.state().ossObject(images.get(0).getAsJsonObject().get("osskey").getAsString()));
                // the hand-added sign goes out under the courier's own code, whose ZTO account takes it
                assertEquals("E0101", scan.get("employeecode").getAsString());
                assertEquals("推送成功", scan.get("processstatusname").getAsString());
            }
        }
        assertTrue(ScanScreens.storedBills(server, "签收").contains("73100000000042"));
    }

    /** The newest screen of a kind the activity shows (a dialog over the scan screen). */
    private static <T extends Fragment> T shown(BestActivity activity, Class<T> kind) throws Exception {
        // Waits for a fragment of the kind that has a view. reduce then keeps the last match in
        // the manager's list, which is the newest.
        Host.await("the " + kind.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> kind.isInstance(f) && f.getView() != null));
        return kind.cast(activity.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).reduce((a, b) -> b).get());
    }

    /** Answers the check the app asks before a sign is saved: submits the arrive/dispatch check (提交). */
    private static void confirmCheck() throws Exception {
        Host.await("the check dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(R.id.tvCancel);
        // A tvCancel reading 直接提交 would be the binding question, and courier01 must not be asked
        // it.
        assertTrue("no binding question for a bound courier", cancel == null || !"直接提交".contentEquals(cancel.getText()));
        dialog.findViewById(R.id.tvConfirm).performClick();
    }
}
