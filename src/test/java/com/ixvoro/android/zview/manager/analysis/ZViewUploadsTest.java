/*
 * Runs the scan library's uploads end to end against the local backend. It first seeds saved
 * decode statistics in shared preferences and collect rates on the server, starts the analyzer and
 * collector, and polls the server's stored logs for the statistics and a warning. It then cuts the
 * network through the ConnectivityManager shadow and feeds one camera frame, which must become a
 * pending ObteNor job. After the network is restored, the job must reach the done state with its
 * object on the server. waitForLog and Host.await both drive Robolectric's main looper, because
 * the app posts its scheduled work there.
 */
package com.ixvoro.android.zview.manager.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import androidx.room.Room;
import backend.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.zview.manager.collect.ZCollector;
import entity.JobRecord;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Host;

/**
 * J47, in the started app (AppManager joins the scan library): the decode statistics a session saved are
 * sent at the next start to the log service with an STS token; with a collection rate in the stand-in's
 * collector config a collected image becomes an ObteNor job, pending while offline and done once it is
 * uploaded to the stand-in's OSS; a warning log reaches the log service.
 */
@RunWith(RobolectricTestRunner.class)
public class ZViewUploadsTest {

    @Test
    public void statisticsCollectedImagesAndWarningsReachTheStandIn() throws Exception {
        // freshApp runs before anything touches the app's singletons, so they bind to this test's
        // application and the local backend.
        BackendServer server = Host.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        // what the last session saved: one decoder's counts, written by the app's own serializer
        Statistics saved = Statistics.fromEvent(new Event("ArriveScan", "MLKitBarcode", true, 40));
        // commit writes synchronously, so the preference set already holds the JSON when the
        // analyzer is created below.
        app.getSharedPreferences("com.ixvoro.android.zview.manager.analysis", Context.MODE_PRIVATE).edit()
                .putStringSet("statistics_v1", Collections.singleton(Statistics.toJson(saved).toString())).commit();
        // The rates go in before the collector is created, so its first config fetch from the
        // server can see them.
        server.state().setCollectRates(app.getPackageName(), 0, 0, 1);

        ZAnalyzer.getInstance();
        ZCollector collector = ZCollector.getInstance();
        ZLog.w("CameraView", "camera lost");
        // waitForLog returns the whole log entry, so the project field of the statistics upload
        // can be checked next.
        JsonObject statistics = waitForLog(server, "defaultstore", "ArriveScan");
        assertEquals("zview2", statistics.get("project").getAsString());
        waitForLog(server, "log", "camera lost");

        // offline: a camera frame (NV21) kept under the fetched config waits as a pending job
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline; the previous info is kept
        // in online to restore later.
        shadowOf(network).setActiveNetworkInfo(null);
        // An NV21 frame holds width times height luma bytes plus half as many chroma bytes: 64 ×
        // 48 = 3072, and 3072 × 3 / 2 = 4608 bytes, all zero here.
        ImageData frame = ImageData.fromYuvBytes(new byte[64 * 48 * 3 / 2], ImageFormat.YUV_NV21, 64, 48, 0);
        // updateBackgroundImage is retried on each looper pass until it returns true, which the
        // wait's label ties to the fetched collector config.
        Host.await("the stand-in's collector config", () -> collector.updateBackgroundImage(frame));
        collector.requestUpload(null, null);
        frame.release();
        // Opening the same file name as the app gives the test the app's job records;
        // allowMainThreadQueries lifts Room's check, since the test queries from the main thread.
        ObteNorDatabase db = Room.databaseBuilder(app, ObteNorDatabase.class, "ZView2-ObteNor.db")
                .addMigrations(ObteNorDatabase.MIGRATIONS).allowMainThreadQueries().build();
        // A one-element array lets the lambda store the id it found; 0 stands for none, so an
        // empty list keeps the wait going.
        long[] job = {0};
        Host.await("a pending job", () -> {
            List<Long> ids = db.getJobRecordDao().findIdsByState(0);
            return (job[0] = ids.isEmpty() ? 0 : ids.get(0)) != 0;
        });

        // back online: the job is uploaded and marked done
        shadowOf(network).setActiveNetworkInfo(online);
        // The connectivity broadcast is sent by hand so the app's receivers see the restored
        // network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await("the job done", () -> db.getJobRecordDao().findById(job[0]).state == 200);
        JobRecord done = db.getJobRecordDao().findById(job[0]);
        // The key itself is the failure message, so a mismatch shows the actual object key.
        assertTrue(done.jobObjectKey, done.jobObjectKey.startsWith(app.getPackageName() + "/default/bg_raw/"));
        assertNotNull(done.ossObjectKey, server.state().ossObject(done.ossObjectKey));
    }

    private static JsonObject waitForLog(BackendServer server, String store, String text) throws InterruptedException {
        // Fifteen seconds of wall time; each round also advances the app's clock by 200 ms, so
        // delayed uploads come due well within it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (JsonElement e : server.state().stored("logs")) {
                JsonObject log = e.getAsJsonObject();
                // Entries without a body, or with a JSON null body, are skipped instead of failing
                // on getAsString.
                if (store.equals(log.get("logstore").getAsString()) && log.has("body") && !log.get("body").isJsonNull()
                        && log.get("body").getAsString().contains(text)) {
                    return log;
                }
            }
            // the uploads are scheduled on the app's clock: let it run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The short real sleep gives background threads time to post their HTTP work.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + store + " log with " + text);
    }
}
