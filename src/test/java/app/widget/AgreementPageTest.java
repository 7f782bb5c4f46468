/*
 * Shows an AgreementPage from the application context and builds the BestActivity that showPage
 * started from its recorded intent, since Robolectric records starts instead of running them. The
 * test then checks the title and the first URL loaded. It also checks that a web link is loaded in
 * the same WebView, that an unrecognised app-scheme link is ignored, and that the close link
 * finishes the activity.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.kit.KitBase;

import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web page screen: loads its page, follows web links, closes on bestapp://close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementPageTest {

    @Test
    public void pageLoadsFollowsLinksAndClosesOnAppLink() {
        Application app = ApplicationProvider.getApplicationContext();
        KitBase.getShared().setContext(app);
        AgreementPage page = new AgreementPage().setPage("用户服务协议", "http://127.0.0.1:1/agreement.html");
        page.showPage(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, started).setup().get();

        assertEquals("用户服务协议", activity.getTitle().toString());
        // Only the URL recorded by the WebView's shadow is checked, not any page content.
        assertEquals("http://127.0.0.1:1/agreement.html", shadowOf(page.webView).getLastLoadedUrl());

        page.handleUrl("https://127.0.0.1:1/next.html");
        assertEquals("https://127.0.0.1:1/next.html", shadowOf(page.webView).getLastLoadedUrl());
        // An app-scheme link other than close leaves the activity open.
        page.handleUrl("bestapp://app.example/unknown");
        assertFalse(activity.isFinishing());

        page.handleUrl("bestapp://close");
        assertTrue(activity.isFinishing());
    }
}
