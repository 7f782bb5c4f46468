/*
 * Checks that an uncaught exception passes through the kit's installed crash handler, is saved in
 * the data cache and shows up in the log viewer. setUp points the kit at the test application and
 * empties the DataSource stores and the memory cache, so only this test's crash can be found.
 * tearDown restores the previous default handler, turns debug logging off and closes each
 * database, so the next test opens them anew.
 */
package app.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.ixvoro.android.kit.tool.sqlite.DataSourceStore;
import com.ixvoro.android.kit.view.BestActivity;

import logview.LogViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J48, in the started app: an uncaught crash is logged to the data cache and shown by the log viewer. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private Thread.UncaughtExceptionHandler previous;
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        KitBase.getShared().setContext(app);
        DataSourceStore.instances.clear();
        KitBase.getShared().getDataCache().memoryCache.evictAll();
        // Kept because the default handler is process-wide and the test expects
        // installCrashHandler to replace it. tearDown puts it back so later tests are unaffected.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        KitBase.getShared().getLogger().setDebugEnabled(false);
        for (DataSourceStore store : DataSourceStore.instances.values()) {
            androidx.room.RoomDatabase db = store.getDatabase();
            db.close();
        }
        DataSourceStore.instances.clear();
    }

    @Test
    public void crashIsSavedAndShownInLogViewer() throws Exception {
        KitBase kit = KitBase.getShared();
        kit.getLogger().setDebugEnabled(true);
        // A one-element array lets the lambda record the throwable it is handed, since captured
        // locals must be effectively final.
        final Throwable[] handed = new Throwable[1];
        kit.getCrashHandler().installCrashHandler(app, (context, throwable) -> {
            handed[0] = throwable;
            return true;
        });

        IllegalStateException crash = new IllegalStateException("scanner died");
        // The default handler is called directly instead of throwing on a thread, so the test
        // thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handed[0]);

        // The crash is stored in two steps: a list of ids under "LogViewList", and the text under
        // each id. Exactly one id is expected because setUp cleared the cache.
        List<String> ids = kit.getDataCache().getList("LogViewList", String.class);
        assertNotNull(ids);
        assertEquals(1, ids.size());
        String saved = kit.getDataCache().get(ids.get(0), String.class);
        assertTrue(saved.contains("scanner died"));

        LogViewFragment viewer = LogViewFragment.newInstance(app);
        // The viewer is started through the application, so its intent is taken from the
        // application's queue and replayed into a BestActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BestActivity.class, started).setup();
        // Polls until the viewer's adapter holds at least one line, then checks that the first
        // line names the exception class and its message.
        start.Host.await("the log viewer's lines", () -> viewer.logAdapter.getItemCount() > 0);
        assertTrue(viewer.logAdapter.getItem(0).contains("IllegalStateException: scanner died"));
    }
}
