/*
 * Shared test helpers. backend starts the local server once per JVM and registers BouncyCastle.
 * freshApp clears static caches so singletons follow the current test's application, then calls
 * backend. await drives the main looper until a condition holds, and field and visibleTexts walk a
 * view tree depth first to find the first text field or gather the texts a user would see.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.android.kit.tool.sqlite.DataSourceStore;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.kit.DataCache;
import app.kit.KitBase;
import app.widget.FragmentDelegate;
import backend.BackendServer;

/**
 * The host's part of a run under Robolectric: the backend stand-in on 127.0.0.1 with the
 * {@code prirobex.server} setting pointing at it, the security provider a device brings for
 * {@code RSA/None/PKCS1Padding}, and a fresh local store for each test's application.
 */
public final class Host {
    /**
     * Kept for the whole JVM, so later calls reuse the running server.
     */
    private static BackendServer server;

    private Host() {
    }

    /** Starts the stand-in once per JVM and points the app's hosts at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port; the resulting URL is published through
            // the system property.
            server = BackendServer.start(0);
            System.setProperty("prirobex.server", server.baseUrl());
        }
        // The provider is added only when absent, so repeated calls register it once.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return server;
    }

    /** Robolectric keeps static state between tests: the kit, the stores and the screen registry follow the new app. */
    public static BackendServer freshApp() throws Exception {
        synchronized (DataSourceStore.instances) {
            DataSourceStore.instances.clear();
        }
        // The kit's context is switched to this test's application, since each Robolectric test
        // gets a new one.
        KitBase.getShared().setContext(RuntimeEnvironment.getApplication());
        DataCache.getSharedCache().memoryCache.evictAll();
        FragmentDelegate.fragments.clear();
        return backend();
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // One minute of wall time; each pass runs all due main-looper work, checks the condition,
        // then sleeps 20 ms so background threads can post.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The first text field inside a view (such as a labelled input). */
    public static EditText field(View view) {
        // Depth first: the first EditText in child order wins, and null comes back when the tree
        // has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a user sees: every shown TextView's text, or an empty field's hint. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead, as a user would see it.
            if ((text == null || text.length() == 0) && view instanceof EditText) text = ((EditText) view).getHint();
            // Texts are trimmed, and blank ones are dropped.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
