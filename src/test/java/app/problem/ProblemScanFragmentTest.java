package app.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import app.scan.model.ProblemScan;
import app.scan.model.ProblemType;
import app.scan2.ScanScreens;
import app.widget.FragmentDelegate;
import backend.BackendServer;
import start.Host;

/** J21: scanned problem parcels get their types; the batch submit sends the complete one and holds the one missing its photo. */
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
        Robolectric.buildActivity(BestActivity.class, next).setup();
        Host.await("the batch screen", () -> batch.getView() != null);
        batch.requireView().findViewById(R.id.cbSelectAll).performClick();
        batch.requireView().findViewById(R.id.tvSubmit).performClick();

        Host.await("the upload", () -> ScanScreens.storedBills(server, "问题件").size() == 1);
        assertEquals("73100000000111", ScanScreens.storedBills(server, "问题件").get(0));
        assertTrue(server.state().stored("scans").get(0).getAsJsonObject().get("typecode").getAsString().length() > 0);
    }
}
