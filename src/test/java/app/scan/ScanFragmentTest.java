/*
 * Runs ScanManager's self-test screen with a plain Application. Starting the manager records a
 * BestActivity intent, and the test builds that activity by hand. Scan broadcasts with the
 * receive_scan_action are then sent to it. The helpers walk the decor view tree to collect texts,
 * find the first RecyclerView, or find the first bitmap shown by an ImageView. One test checks
 * that a scanned code is listed and that the device info row opens a further activity; the other,
 * with native graphics, checks that a second scan with image data leaves the first scan's bitmap
 * unrecycled.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvoro.android.kit.view.BestActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J13: the scanner self-test screen lists a received scan broadcast, and its device info row opens the device dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanFragmentTest {
    @Test
    public void receivedBroadcastIsListedAndDeviceInfoOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start opens the test screen through an activity intent, which is picked up next from the
        // application's shadow.
        ScanManager.getInstance().start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the test screen is opened in its host", started);
        // The intent is only recorded, so the activity is built and set up from it manually.
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, started).setup().get();
        // Idling the main looper for 100 ms lets work posted during setup run before any broadcast
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        // The scanned code travels in the data extra; the second test also adds a jpegData extra.
        activity.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", "JT0012345678901"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the rows are built off the main thread
        start.Host.await("the scanned code's row", () -> {
            // The looper is idled inside the wait so that rows posted back to the main thread get
            // attached before each check.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return texts(activity.getWindow().getDecorView()).contains("JT0012345678901");
        });
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("JT0012345678901"));

        RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        // Child 1 of the list is the device info row, and its child 1 is the text view clicked.
        // Any change in row or view order breaks these indexes.
        TextView deviceInfo = (TextView) ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1);
        deviceInfo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The device dialog is another started activity, built next in the same way as the screen.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull("device info opens", dialog);
        BestActivity info = Robolectric.buildActivity(BestActivity.class, dialog).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(texts(info.getWindow().getDecorView()).contains("设备信息"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewScanLeavesThePreviousImageDrawable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanManager.getInstance().start(app);
        BestActivity activity = Robolectric.buildActivity(BestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // An 8x8 PNG is enough image data for a scan row to show a bitmap.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        View decor = activity.getWindow().getDecorView();

        activity.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", "A1").putExtra("jpegData", png.toByteArray()));
        android.graphics.Bitmap[] first = new android.graphics.Bitmap[1];
        start.Host.await("the first scan's image row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The first bitmap found under the decor view is kept so its state can be checked
            // after the second scan.
            first[0] = shownBitmap(decor);
            return first[0] != null;
        });

        // the first image may still be on screen (or in its preview) while the second scan's rows are built
        activity.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", "A2").putExtra("jpegData", png.toByteArray()));
        start.Host.await("the second scan's row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return texts(decor).contains("A2");
        });
        // A recycled bitmap still bound to an ImageView fails when drawn, so the first one must
        // still be intact after the second scan.
        assertFalse("the first scan's image is not recycled under its views", first[0].isRecycled());
    }

    /**
     * Depth-first search that returns the bitmap of the first ImageView whose drawable is a
     * BitmapDrawable, or null if there is none. ImageViews with other drawable types are passed
     * over.
     */
    private static android.graphics.Bitmap shownBitmap(View view) {
        if (view instanceof android.widget.ImageView
                && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.graphics.Bitmap found = shownBitmap(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first RecyclerView in child order. A RecyclerView is returned
     * without searching inside it, and null comes back if the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the trimmed text of every TextView in depth-first order, buttons and edit fields
     * included. A view that is neither a TextView nor a ViewGroup yields an empty list.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
