/*
 * Opens the about page and checks its version text, then taps the user agreement and privacy links
 * in turn. Each link must open an AgreementPage whose web view loads an address under the server's
 * article path. Fetching that address must return non-empty text.
 */
package app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.widget.AgreementPage;
import start.Host;

/** J45: the about page shows the version and opens the user agreement and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsTheVersionAndOpensBothAgreements() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        MineScreens.minePage(activity).requireView().findViewById(R.id.about).performClick();
        AboutFragment about = MineScreens.opened(activity, AboutFragment.class);
        assertEquals("共配管家 V2.1.5-158", MineScreens.text(about.requireView(), R.id.tvVersion));

        for (int link : new int[]{R.id.tvUserAgreement, R.id.tvPrivacyPolicy}) {
            // Click times are cleared on each round so that the second link's click is handled
            // like the first.
            about.getDelegate().clearClickTimes();
            about.requireView().findViewById(link).performClick();
            // Each link opens its own screen, read from the intent that this click started.
            AgreementPage page = MineScreens.opened(about.requireActivity(), AgreementPage.class);
            String url = MineScreens.loadedUrl(page);
            assertTrue(url, url.startsWith(System.getProperty("prirobex.server") + "/discoverweb/article/getdraftarticle/"));
            assertTrue(MineScreens.fetch(url).length() > 0);
        }
    }
}
