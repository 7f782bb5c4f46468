/*
 * Keeps a server-supplied keyword list in the app's memory cache under syncKey and in the
 * database, and checks scanned text against it. syncKeywords returns at once when the memory cache
 * holds a List. Otherwise it shows a progress dialog, clears synced, and observes loadKeywords
 * through observeKeywords. loadKeywords reuses database rows updated today when synced is false;
 * otherwise it requests the server and replaces the stored rows on success. matchKeyword reads the
 * memory cache or falls back to the database, and starts a session naming the first keyword found
 * in the text.
 */
package app.scan2;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.http.ApiResponse;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import app.scan.model.KeywordEntity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class KeywordSyncer {
    public final AppManager appManager;
    /**
     * Memory-cache key for the keyword list, shared by syncKeywords, loadKeywords and
     * matchKeyword.
     */
    public final String syncKey;
    /**
     * Starts true. syncKeywords sets it false before loading, and loadKeywords reads it to decide
     * whether today's database rows may be reused and whether a failed request starts a session.
     */
    public boolean synced;

    public KeywordSyncer(AppManager appManager) {
        Intrinsics.checkNotNullParameter(appManager, "appManager");
        this.appManager = appManager;
        syncKey = "500fa36c-1122-d673-e224-0299a4763dc0";
        synced = true;
    }

    /**
     * 同步关键词
     */
    public final void syncKeywords(Fragment fragment, String tip, Function1<? super Boolean, Unit> function) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(tip, "tip");
        Intrinsics.checkNotNullParameter(function, "function");
        final Object cacheValue = appManager.getCacheValue(syncKey);
        // 使用内存缓存
        if (cacheValue instanceof List) {
            function.invoke(true);
            return;
        }
        // 同步绿网关键词
        appManager.createSubmitDialogs().sendToBackend(fragment.getContext(), tip, false);
        synced = false;
        observeKeywords().observe(fragment, list -> KeywordSyncer.onKeywordsSynced(this, function, list));
    }

    /**
     * 使用默认提示和回调同步关键词
     */
    public static void syncKeywords$default(KeywordSyncer syncer, Fragment fragment, String tip, Function1 function,
                                            int mask, Object marker) {
        // Default-argument entry point: bit 2 of mask substitutes the default progress text for
        // tip, and bit 4 substitutes NoOpCallback for function.
        syncer.syncKeywords(fragment, (mask & 2) != 0 ? "\u540c\u6b65\u5173\u952e\u8bcd\u4e2d..." : tip,
                (mask & 4) != 0 ? NoOpCallback.INSTANCE : function);
    }

    public static void onKeywordsSynced(KeywordSyncer this$0, Function1<? super Boolean, Unit> function, List list) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(function, "$function");
        this$0.appManager.createSubmitDialogs().refreshData();

        // Reports true whatever the list holds, including an empty list after a failed request.
        function.invoke(true);
    }

    public final LiveData<List<KeywordEntity>> observeKeywords() {
        LiveData<List<KeywordEntity>> liveData = appManager.kit().toLiveData(
                () -> loadKeywords(this));
        Intrinsics.checkNotNullExpressionValue(liveData, "appManager.kit().executo\u2026syncTask result\n        }");
        return liveData;
    }

    public static List loadKeywords(KeywordSyncer this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        List<KeywordEntity> results = new ArrayList<>();
        final KeywordEntity entity = new KeywordEntity();
        // 当天不使用网络
        if (!this$0.synced) {
            final Map<DataSource, KeywordEntity> query =
                    this$0.appManager.database().queryMap(entity, entity.buildColumnFilter());
            // 判断和今天是否为同一天
            DateTime updateTime = null;
            for (Map.Entry<DataSource, KeywordEntity> entry : query.entrySet()) {
                // Only the first entry's columnInteger24 is read as the update time for the whole
                // set.
                updateTime = new DateTime(entry.getKey().columnInteger24);
                break;
            }
            // An empty query leaves updateTime null and falls through to the network request.
            if (!query.isEmpty() && AppExtKt.isToday(updateTime)) {
                results.addAll(query.values());
                // 使用缓存关键词
                this$0.appManager.putCacheValue(this$0.syncKey, results);
                // 使用数据库缓存
                this$0.appManager.logDebug("Keyword data is Today");
                return results;
            }
        }
        // 使用绿网关键词
        ApiResponse<List<KeywordEntity>> http = this$0.appManager.getSettings().greenKeyWordRequest().execute();
        // On success, rows matching the column filter are deleted before the new ones are saved,
        // so only the latest list is stored. An empty list still clears the table but is not
        // cached.
        if (http.isSuccessful() && http.getData() != null) {
            // 清理旧数据，保存最新数据
            this$0.appManager.database().delete(entity.buildColumnFilter());
            this$0.appManager.database().saveAll(http.getData());
            results.clear();
            results.addAll(http.getData());
            // 使用缓存关键词
            if (!results.isEmpty()) {
                this$0.appManager.putCacheValue(this$0.syncKey, http.getData());
            }
        } else if (results.isEmpty() && !this$0.synced) {
            this$0.appManager.startSession(http.getMessage());
        }
        return results;
    }

    /**
     * 计算是否匹对关键词
     */
    public final boolean matchKeyword(String keywords, String tip) {
        Intrinsics.checkNotNullParameter(tip, "tip");
        // Null or empty text never matches.
        if (TextUtils.isEmpty(keywords)) return false;
        Object cacheValue = appManager.getCacheValue(syncKey);
        final List<KeywordEntity> entities;
        if (cacheValue instanceof List) {
            entities = (List<KeywordEntity>) cacheValue;
        } else {
            entities = queryKeywords();
        }
        if (entities == null || entities.isEmpty()) return false;
        for (KeywordEntity entity : entities) {
            if (entity.getKeyword() != null &&
                    StringsKt.contains(keywords, AppExtKt.toNonNullString(entity.getKeyword()), false)) {
                appManager.startSession(tip + " [" +
                        AppExtKt.toNonNullString(entity.getKeyword()) + "]");
                appManager.createSubmitDialogs().refreshData();
                return true;
            }
        }
        return false;
    }

    public final List<KeywordEntity> queryKeywords() {
        KeywordEntity entity = new KeywordEntity();
        List<KeywordEntity> list = appManager.database().queryValues(entity, entity.buildColumnFilter());
        Intrinsics.checkNotNullExpressionValue(list, "appManager.database().qu\u2026erter, converter.query())");
        return list;
    }
}
