/*
 * Checks AppConfig's check policy against its server time: a last check of zero, one older than
 * the period, or one in the future asks again.
 */
package config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update dialog's check policy: once a day, again after the clock was set back. */
public class AppConfigTest {

    @Test
    public void dailyPolicyAsksOnlyWhenADayHasPassedOrTheClockWentBack() {
        AppConfig config = AppConfig.getInstance();
        AppConfig.CheckPolicy policy = config.getCheckPolicy(1);
        // Times are built from getServerTime so they sit on the same clock the policy compares
        // against.
        long now = config.getServerTime();
        long hour = 60 * 60 * 1000L;

        assertTrue("never checked", policy.isNeeded(0));
        assertFalse("checked an hour ago", policy.isNeeded(now - hour));
        assertTrue("checked a day ago", policy.isNeeded(now - 25 * hour));
        assertTrue("last check lies in the future", policy.isNeeded(now + hour));
        // 25 hours passes a one-day period but not a three-day one.
        assertFalse("a 3-day policy waits longer", config.getCheckPolicy(3).isNeeded(now - 25 * hour));
    }
}
