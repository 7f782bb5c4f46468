/*
 * Puts hand-made STS tokens into UploadManager's stsToken field and calls waitForStsToken. A token
 * valid far into the future comes back as the same instance, while an expired one is replaced by a
 * fresh token from the local backend.
 */
package obtenor.upload;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.room.Room;
import backend.BackendServer;
import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import obtenor.config.UploadConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import start.Host;

/** The uploader reuses an STS token until it expires (expiration in seconds), then fetches a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadManagerStsTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // Only the backend is needed: the test runs on a plain Application, so no fresh app state
        // is set up.
        server = Host.backend();
    }

    private static StsCredentials2 token(String expiration) {
        // Builds a token from a response JSON in which only Expiration varies; the code of 200 and
        // the other fields stay fixed.
        return new StsCredentials2("{\"code\":200,\"fileStoreDir\":\"ZView2/default\",\"data\":{\"AccessKeyId\":\"old\","
                + "\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"" + expiration + "\"}}");
    }

    @Test
    public void validTokenIsReusedAndExpiredOneIsRefetched() {
        Application app = RuntimeEnvironment.getApplication();
        // A separate database file keeps this test's records apart from the app's.
        ObteNorDatabase db = Room.databaseBuilder(app, ObteNorDatabase.class, "sts-test.db").allowMainThreadQueries().build();
        UploadManager manager = new UploadManager(app, new UploadConfig.Builder().business("ZView2").build(), db);

        StsCredentials2 valid = token("2999-01-01T00:00:00Z");
        assertTrue(valid.isValid());
        manager.stsToken = valid;
        assertSame(valid, manager.waitForStsToken());

        StsCredentials2 expired = token("2000-01-01T00:00:00Z");
        manager.stsToken = expired;
        // An expired token makes waitForStsToken fetch from the backend, so this call returns only
        // after the server answers.
        StsCredentials2 fresh = manager.waitForStsToken();
        assertNotSame(expired, fresh);
        assertTrue(fresh.isValid());
        // Expiration is held in seconds, so it is compared with the current milliseconds divided
        // by 1000.
        assertTrue(fresh.credentials.getExpiration() > System.currentTimeMillis() / 1000L);
    }
}
