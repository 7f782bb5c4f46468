/*
 * Runs the problem-parcel flow end to end against BackendServer. Two bill codes are scanned and
 * only the first gets a type from the loaded tree, so the batch screen's select-all submit uploads
 * it and holds the second. The held row is then edited: a type and description are chosen from the
 * courier's page of the tree, and a save without a photo is refused. A JPEG is then written and
 * added to the image picker, and a second save attaches it. A final batch submit uploads the
 * second parcel with its photo's object key and type code, checked through the server's stored
 * state.
 */
package app.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
 * other, whose editor takes a type from the tree and a description, refuses to save that type
 * without its photo, then saves it with one, and the batch sends it with the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemScanFragmentTest {

    @Test
    public void batchSubmitSendsTypedParcelsAndHoldsOneWithoutPhoto() throws Exception {
        // Returns the backend whose stored records the later assertions read.
        BackendServer server = ScanScreens.login();
        ProblemScanFragment screen = new ProblemScanFragment();
        BestActivity activity = ScanScreens.open(screen);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        ScanScreens.type(screen, "73100000000111");
        Host.await("the first row", () -> list.getAdapter().getItemCount() == 1);
        ScanScreens.type(screen, "73100000000112");
        Host.await("the second row", () -> list.getAdapter().getItemCount() == 2);

        // The type list is read only once the repository reports it loaded, so the LiveData
        // already holds it.
        Host.await("the type tree", () -> AppManager.getInstance().createProblemItemRepository().isLoaded());
        List<ProblemType> types = AppManager.getInstance().createProblemItemRepository().getProblemsLiveData().getValue();
        @SuppressWarnings("unchecked")
        List<ProblemScan> rows = ((BaseRecyclerAdapter<ProblemScan>) list.getAdapter()).getDataList();
        // Only the row ending in 111 gets the type with that name; its label and description come
        // from the type's first description. The 112 row stays untyped, so the batch holds it.
        for (ProblemScan row : rows) {
            for (ProblemType type : types) {
                if (row.getBillCode().endsWith("111") && "地址不详".equals(type.getName())) {
                    type.setLabel(type.getDescriptions().get(0).getContent());
                    row.setProblemType(type);
                    row.setDescription(type.getLabel());
                }
            }
        }

        screen.requireView().findViewById(R.id.tvSubmit).performClick();
        // The batch fragment is taken from FragmentDelegate.fragments by the intent's uuid before
        // its activity is built, so the test holds a reference to it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        ProblemBatchFragment batch = (ProblemBatchFragment) FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
        BestActivity batchActivity = Robolectric.buildActivity(BestActivity.class, next).setup().get();
        Host.await("the batch screen", () -> batch.getView() != null);
        batch.requireView().findViewById(R.id.cbSelectAll).performClick();
        batch.requireView().findViewById(R.id.tvSubmit).performClick();

        // Select-all and submit send every complete row; only the typed 111 parcel should be
        // stored.
        Host.await("the upload", () -> ScanScreens.storedBills(server, "问题件").size() == 1);
        assertEquals("73100000000111", ScanScreens.storedBills(server, "问题件").get(0));
        // A non-empty typecode shows that the type set above travelled with the upload.
        assertTrue(server.state().stored("scans").get(0).getAsJsonObject().get("typecode").getAsString().length() > 0);

        // the held one is opened in its editor, which refuses to save it without a photo, then takes one
        RecyclerView held = batch.requireView().findViewById(R.id.rvList);
        Host.await("the held row", () -> held.getAdapter().getItemCount() == 1);
        // The row object is kept so the editor's save can be observed on it directly.
        ProblemScan damaged = rows.stream().filter(r -> r.getBillCode().endsWith("112")).findFirst().get();
        // Measuring and laying out at a fixed size creates the view holders that
        // findViewHolderForAdapterPosition needs before a row can be clicked.
        held.measure(0, 0);
        held.layout(0, 0, 1000, 2000);
        held.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(batchActivity).getNextStartedActivity();
        ProblemSingleTypeFragment editor = (ProblemSingleTypeFragment) FragmentDelegate.fragments.get(edit.getStringExtra("best_fragment_uuid"));
        BestActivity editorActivity = Robolectric.buildActivity(BestActivity.class, edit).setup().get();
        // The editor counts as ready only once its image picker child sits in flImage, since the
        // photo step uses it.
        Host.await("the editor", () -> editor.getView() != null && editor.getChildFragmentManager().findFragmentById(R.id.flImage) != null);
        // its type from the tree (the courier's own types) and a description
        editor.requireView().findViewById(R.id.llChoose).performClick();
        ProblemSelectFragment tree = shown(editorActivity, ProblemSelectFragment.class);
        ViewPager pages = tree.requireView().findViewById(R.id.vpViewPager);
        // The tree's second page holds the courier's own types; it must list two before item 1 is
        // clicked, which opens that type's description dialog.
        Host.await("the courier's types", () -> pages.getChildCount() == 2
                && ((RecyclerView) pages.getChildAt(1).findViewById(R.id.rvAllCompany)).getAdapter().getItemCount() == 2);
        RecyclerView courierTypes = pages.getChildAt(1).findViewById(R.id.rvAllCompany);
        courierTypes.measure(0, 0);
        courierTypes.layout(0, 0, 1000, 2000);
        courierTypes.findViewHolderForAdapterPosition(1).itemView.performClick();
        ProblemSelectDialog descriptions = shown(editorActivity, ProblemSelectDialog.class);
        RecyclerView descList = descriptions.requireView().findViewById(R.id.recyclerView);
        descList.measure(0, 0);
        descList.layout(0, 0, 1000, 2000);
        descList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.await("the picked type", () -> Host.visibleTexts(editor.requireView()).contains("外包装破损，内件待确认"));
        editor.requireView().findViewById(R.id.btSave).performClick();
        Host.await("the refusal", () -> true);
        // The refusal is seen from outside: the row still has no images, and the editor is still
        // added and not being removed.
        assertTrue(damaged.getImagePaths() == null || damaged.getImagePaths().isEmpty());
        assertTrue(editor.isAdded() && !editor.isRemoving());
        File photo = new File(AppManager.getInstance().getCacheDir(), "problem-73100000000112.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((MultiImagePickerFragment) editor.getChildFragmentManager().findFragmentById(R.id.flImage)).getSelectedPaths().add(photo.getPath());
        Thread.sleep(600); // taps within half a second of the last one are dropped as double taps
        editor.requireView().findViewById(R.id.btSave).performClick();
        Host.await("the saved photo", () -> damaged.getImagePaths() != null && damaged.getImagePaths().size() == 1);

        // The same half-second gap keeps this batch submit from being taken as a double tap.
        Thread.sleep(600);
        batch.requireView().findViewById(R.id.tvSubmit).performClick();
        Host.await("the second upload", () -> ScanScreens.storedBills(server, "问题件").size() == 2);
        // Index 1 is the second stored scan. It must carry one image whose object key exists in
        // the server's object store, and type code P02 from the courier type picked.
        JsonObject stored = server.state().stored("scans").get(1).getAsJsonObject();
        assertEquals("73100000000112", stored.get("billcode").getAsString());
        JsonArray images = stored.getAsJsonArray("imginfolist");
        assertEquals(1, images.size());
        assertNotNull(server.state().ossObject(images.get(0).getAsJsonObject().get("osskey").getAsString()));
        assertEquals("P02", stored.get("typecode").getAsString());
    }

    /** The newest screen of a kind an activity shows as a dialog. */
    private static <T extends Fragment> T shown(BestActivity activity, Class<T> kind) throws Exception {
        Host.await("the " + kind.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> kind.isInstance(f) && f.getView() != null));
        // Waits until some fragment of the kind has its view, then returns the last matching
        // fragment in the manager's list, as kept by the reduce.
        return kind.cast(activity.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).reduce((a, b) -> b).get());
    }
}
