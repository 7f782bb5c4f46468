/*
 * Exercises DataCache's stored values, lists and age-checked loads, and DataSourceStore's row
 * operations, over the Room database of the started app. Each test begins with no open store
 * instances and an empty memory cache. restart closes every database and evicts memory, so the
 * read that follows must come from disk. The Scan converter maps a typed record to a DataSource
 * row and back, letting the store test mix typed records with raw rows.
 */
package app.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;
import com.ixvoro.android.kit.tool.sqlite.DataSourceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** DataCache and the DataSource store over the Room database, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    /**
     * The kit's shared cache, fetched after the context is set so it uses the test application.
     */
    private DataCache cache;

    /**
     * A plain object with a String and an int field, used to check that both kinds survive a round
     * trip through the cache.
     */
    public static class Settings {
        public String vehicleNumber;
        public int timeoutMillis;
    }

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        KitBase.getShared().setContext(app);
        DataSourceStore.instances.clear();
        cache = KitBase.getShared().getDataCache();
        cache.memoryCache.evictAll();
    }

    @After
    public void tearDown() {
        for (DataSourceStore store : DataSourceStore.instances.values()) {
            androidx.room.RoomDatabase db = store.getDatabase();
            db.close();
        }
        DataSourceStore.instances.clear();
    }

    /** Drops the in-memory layer and the open database, as a new process would start. */
    private void restart() {
        // Closing every database and clearing the instance map means the next access opens a new
        // connection. Evicting memory as well keeps reads from being served from memory.
        tearDown();
        cache.memoryCache.evictAll();
    }

    @Test
    public void savedValueIsReadBackAfterRestartAndOverwritten() {
        Settings settings = new Settings();
        settings.vehicleNumber = "ZJ-A1234";
        settings.timeoutMillis = 1500;
        assertTrue(cache.put("settings", settings));

        // After the restart the value can only come from the database, so this checks that it was
        // persisted, not just kept in memory.
        restart();
        Settings read = cache.get("settings", Settings.class);
        assertNotNull(read);
        assertEquals("ZJ-A1234", read.vehicleNumber);
        assertEquals(1500, read.timeoutMillis);

        settings.vehicleNumber = "ZJ-B5678";
        cache.put("settings", settings);
        restart();
        assertEquals("ZJ-B5678", ((Settings) cache.get("settings", Settings.class)).vehicleNumber);
        // one row per key
        assertEquals(1, cache.getDatabase().count("column_type = ?", cache.buildKey("settings")));

        // Lists are stored under their own key and read back with getList, which takes the element
        // class rather than the list type.
        cache.put("ids", Arrays.asList("a", "b"));
        restart();
        assertEquals(Arrays.asList("a", "b"), cache.getList("ids", String.class));
    }

    @Test
    public void freshnessWindowDecidesWhatIsStale() {
        long now = System.currentTimeMillis();
        // The time is set 40 days back: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms. This exceeds the
        // int range, so the L on 40 keeps the whole product in long arithmetic.
        cache.storeWithTime("old", "value", now - 40L * 24 * 3600 * 1000);
        restart();
        // a plain load keeps entries of any age (40 days here)
        assertEquals("value", cache.load("old", String.class));
        restart();
        // A one-day window (86,400,000 ms) is shorter than the entry's 40-day age, so loadIfFresh
        // gives null. A zero window gives null as well.
        assertNull(cache.loadIfFresh("old", String.class, 24L * 3600 * 1000));
        assertNull(cache.loadIfFresh("old", String.class, 0));
        // A key that was never written reads as null rather than throwing.
        assertNull(cache.get("never-saved", String.class));
    }

    /** A record converter writing snake-case fields, as the scan and SMS records do. */
    static class Scan implements DataSourceConverter<Scan> {
        long id;
        String billCode;

        Scan(long id, String billCode) {
            this.id = id;
            this.billCode = billCode;
        }

        @Override
        public Scan convert(DataSource row) {
            return new Scan(row.id, row.column_text_01);
        }

        @Override
        public DataSource createEntity() {
            DataSource row = new DataSource();
            row.id = id;
            row.column_type = "SCAN";
            // With id 0, as in the inserts below, every row gets time 1000.
            row.column_time = 1000L + id;
            row.column_text_01 = billCode;
            return row;
        }
    }

    @Test
    public void storeServesBothFieldNamingsAndDeletesByRecord() {
        DataSourceStore store = DataSourceStore.getInstance(ApplicationProvider.getApplicationContext(), "test.db");
        // Both records are passed with id 0, yet each stored row is then expected to have a
        // positive id, so ids are assigned on insert.
        assertTrue(store.insertAll(Arrays.asList(new Scan(0, "B1"), new Scan(0, "B2"))));

        // The Scan passed in serves only as the converter; its own fields are not read, and each
        // matching row becomes a new Scan.
        List<Scan> scans = store.queryValues(new Scan(0, null), "column_type = ? ORDER BY column_time", "SCAN");
        assertEquals(2, scans.size());
        assertEquals("B1", scans.get(0).billCode);
        assertTrue(scans.get(0).id > 0);

        // camel-case callers: columnText28 is the type, columnInteger24 the time, columnInteger23 the id
        DataSource row = store.selectRows("column_type = ? AND column_text_01 = ?", "SCAN", "B2").get(0);
        assertEquals("SCAN", row.columnText28);
        assertEquals(row.id, row.columnInteger23);
        assertEquals(row.column_time, row.columnInteger24);
        // The assertions show that deleteAll stores the given rows. After two calls with type USER
        // and id 77, one row remains, holding the second JSON.
        DataSource keyed = new DataSource();
        keyed.columnText28 = "USER";
        keyed.columnInteger23 = 77;
        keyed.columnText31 = "{}";
        store.deleteAll(Collections.singleton(keyed));
        keyed.columnText31 = "{\"a\":1}";
        store.deleteAll(Collections.singleton(keyed));
        assertEquals(1, store.count("column_type = ?", "USER"));
        assertEquals("{\"a\":1}", store.selectRows("column_id = ?", 77).get(0).columnText31);
        // the declared columnType / columnTime fill the same columns
        DataSource declared = new DataSource();
        declared.columnType = "KEYWORD";
        declared.columnTime = 5L;
        // A row filled through columnType and columnTime reads back through columnInteger24, so
        // both field namings address the same column.
        store.deleteAll(Collections.singleton(declared));
        assertEquals(5L, store.selectRows("column_type = ?", "KEYWORD").get(0).columnInteger24);

        // deleting records removes their rows by id
        assertTrue(store.delete(Collections.singletonList(scans.get(0))));
        assertEquals(1, store.count("column_type = ?", "SCAN"));
        // update takes the SET assignment and the WHERE clause as one string, with arguments bound
        // in order: "B3" to column_text_01, then "SCAN" to column_type.
        assertTrue(store.update("column_text_01 = ? WHERE column_type = ?", "B3", "SCAN"));
        // queryValue returns a single converted record; only one SCAN row remains, so it must be
        // the updated one.
        assertEquals("B3", store.queryValue(new Scan(0, null), "column_type = ?", "SCAN").billCode);
    }
}
