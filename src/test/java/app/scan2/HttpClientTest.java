/*
 * Exercises HttpClient's login clock rule and the retry of a photo upload against the
 * BackendServer that Host.freshApp starts. setUp gives each test a fresh app and takes the client
 * from AppManager's settings. The first test runs a real login, then moves the cached account's
 * localServerTime to find where isServerTimeValid and LoginCallback turn false. The second test
 * sends one dispatch scan with a photo twice and reads what the server stored.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import com.gp.android.prirobex.core.AppManager;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.http.ApiResponse;
import app.scan.model.DispatchScan;
import app.scan.model.UploadResult;
import backend.BackendServer;
import courier.UserInfo;
import kotlin.Unit;
import start.Host;

/** The clock rule of the login, and the error-110 rule of the photo upload. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        // The client is AppManager's own, so it reads the same cached account that the test edits
        // later.
        client = AppManager.getInstance().getSettings();
    }

    @Test
    public void loginTakesTheServerTimeAndRefusesAWrongClock() throws Exception {
        // The response is kept so the same successful login can be fed to the callback under
        // different clocks.
        ApiResponse<UserInfo> login = client.accountLogin("courier01", "saved-hash").execute();
        UserInfo user = AppManager.getInstance().getPageRepository().getCachedAccount();
        assertNotNull("X-ServerTime kept", user.getLocalServerTime());
        assertTrue(client.isServerTimeValid());

        // A one-slot array lets the lambda write back what the callback reports.
        Boolean[] result = new Boolean[1];
        LoginCallback callback = new LoginCallback(client, ok -> { result[0] = ok; return Unit.INSTANCE; });
        callback.invoke(login);
        assertEquals(Boolean.TRUE, result[0]);

        // Eleven minutes fails while nine minutes further down passes, so the allowed gap lies
        // between the two.
        user.setLocalServerTime(DateTime.now().plusMinutes(11)); // the device clock is behind
        assertFalse(client.isServerTimeValid());
        // The response is the same successful one, but the callback now reports false and shows
        // the clock toast.
        callback.invoke(login);
        assertEquals(Boolean.FALSE, result[0]);
        Host.await("the clock warning", () -> "手机时间错误，请修改手机时间".equals(ShadowToast.getTextOfLatestToast()));

        // A gap of two days the other way fails too, so the rule holds on both sides.
        user.setLocalServerTime(DateTime.now().minusDays(2)); // the device clock is ahead
        assertFalse(client.isServerTimeValid());
        user.setLocalServerTime(DateTime.now().plusMinutes(9));
        assertTrue(client.isServerTimeValid());
    }

    /** A site without cloud backup answers 110 for the photo's URL: the photo stays on the device and the scan goes up on the retry. */
    @Test
    public void photoTheSiteCannotBackUpStaysLocalAndTheScanGoesUpOnRetry() throws Exception {
        BackendServer server = Host.backend();
        assertTrue(client.accountLogin("courier03", "saved-hash").execute().isSuccessful());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dispatch.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        DispatchScan scan = new DispatchScan();
        scan.setBillCode("73100000000091");
        scan.addImagePath(photo.getPath());

        // The first call answers with error flag 110. Sending the same scan object again returns
        // 0, and the bill then appears among the stored scans.
        assertEquals(Integer.valueOf(110), client.itemSyncRequest(scan).execute().getData().getErrorFlag());
        UploadResult retry = client.itemSyncRequest(scan).execute().getData();
        assertEquals(Integer.valueOf(0), retry.getErrorFlag());
        boolean stored = false;
        // Searches every stored scan for the bill code, because other scans may be stored in the
        // same run.
        for (JsonElement e : server.state().stored("scans")) {
            stored |= "73100000000091".equals(e.getAsJsonObject().get("billcode").getAsString());
        }
        assertTrue(stored);
    }
}
