/*
 * Holds the scan filter state and turns it into two observable lists: the session's pending scan
 * records and records returned by a server query. Callers set the date range and code lists, then
 * call refresh. On a background thread, refresh filters the pending records, re-queries the server
 * only when forced or when the last successful query is missing or over 15 days old, and posts
 * both lists plus a completion flag. filterByText narrows the last loaded lists by bill code
 * without a new query. reset clears every filter, the cached sheet and the query time. reloadTotal
 * separately loads the current user's total.
 */
package app.scan2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import operation.Progress;

import app.scanfilter.ScanFilterFragment;

import push.Record;

import app.scan.model.BaseScanRecord;

import courier.UserInfo;

import org.joda.time.DateTime;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterViewModel  {
    private final AppManager appManager ;
    private DateTime start ;
    private DateTime end ;
    private List<String> names ;
    private List<String> categories ;
    private List<Integer> ids ;
    private List<Integer> years ;
    private final MutableLiveData<List<BaseScanRecord<?>>> itemsLive = new MutableLiveData<>() ; ;
    private final MutableLiveData<List<Record>> resultsLive = new MutableLiveData<>();
    /**
     * items and entries keep the lists from the last load, before any text filter, so filterByText
     * can always start again from the full set while the live lists carry what is shown.
     */
    private List<BaseScanRecord<?>> items ;
    private List<Record> entries ;
    private final MutableLiveData<Integer> countLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * getExpanded returns this map itself, so callers change it in place; only reset clears it.
     */
    private final HashMap<String, Boolean> expanded = new HashMap<>();
    private final MutableLiveData<String> queryLive = new MutableLiveData<>() ;
    private long total ;
    private long stamp ;
    private ScanFilterFragment sheet ;
    private final MutableLiveData<Boolean> busyLive = new MutableLiveData<>() ;
    /**
     * Time of the last server query that returned data; null makes the next refresh query again.
     */
    private DateTime lastUpdated;

    public FilterViewModel(@NotNull AppManager appManager) {
        this.appManager = appManager;
    }

    public final void clearQuery() {
        this.queryLive.setValue("");
    }

    public final LiveData<String> getQuery(){
        return this.queryLive ;
    }

    public final void setCategories(@Nullable List<String> names) {
        this.categories = names;
    }

    public final void setNames(@Nullable List<String> ids) {
        this.names = ids;
    }

    public final void setIds(@Nullable List<Integer> ids) {
        this.ids = ids;
    }

    public final List<Integer> getIds() {
        return ids;
    }

    public final void setYears(@Nullable List<Integer> years) {
        this.years = years;
    }

    public final void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public final void setStart(@Nullable DateTime start) {
        this.start = start;
    }

    public final long getStamp() {
        return stamp;
    }

    public final void setEnd(@Nullable DateTime end) {
        this.end = end;
    }


    public final void setTotal(long total) {
        this.total = total;
    }


    /**
     * Filters apply only when both start and end are set; with either one missing, every record
     * matches. Inside the range, where both bounds are inclusive, names are checked against the
     * scan type code, categories against the status and years against the corp type, each only
     * when that list is non-null. ids play no part here. Example: with names holding only X, a
     * record scanned exactly at end with code X matches, and one with code Y does not.
     */
    public final boolean matchesItem(BaseScanRecord<?> item) {
        if (this.start != null && this.end != null) {
            // A record without a scan time cannot fall inside the range, so it is rejected.
            if (item.getScanTime() == null) {
                return false;
            }
            DateTime t1 = item.getScanTime();
            Intrinsics.checkNotNull(t1);
            if (!(t1.compareTo(this.start) >= 0)) {
                return false;
            }
            DateTime t2 = item.getScanTime();
            Intrinsics.checkNotNull(t2);
            if (!(t2.compareTo(this.end) <= 0)) {
                return false;
            }
            if (this.names != null) {
                List<String> names = this.names;
                Intrinsics.checkNotNull(names);
                if (!(names.contains(item.getScanType().getCode()))) {
                    return false;
                }
            }
            if (this.categories != null) {
                List<String> categories = this.categories;
                Intrinsics.checkNotNull(categories);
                if(!(categories.contains(item.getStatus()))){
                    return false ;
                }
            }
            if (this.years != null) {
                List<Integer> years = this.years;
                Intrinsics.checkNotNull(years);
                if (!(CollectionsKt.contains(years, item.getCorpType()))) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Uses the same range rule as matchesItem, but for server records: names are compared with the
     * scan type value itself, ids with the process status and years with the corp type. categories
     * is not consulted.
     */
    public final boolean matchesEntry(Record record) {
        if (this.start != null && this.end != null) {
            if (record.getScanTime() == null) {
                return false;
            }
            DateTime t1 = record.getScanTime();
            Intrinsics.checkNotNull(t1);
            if (!(t1.compareTo(this.start) >= 0)) {
                return false;
            } else {
                DateTime t2 = record.getScanTime();
                Intrinsics.checkNotNull(t2);
                if (!(t2.compareTo(this.end) <= 0)) {
                    return false;
                }
                if (this.names != null) {
                    List<String> names = this.names;
                    Intrinsics.checkNotNull(names);
                    if(!(CollectionsKt.contains(names,record.getScanType()))){
                        return false;
                    }
                }
                if (this.ids != null) {
                    List<Integer> ids = this.ids;
                    Intrinsics.checkNotNull(ids);
                    if (!(CollectionsKt.contains(ids, record.getProcessStatus()))) {
                        return false;
                    }
                }
                if (this.years != null) {
                    List<Integer> years = this.years;
                    Intrinsics.checkNotNull(years);
                    if (!(CollectionsKt.contains(years, record.getCorpType()))) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /** The filters just set apply from the next refresh, which queries the server again. */
    public final void applyFilter() {
        this.lastUpdated = null;
    }

    /**
     * Dropping the sheet makes the next showSheet build a new one, and nulling lastUpdated makes
     * the next refresh query the server.
     */
    public final void reset() {
        this.start = null;
        this.end = null;
        this.names = null;
        this.categories = null;
        this.ids = null;
        this.years = null;
        this.expanded.clear();
        this.sheet = null;
        this.lastUpdated = null;
        this.clearQuery();
    }


    public final DateTime getEnd() {
        return end;
    }

    public final HashMap<String, Boolean> getExpanded() {
        return this.expanded;
    }

    public final DateTime getStart() {
        return start;
    }

    public final List<String> getNames() {
        return this.names;
    }

    public final long getTotal() {
        return total;
    }

    public final LiveData<List<BaseScanRecord<?>>> getItems() {
        return itemsLive ;
    }

    public final LiveData<List<Record>> getResults(){
        return this.resultsLive ;
    }

    public final LiveData<Integer> getCount(){
        return this.countLive;
    }

    /**
     * Reports session event 1 before publishing; because it uses setValue, this must be called on
     * the main thread.
     */
    public final void setCount(int count) {
        this.appManager.getSessionTracker().sendEvent(1);
        this.countLive.setValue(count);
    }

    /**
     * Runs on the thread kit's worker, which is why every publish here uses postValue.
     */
    private final void loadFiltered(boolean onlyToday) {

        List<BaseScanRecord<?>> items  = new ArrayList<>();
        List<BaseScanRecord<?>>  pool = this.appManager.getSession().getPendingRecords();
        for ( BaseScanRecord<?> item : pool){
             if(this.matchesItem(item)){
                 items.add(item);
             }
        }
        this.items = items ;
        this.itemsLive.postValue(this.items);

        // reuse the previous results while they are still recent
        if(onlyToday || (this.lastUpdated == null || (this.lastUpdated).compareTo(DateTime.now().minusDays(15)) < 0)){
            List<Record> stored = null ;
            // With a full range the server gets that range. Otherwise today's start and end are
            // sent, and since matchesEntry then passes every record, the whole payload is kept.
            if(this.start != null && this.end != null){
                // execute runs the request synchronously, blocking this worker until the response
                // arrives.
                List<Record> payload = this.appManager.getSettings().scanDataQueryRequest(this.start , this.end , this.names , this.ids).execute().getData() ;
                if(payload != null){
                    stored = new ArrayList<>();
                    for(Record item : payload){
                        if(this.matchesEntry(item)){
                            stored.add(item);
                        }
                    }
                }
            }else {
                List<Record> payload = this.appManager.getSettings().scanDataQueryRequest(AppExtKt.startOfDay(DateTime.now()) , AppExtKt.endOfDay(DateTime.now()) , this.names , this.ids).execute().getData() ;
                if(payload != null){
                    stored = new ArrayList<>();
                    for(Record item : payload){
                        if(this.matchesEntry(item)){
                            stored.add(item);
                        }
                    }
                }
            }
            // A null payload leaves entries null and lastUpdated unchanged and posts no results,
            // so the next refresh tries the server again.
            this.entries = stored ;
            if(stored != null){
                this.lastUpdated = DateTime.now();
                this.resultsLive.postValue(this.entries);
            }
        }else {
            // Re-posting the current value makes observers fire again with the cached list.
            this.resultsLive.postValue(this.resultsLive.getValue());
        }

        // Signals that this pass has finished, whether or not the server was queried.
        this.loading.postValue(true);
    }

    /**
     * Records the session's last update time as stamp. It then takes the first progress entry
     * whose code equals the cached user's code and stores its total; no payload, no match or a
     * null total all give 0.
     */
    private final void loadTotal() {
        this.setStamp(this.appManager.getSession().getLastUpdated());
        this.busyLive.postValue(true);

        UserInfo u = this.appManager.getPageRepository().getCachedAccount();
        List<Progress> progress = this.appManager.getSettings().employeeQueryRequest().execute().getData();
        long total = 0L;
        if(progress != null){
            Progress  found =  null;
            for(Progress p : progress){
                if(Intrinsics.areEqual(p.getCode() , u.getUserCode())){
                    found = p ;
                    break;
                }
            }

            if(found != null){
                Long tot = found.getTotal();
                if(tot != null){
                    total = tot;
                }
            }
        }
        this.setTotal(total);

        this.busyLive.postValue(true);

    }

    /**
     * Returns at once; observe the returned LiveData, which is posted true when loadFiltered
     * finishes.
     */
    @NotNull
    public final LiveData<Boolean> refresh(boolean onlyToday) {
        this.appManager.getKit().getThreadKit().execute(()->loadFiltered(onlyToday));
        return this.loading;
    }

    public final LiveData<Boolean> getLoading() {
        return this.loading;
    }

    /**
     * Returns at once; busyLive is posted true as loadTotal starts and again once the total is
     * stored.
     */
    public final LiveData<Boolean> reloadTotal(){
        this.appManager.getKit().getThreadKit().execute(()->loadTotal());
        return this.busyLive ;
    }

    /**
     * The sheet is created once and reused across calls until reset, receiving the latest mode
     * each time it is shown.
     */
    public final void showSheet(@NotNull Fragment host, int mode) {
        if (this.sheet == null) {
            this.sheet = new ScanFilterFragment();
        }
        if(this.sheet != null){
            this.sheet.setMode(mode);
        }
        if(this.sheet != null){
            this.sheet.showAsDialog(host.getActivity());
        }
    }

    /**
     * When bit 2 of mask is set, the mode is replaced by 0: mask 2 with mode 5 shows mode 0, while
     * mask 0 keeps mode 5.
     */
    public static void showSheetDefault(  FilterViewModel parent ,  Fragment host, int mode, int mask, Object marker) {
        if ((mask & 2) != 0) {
            mode = 0;
        }
        parent.showSheet(host, mode);
    }

    /**
     * Works only on the lists kept from the last refresh and makes no server call.
     */
    public final void filterByText(@Nullable String query) {
        // A null or empty query restores both lists exactly as loaded.
        if ((query == null || query.length() == 0) ? true : false) {
            this.itemsLive.postValue(this.items);
            this.resultsLive.postValue(this.entries);
        } else {
            List<BaseScanRecord<?>> itemsFiltered = null;
            if (this.items != null) {
                itemsFiltered = new ArrayList<>();
                for (BaseScanRecord<?> it : this.items) {
                    String r = it.getBillCode();
                    // Case-sensitive substring match: query ab keeps bill code xaby but not XABY,
                    // and records without a bill code are dropped.
                    if (r != null && StringsKt.contains(r, query, false)) {
                        itemsFiltered.add(it);
                    }
                }
            }
            // If nothing has been loaded yet, null is posted.
            this.itemsLive.postValue(itemsFiltered);

            List<Record> entriesFiltered = null;
            if (this.entries != null) {
                entriesFiltered = new ArrayList<>();
                for (Record it : this.entries) {
                    String r = it.getBillCode();
                    if (r != null && StringsKt.contains(r, query, false)) {
                        entriesFiltered.add(it);
                    }
                }
            }
            this.resultsLive.postValue(entriesFiltered);
        }



    }


}
