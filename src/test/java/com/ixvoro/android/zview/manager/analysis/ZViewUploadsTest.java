package com.ixvoro.android.zview.manager.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvoro.android.zview.ZViewApp;
import com.ixvoro.android.zview.core.ZLog;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J47 (log and statistics parts): the statistics a session saved are sent at the next start to the
 * log service with an STS token, and a warning log reaches the log service, both at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZViewUploadsTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("prirobex.server", server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty("prirobex.server");
        server.stop();
    }

    @Test
    public void savedStatisticsAndWarningsReachTheLogService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the last session saved: one decoder's counts, written by the app's own serializer
        Statistics saved = Statistics.fromEvent(new Event("ArriveScan", "MLKitBarcode", true, 40));
        app.getSharedPreferences("com.ixvoro.android.zview.manager.analysis", Context.MODE_PRIVATE).edit()
                .putStringSet("statistics_v1", Collections.singleton(Statistics.toJson(saved).toString())).commit();

        assertTrue(ZViewApp.initializeApp(app));
        ZAnalyzer.getInstance();
        ZLog.w("CameraView", "camera lost");

        JsonObject statistics = waitForLog("defaultstore", "ArriveScan");
        assertNotNull("statistics upload reached the log service", statistics);
        assertEquals("zview2", statistics.get("project").getAsString());
        JsonObject warning = waitForLog("log", "camera lost");
        assertNotNull("warning log reached the log service", warning);
    }

    private JsonObject waitForLog(String store, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            JsonArray logs = server.state().stored("logs");
            for (JsonElement e : logs) {
                JsonObject log = e.getAsJsonObject();
                if (store.equals(log.get("logstore").getAsString()) && log.has("body") && !log.get("body").isJsonNull()
                        && log.get("body").getAsString().contains(text)) {
                    return log;
                }
            }
            // the upload is scheduled on the app's clock: let it run
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return null;
    }
}
