package app.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import app.scan.model.ProblemScan;
import app.scan.model.ProblemType;
import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import backend.BackendServer;
import image.MultiImagePickerFragment;
import start.Host;

/**
 * J21: scanned problem parcels get their types; the batch submit sends the complete one and holds the
 * one whose type needs a photo until its editor has one, then sends it with the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemScanFragmentTest {

    @Test
    public void batchSubmitSendsTypedParcelsAndHoldsOneWithoutPhoto() throws Exception {
        BackendServer server = ScanScreens.login();
        ProblemScanFragment screen = new ProblemScanFragment();
        BestActivity activity = ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        ScanScreens.type(screen, "73100000000111");
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);
        ScanScreens.type(screen, "73100000000112");
        Host.await("the second row", () -> list.getAdapter().getItemCount() == 2);

        Host.await("the type tree", () -> AppManager.getInstance().createNetworkHelper().isLoaded());
        List<ProblemType> types = AppManager.getInstance().createNetworkHelper().getProblemsLiveData().getValue();
        @SuppressWarnings("unchecked")
        List<ProblemScan> rows = ((BaseRecyclerAdapter<ProblemScan>) list.getAdapter()).getDataList();
        for (ProblemScan row : rows) {
            for (ProblemType type : types) {
                boolean wanted = row.getBillCode().endsWith("111") ? "地址不详".equals(type.getName()) : "外包装破损".equals(type.getName());
                if (wanted) {
                    type.setLabel(type.getDescriptions().get(0).getContent());
                    row.setProblemType(type);
                    row.setDescription(type.getLabel());
                }
            }
        }

        screen.requireView().findViewById(R.id.tvSubmit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ProblemBatchFragment batch = (ProblemBatchFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        BestActivity batchActivity = Robolectric.buildActivity(BestActivity.class, next).setup().get();
        Host.await("the batch screen", () -> batch.getView() != null);
        batch.requireView().findViewById(R.id.cbSelectAll).performClick();
        batch.requireView().findViewById(R.id.tvSubmit).performClick();

        Host.await("the upload", () -> ScanScreens.storedBills(server, "问题件").size() == 1);
        assertEquals("73100000000111", ScanScreens.storedBills(server, "问题件").get(0));
        assertTrue(server.state().stored("scans").get(0).getAsJsonObject().get("typecode").getAsString().length() > 0);

        // the held one is opened in its editor, which refuses to save it without a photo, then takes one
        RecyclerView held = batch.requireView().findViewById(R.id.rvList);
        Host.await("the held row", () -> held.getAdapter().getItemCount() == 1);
        ProblemScan damaged = rows.stream().filter(r -> r.getBillCode().endsWith("112")).findFirst().get();
        held.measure(0, 0);
        held.layout(0, 0, 1000, 2000);
        held.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(batchActivity).getNextStartedActivity();
        ProblemSingleTypeFragment editor = (ProblemSingleTypeFragment) FragmentDelegate.fragments.get(edit.getStringExtra("best_fragment_uuid"));
        Robolectric.buildActivity(BestActivity.class, edit).setup();
        Host.await("the editor", () -> editor.getView() != null && editor.getChildFragmentManager().findFragmentById(R.id.flImage) != null);
        editor.requireView().findViewById(R.id.btSave).performClick();
        Host.await("the refusal", () -> true);
        assertTrue(damaged.getImagePaths() == null || damaged.getImagePaths().isEmpty());
        assertTrue(editor.isAdded() && !editor.isRemoving());
        File photo = new File(AppManager.getInstance().getCacheDir(), "problem-73100000000112.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((MultiImagePickerFragment) editor.getChildFragmentManager().findFragmentById(R.id.flImage)).getSelectedPaths().add(photo.getPath());
        editor.requireView().findViewById(R.id.btSave).performClick();
        Host.await("the saved photo", () -> damaged.getImagePaths() != null && damaged.getImagePaths().size() == 1);

        batch.requireView().findViewById(R.id.tvSubmit).performClick();
        Host.await("the second upload", () -> ScanScreens.storedBills(server, "问题件").size() == 2);
        JsonObject stored = server.state().stored("scans").get(1).getAsJsonObject();
        assertEquals("73100000000112", stored.get("billcode").getAsString());
        JsonArray images = stored.getAsJsonArray("imginfolist");
        assertEquals(1, images.size());
        assertNotNull(server.state().ossObject(images.get(0).getAsJsonObject().get("osskey").getAsString()));
    }
}
