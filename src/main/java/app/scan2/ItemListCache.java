/*
 * Caches one operator list per user code and loads it from the server when needed. The companion's
 * getForCurrentUser finds or creates the cache for the account held in the page repository.
 * getItems serves the stored list or falls back to fetchItems. fetchItems queries by the user's
 * site code and stores a copy of the response before passing it to the callback. All instances
 * share the static cacheByKey map, and getItems empties that map from time to time to force fresh
 * loads.
 */
package app.scan2;

import androidx.lifecycle.LifecycleOwner;

import com.gp.android.prirobex.core.AppManager;

import courier.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.http.ApiResponse;

import employee.OperatorInfo;

public final class ItemListCache {
    public static final userCacheLookup companion = new userCacheLookup(null);
    /**
     * Keyed by user code, with a null code stored under the empty string; getItems clears the
     * whole map.
     */
    public static final HashMap<String, ItemListCache> cacheByKey = new HashMap<>();
    /**
     * Counts the cached reads since the last forced reload and goes back to zero once it passes 5.
     */
    public int refreshCounter;
    /**
     * Stays null until the first fetch that returns data; getItems reads null as "not loaded yet".
     */
    public List<OperatorInfo> items;

    public static final HashMap getCache() {
        return cacheByKey;
    }

    public static final void setItems(ItemListCache cache, List list) {
        cache.items = list;
    }

    // applies the default owner (none) and callback (no-op) where the mask bits are set
    public static void fetchItemsWithDefaults(ItemListCache cache, LifecycleOwner owner, Function1 callback, int mask, Object marker) {
        // getItems passes mask 3, which sets both bits, so that fetch runs with no lifecycle owner
        // and with a callback that ignores the list.
        cache.fetchItems((mask & 1) != 0 ? null : owner, (mask & 2) != 0 ? EmptyItemsConsumer.instance : callback);
    }

    public final void getItems(LifecycleOwner owner, Function1<? super List<OperatorInfo>, Unit> f) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(f, "f");
        List<OperatorInfo> itemsList = this.items;
        if (itemsList != null) {
            // The callback gets the cached list synchronously, before any refresh is considered.
            f.invoke(itemsList);
            // after several cached reads, drop all caches and reload in the background
            if (++this.refreshCounter > 5) {
                this.refreshCounter = 0;
                // The counter reaches 6 on the sixth cached read since a reset. Clearing the map
                // makes getForCurrentUser create a new, empty instance on its next call, while
                // this instance keeps its list until the reload's answer replaces it.
                cacheByKey.clear();
                fetchItemsWithDefaults(this, null, null, 3, null);
            }
        } else {
            // With nothing cached, the callback fires only when the network response arrives, and
            // not at all if the response carries no data.
            fetchItems(owner, f);
        }
    }

    public final void fetchItems(LifecycleOwner owner, Function1<? super List<OperatorInfo>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "f");
        AppManager.Companion companion = AppManager.Companion;
        UserInfo currentUser = companion.requireInstance().getPageRepository().getCachedAccount();
        HttpClient httpClient = companion.requireInstance().getSettings();
        String siteCode = currentUser.getSiteCode();

        final class ItemsLoadCallback extends Lambda implements Function1 {
            public ItemsLoadCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object p) {
                onResult((ApiResponse) p);
                return Unit.INSTANCE;
            }

            public final void onResult(ApiResponse<List<OperatorInfo>> it) {
                Intrinsics.checkNotNullParameter(it, "it");
                List<OperatorInfo> data = it.getData();
                List itemsCopy;
                // A response without data returns early, leaving the stored list unchanged and
                // skipping the callback.
                if (data == null) {
                    itemsCopy = null;
                } else {
                    // toList makes a separate list, so the cache does not share the response's
                    // list instance.
                    itemsCopy = CollectionsKt.toList(data);
                }
                if (itemsCopy == null) {
                    return;
                }
                ItemListCache.setItems(ItemListCache.this, itemsCopy);
                callback.invoke((List<OperatorInfo>) itemsCopy);
            }
        }

        // A null site code is sent as an empty string, and the first argument is true only when an
        // owner was supplied.
        httpClient.dolphinEmployeeQueryRequest(siteCode == null ? "" : siteCode).enqueueWith(owner != null, owner, new ItemsLoadCallback());
    }

    public static final class userCacheLookup {
        public userCacheLookup() {
        }

        public userCacheLookup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Reads the account on every call, so a change of user selects a different cache; a
         * missing user code maps to the empty-string key.
         */
        public final ItemListCache getForCurrentUser() {
            UserInfo currentUser = AppManager.Companion.requireInstance().getPageRepository().getCachedAccount();
            String code = currentUser.getUserCode();
            ItemListCache result = (ItemListCache) ItemListCache.getCache().get(code == null ? "" : code);
            if (result == null) {
                result = new ItemListCache();
                Map cache = ItemListCache.getCache();
                String userCode = currentUser.getUserCode();
                // The key is built from getUserCode again with the same null-to-empty rule, so it
                // matches the key used in the lookup above.
                cache.put(userCode == null ? "" : userCode, result);
            }
            return result;
        }
    }
}
