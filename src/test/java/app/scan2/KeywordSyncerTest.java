/*
 * Logs in and loads the three keywords the BackendServer serves through one KeywordSyncer, then
 * checks that a second syncer finds them in the local store. Setting synced to false and stopping
 * the server leaves only the store for loadKeywords. matchKeyword then finds a stored word inside
 * a signer name.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.android.prirobex.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The sensitive words of J19/J21: synced once a day and then found in the local store by their type and time columns. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSyncerTest {

    @Test
    public void syncedKeywordsAreFoundInTheStoreTheSameDay() throws Exception {
        BackendServer server = ScanScreens.login();
        assertEquals(3, KeywordSyncer.loadKeywords(new KeywordSyncer(AppManager.getInstance())).size());

        KeywordSyncer later = new KeywordSyncer(AppManager.getInstance());
        assertEquals(3, later.queryKeywords().size());
        // a later start of the same day takes them from the store, without the network
        later.synced = false;
        server.stop();
        assertEquals(3, KeywordSyncer.loadKeywords(later).size());
        assertTrue(later.matchKeyword("违禁品代收", "签收人错误，不能有敏感词"));
    }
}
