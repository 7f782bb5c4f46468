/*
 * Keeps one store per signed-in user and offers four asynchronous lookups. Each lookup sends a
 * request through the app settings, ties it to a lifecycle owner and hands the block a list. That
 * list is empty when the response carries no data. Companion.getInstance picks or creates the
 * store for the cached account's user code.
 */
package app.scan2;

import androidx.lifecycle.LifecycleOwner;

import com.gp.android.prirobex.core.AppManager;

import courier.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import model.FilterCriteria;
import model.GroupResponse;
import model.Group;
import model.OrderData;
import app.model.OrderItem;
import model.OrderQuery;
import model.SectionResponse;
import model.FilterOption;
import model.TagList;

import kotlin.collections.CollectionsKt;

import app.http.ApiResponse;

import org.jetbrains.annotations.NotNull;

public final class ScopedStore {
    public static final Companion Companion = new Companion();
    // one store per user code
    private static final HashMap<String ,ScopedStore> cache = new HashMap<>();

    public ScopedStore(){
    }

    private static HashMap getCache(){
        return cache ;
    }

    /**
     * Enqueues the order status request; block receives a copy of the tags, or an empty list when
     * the data or its tag list is null.
     */
    public final void observeTags(@NotNull LifecycleOwner owner , @NotNull Function1<? super List<FilterOption>, Unit> block){
        AppManager.Companion.getInstance().getSettings().orderStatusRequest().enqueue(owner , (ApiResponse<TagList> http)->{
            TagList payload = http.getData();
            if (payload != null) {
                List<FilterOption> ops = payload.getTags();
                block.invoke(ops == null ? CollectionsKt.emptyList() : CollectionsKt.toList(ops));
            } else {
                block.invoke(CollectionsKt.emptyList());
            }
            // The lambda serves as a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Flattens the response's groups into one list in group order, setting each item's group as it
     * is added. Example: groups A with a1, a2 and B with b1 give a1, a2, b1, where a1 and a2 point
     * to A. Null group or child lists are skipped.
     */
    public final void observeItems(@NotNull LifecycleOwner owner , @NotNull OrderQuery so , @NotNull Function1<? super List<OrderItem>, Unit> block){
        AppManager.Companion.getInstance().getSettings().planOrderQueryRequest(so.getQueryParams()).enqueue(owner ,  (ApiResponse<GroupResponse> http)->{
            GroupResponse payload = http.getData();
            if (payload != null) {
                List<OrderItem> items = new ArrayList() ;
                List<Group> groups  = payload.getGroups();
                if(groups != null){
                     for(Group g : CollectionsKt.toList(groups)){
                         List<OrderItem> children  = g.getItems();
                         if(children != null){
                             for(OrderItem i : CollectionsKt.toList(children)){
                                 i.setGroup(g);
                                 items.add(i);
                             }
                         }
                     }
                }
                block.invoke(items);
            } else {
                block.invoke(CollectionsKt.emptyList());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Follows the same pattern for the package volume trade query built from the criteria,
     * yielding its sections.
     */
    public final void observeSections(@NotNull LifecycleOwner owner , @NotNull FilterCriteria so , @NotNull Function1<? super List<OrderData>, Unit> block){
        AppManager.Companion.getInstance().getSettings().packageVolumeTradeQueryRequest(so.getCriteria()).enqueue(owner , (ApiResponse<SectionResponse> http)->{
            SectionResponse payload = http.getData();
            if (payload != null) {
                List<OrderData> ops = payload.getSections();
                block.invoke(ops == null ? CollectionsKt.emptyList() : CollectionsKt.toList(ops));
            } else {
                block.invoke(CollectionsKt.emptyList());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Same as observeTags, but uses the package volume trade type request.
     */
    public final void observeTagsByYear(@NotNull LifecycleOwner owner , @NotNull Function1<? super List<FilterOption>, Unit> block){
        AppManager.Companion.getInstance().getSettings().packageVolumeTradeTypeRequest().enqueue(owner , (ApiResponse<TagList> http)->{
            TagList payload = http.getData();
            if (payload != null) {
                List<FilterOption> ops = payload.getTags();
                block.invoke(ops == null ? CollectionsKt.emptyList() : CollectionsKt.toList(ops));
            } else {
                block.invoke(CollectionsKt.emptyList());
            }
            return Unit.INSTANCE;
        });
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Looks up the store by the cached account's user code. On a miss it creates a store and
         * registers it, so later calls for the same code return that same store.
         */
        public final ScopedStore getInstance(){
            UserInfo u = AppManager.Companion.getInstance().getPageRepository().getCachedAccount();
            ScopedStore found = (ScopedStore) ScopedStore.getCache().get(u.getUserCode());
            if(found == null){
                ScopedStore spk = new ScopedStore();
                String code = u.getUserCode();
                ScopedStore.getCache().put(code == null ? "" : code ,spk);
                return spk;
            }else {
                return found ;
            }
        }
    }
}
