package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gp.android.prirobex.core.AppManager;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.http.ApiResponse;
import courier.UserInfo;
import kotlin.Unit;
import start.Host;

/** The clock rule of the login: the device time must lie near the server's X-ServerTime. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        client = AppManager.getInstance().getSettings();
    }

    @Test
    public void loginTakesTheServerTimeAndRefusesAWrongClock() throws Exception {
        ApiResponse<UserInfo> login = client.accountLogin("courier01", "saved-hash").execute();
        UserInfo user = AppManager.getInstance().getPageRepository().getCachedAccount();
        assertNotNull("X-ServerTime kept", user.getLocalServerTime());
        assertTrue(client.isServerTimeValid());

        Boolean[] result = new Boolean[1];
        LoginCallback callback = new LoginCallback(client, ok -> { result[0] = ok; return Unit.INSTANCE; });
        callback.invoke(login);
        assertEquals(Boolean.TRUE, result[0]);

        user.setLocalServerTime(DateTime.now().plusMinutes(11)); // the device clock is behind
        assertFalse(client.isServerTimeValid());
        callback.invoke(login);
        assertEquals(Boolean.FALSE, result[0]);
        Host.await("the clock warning", () -> "手机时间错误，请修改手机时间".equals(ShadowToast.getTextOfLatestToast()));

        user.setLocalServerTime(DateTime.now().minusDays(2)); // the device clock is ahead
        assertFalse(client.isServerTimeValid());
        user.setLocalServerTime(DateTime.now().plusMinutes(9));
        assertTrue(client.isServerTimeValid());
    }
}
