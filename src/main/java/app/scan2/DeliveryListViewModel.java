/*
 * Loads the delivery lists for a day range in the background, splits them into pending, problem
 * and signed lists, and publishes each list, sorted, through LiveData along with three tab titles
 * that carry their counts. A load stores the response in deliveryData, and rebuildData then
 * re-derives everything from it. It rebuilds the label and company index in searchState, filters
 * each list through SignFilter, and posts the lists in the order chosen by tabIndex. The
 * show*Dialog methods turn selected items into scan records for a follow-up dialog, and two of
 * them report completion through refreshResult.
 */
package app.scan2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseDialogFragment;
import app.widget.KitFragment;
import org.joda.time.DateTime;
import sign.query.SignBuckets;
import sign.query.SignFilter;
import sign.query.DeliveryItem;
import sign.query.FilterInfo;
import sign.query.TrackItem;
import app.ext.AppExtKt;
import app.filter.FilterDialogFragment;
import label.DeliveryLabel;
import app.http.ApiResponse;
import app.problem.BatchProblemTypeFragment;
import app.problem.ProblemSingleTypeFragment;
import app.scan.model.BaseScanRecord;
import app.scan.model.DispatchScan;
import app.scan.model.ProblemScan;
import app.scan.model.SignRecord;
import app.sign.SignScanAddFragment;

import com.gp.android.prirobex.core.AppManager;

import courier.CourierCompany;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the last server response and the lists derived from it. The three item lists are reused
 * across reloads: they are cleared and refilled, never replaced. Each LiveData receives a fresh
 * sorted copy, so observers never share the backing list.
 */
public final class DeliveryListViewModel {
    public final AppManager appManager;
    /**
     * Filtered pending items, refilled by rebuildData. Its size goes into the first tab title.
     */
    public List<DeliveryItem> pendingItems;
    public final MutableLiveData<List<DeliveryItem>> pendingLiveData;
    public List<DeliveryItem> problemItems;
    public final MutableLiveData<List<DeliveryItem>> problemLiveData;
    /**
     * Created lazily by getRefreshLiveData or assigned by setRefreshResult. It stays null until
     * one of those runs, and the dialog callbacks skip notifying while it is null.
     */
    public MutableLiveData<Boolean> refreshResult;
    /**
     * Label map and company set that rebuildData rebuilds and then hands to SignFilter for every
     * list.
     */
    public final FilterInfo searchState;
    public List<DeliveryItem> signedItems;
    public final MutableLiveData<List<DeliveryItem>> signedLiveData;
    public final MutableLiveData<List<String>> tabTitles;
    /**
     * Selects the sort order that rebuildData applies: 0, 1 or 2, as handled in updateTabData.
     */
    public int tabIndex;
    /**
     * Width of the load window in days, counting today. With 1 the window starts at the start of
     * today; with 3 it starts at the start of the day two days back.
     */
    public int loadDays = 1;
    /**
     * Last response body, or null before the first load or after a load that returned no data.
     * Every reader null-checks it and treats null as empty lists.
     */
    public SignBuckets deliveryData;

    static {
        new Companion(null);
    }

    /**
     * Starts all three item lists empty, so rebuildData can clear them without null checks before
     * any load.
     */
    public DeliveryListViewModel(AppManager appManager) {
        this.appManager = appManager;
        this.pendingLiveData = new MutableLiveData();
        this.problemLiveData = new MutableLiveData();
        this.signedLiveData = new MutableLiveData();
        this.tabTitles = new MutableLiveData();
        this.pendingItems = new ArrayList();
        this.problemItems = new ArrayList();
        this.signedItems = new ArrayList();
        this.loadDays = 1;
        this.searchState = new FilterInfo();
    }

    /**
     * This rebuilds the search state from scratch. The label map gets a name-to-id entry (the id
     * that SignFilter matches) for every label in all three lists, and companies gets each courier company that the first corp type
     * of any item refers to. If deliveryData is null, both end up empty.
     */
    public final void buildSearchIndex() {
        // Both collections are cleared first, so labels and companies from an earlier load do not
        // survive into this one.
        this.searchState.getExcludeFilters().clear();
        this.searchState.getItemFilters().clear();
        SignBuckets deliveryData = this.deliveryData;
        Iterable pending = deliveryData != null ? deliveryData.getToSign() : null;
        if (pending != null) {
            Iterator it = pending.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                List<DeliveryLabel> labels = ((DeliveryItem) it.next()).getInterceptList();
                if (labels == null) {
                    continue;
                } else {
                    for (DeliveryLabel deliveryLabel : labels) {
                        if (deliveryLabel.getName() != null && deliveryLabel.getLabelId() != null) {
                            // Map semantics: if the same name appears again later, its id replaces
                            // the earlier one. The lists are scanned pending, problem, then
                            // signed, so the last list holding that name sets the id.
                            this.searchState.getItemFilters().put(deliveryLabel.getName(), deliveryLabel.getLabelId());
                        }
                    }
                    continue;
                }
            }
        }
        SignBuckets deliveryData2 = this.deliveryData;
        Iterable problem = deliveryData2 != null ? deliveryData2.getBillProblems() : null;
        if (problem != null) {
            Iterator it2 = problem.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                List<DeliveryLabel> labels2 = ((DeliveryItem) it2.next()).getInterceptList();
                if (labels2 == null) {
                    continue;
                } else {
                    for (DeliveryLabel deliveryLabel2 : labels2) {
                        if (deliveryLabel2.getName() != null && deliveryLabel2.getLabelId() != null) {
                            this.searchState.getItemFilters().put(deliveryLabel2.getName(), deliveryLabel2.getLabelId());
                        }
                    }
                    continue;
                }
            }
        }
        SignBuckets deliveryData3 = this.deliveryData;
        List<DeliveryItem> signed = deliveryData3 != null ? deliveryData3.getSigned() : null;
        if (signed != null) {
            for (DeliveryItem deliveryItem : signed) {
                List<DeliveryLabel> labels3 = deliveryItem.getInterceptList();
                if (labels3 == null) {
                    continue;
                } else {
                    for (DeliveryLabel deliveryLabel3 : labels3) {
                        if (deliveryLabel3.getName() != null && deliveryLabel3.getLabelId() != null) {
                            this.searchState.getItemFilters().put(deliveryLabel3.getName(), deliveryLabel3.getLabelId());
                        }
                    }
                }
            }
        }
        // Keep only the companies that occur in at least one of the three lists
        for (CourierCompany courierCompany : CourierCompany.values()) {
            // companyOccurs starts true and is cleared only when none of the three lists matches. The searches
            // stop at the first list that matches.
            boolean companyOccurs = true;
            boolean foundSigned = false;
            boolean foundPending = false;
            boolean foundProblem = false;
            SignBuckets deliveryData4 = this.deliveryData;
            List<DeliveryItem> pendingList = deliveryData4 != null ? deliveryData4.getToSign() : null;
            if (pendingList == null) {
                pendingList = CollectionsKt.emptyList();
            }
            for (DeliveryItem deliveryItem2 : pendingList) {
                List<Integer> corpTypes = deliveryItem2.getCorpTypeList();
                if (corpTypes != null) {
                    Integer firstOrNull = CollectionsKt.firstOrNull(corpTypes);
                    // Only the first corp type of an item is compared, so an item whose list is
                    // [x, y] counts only toward the company whose id is x.
                    int typeCode = courierCompany.id;
                    if (firstOrNull != null && firstOrNull.intValue() == typeCode) {
                        foundPending = true;
                        break;
                    }
                }
            }
            if (!foundPending) {
                SignBuckets deliveryData5 = this.deliveryData;
                List<DeliveryItem> problemList = deliveryData5 != null ? deliveryData5.getBillProblems() : null;
                if (problemList == null) {
                    problemList = CollectionsKt.emptyList();
                }
                for (DeliveryItem deliveryItem3 : problemList) {
                    List<Integer> corpTypes2 = deliveryItem3.getCorpTypeList();
                    if (corpTypes2 != null) {
                        Integer firstOrNull2 = CollectionsKt.firstOrNull(corpTypes2);
                        int typeCode2 = courierCompany.id;
                        if (firstOrNull2 != null && firstOrNull2.intValue() == typeCode2) {
                            foundProblem = true;
                            break;
                        }
                    }
                }
                if (!foundProblem) {
                    SignBuckets deliveryData6 = this.deliveryData;
                    List<DeliveryItem> signedList = deliveryData6 != null ? deliveryData6.getSigned() : null;
                    if (signedList == null) {
                        signedList = CollectionsKt.emptyList();
                    }
                    for (DeliveryItem deliveryItem4 : signedList) {
                        List<Integer> corpTypes3 = deliveryItem4.getCorpTypeList();
                        if (corpTypes3 != null) {
                            Integer firstOrNull3 = CollectionsKt.firstOrNull(corpTypes3);
                            int typeCode3 = courierCompany.id;
                            if (firstOrNull3 != null && firstOrNull3.intValue() == typeCode3) {
                                foundSigned = true;
                                break;
                            }
                        }
                    }
                    if (!foundSigned) {
                        companyOccurs = false;
                    }
                }
            } else {
                // Reached only when the pending search matched, so companyOccurs stays true and
                // the other two lists are not scanned.
                companyOccurs = foundPending;
            }
            if (companyOccurs) {
                // Each company is added at most once per call, because the outer loop visits each
                // enum constant once.
                this.searchState.getExcludeFilters().add(courierCompany);
            }
        }
    }

    /**
     * Blocks on the network call, so it is reached through loadData, which runs it on the kit's
     * thread executor. Results are published with postValue, which LiveData accepts from any
     * thread.
     */
    private void loadDataAsync(MutableLiveData mutableLiveData) {
        // The same instant serves as the end of the requested range and as the base for the start
        // day.
        DateTime now = DateTime.now();
        AppManager appManager = this.appManager;
        // The start is the start of the day (loadDays - 1) days before now. For loadDays = 2 it is
        // the start of yesterday. A value of 0 makes minusDays(-1) move forward one day, so the
        // start becomes the start of tomorrow.
        DateTime startOfDay = AppExtKt.startOfDay(now.minusDays(this.loadDays - 1));
        // execute() runs the request synchronously on the current thread. The list of numbers is
        // passed through to the request as given.
        ApiResponse apiResponse = appManager.getSettings().dispatchBatchListRequest(startOfDay, now, CollectionsKt.listOf(0, 3, 4)).execute();
        // A failed response only shows its message. The code still goes on to read getData, so the
        // outcome depends on whether a body came back.
        if (!apiResponse.isSuccessful()) {
            AppExtKt.showToast(apiResponse.getMessage());
        }
        // Replaces any earlier data, including with null, so a failed reload also clears what the
        // previous load held.
        this.deliveryData = (SignBuckets) apiResponse.getData();
        Boolean bool = Boolean.FALSE;
        // TRUE is reported whenever a body is present, even if isSuccessful was false. With no
        // body the three lists are posted as null, and observers must handle that.
        if (this.deliveryData != null) {
            rebuildData();
            bool = Boolean.TRUE;
        } else {
            this.signedLiveData.postValue(null);
            this.pendingLiveData.postValue(null);
            this.problemLiveData.postValue(null);
        }
        // The caller's LiveData gets exactly one value per load.
        mutableLiveData.postValue(bool);
    }

    /**
     * The result has items with at least one label first, ordered by TimeFlagComparator, then
     * items whose labels are null or empty, ordered by DateFlagComparator. For [A unlabelled, B
     * labelled], the result is [B, A]. The input list is not modified. The flag useTrackTime picks
     * first-track time over item time for both groups.
     */
    public final List<DeliveryItem> sortItems(List list, boolean useTrackTime) {
        // First pass: keeps items with a non-empty label list, in input order, before sorting.
        final Collection destination = new ArrayList();
        for (Object obj : list) {
            List<DeliveryLabel> labels = ((DeliveryItem) obj).getInterceptList();
            boolean isEmpty = true;
            if (labels != null && !labels.isEmpty()) {
                isEmpty = false;
            }
            if (!isEmpty) {
                destination.add(obj);
            }
        }
        List sortedWith = CollectionsKt.sortedWith((List) destination, new TimeFlagComparator(useTrackTime));
        // Second pass over the same input picks up the complement, items with a null or empty
        // label list, so every item lands in exactly one group.
        Collection destination2 = new ArrayList();
        for (Object obj2 : list) {
            List<DeliveryLabel> labels2 = ((DeliveryItem) obj2).getInterceptList();
            if (labels2 == null || labels2.isEmpty()) {
                destination2.add(obj2);
            }
        }
        // plus concatenates into a new list: the labelled group first, then the unlabelled group.
        return CollectionsKt.plus((List) sortedWith, (Iterable) CollectionsKt.sortedWith((List) destination2, new DateFlagComparator(useTrackTime)));
    }

    /**
     * Must run after deliveryData is set. The search index is rebuilt before filtering because
     * SignFilter reads searchState, so filtering first would apply the previous load's labels and
     * companies.
     */
    public final void rebuildData() {
        this.pendingItems.clear();
        this.problemItems.clear();
        this.signedItems.clear();
        buildSearchIndex();
        List<DeliveryItem> list = this.pendingItems;
        FilterInfo filterInfo = this.searchState;
        SignBuckets deliveryData = this.deliveryData;
        List<DeliveryItem> pending = deliveryData != null ? deliveryData.getToSign() : null;
        if (pending == null) {
            pending = CollectionsKt.emptyList();
        }
        // Each list's filtered result is appended to the list that was just cleared. A null list
        // in the response is filtered as an empty list.
        list.addAll(SignFilter.filter(filterInfo, pending, false));
        List<DeliveryItem> list2 = this.problemItems;
        FilterInfo filterInfo2 = this.searchState;
        SignBuckets deliveryData2 = this.deliveryData;
        List<DeliveryItem> problem = deliveryData2 != null ? deliveryData2.getBillProblems() : null;
        if (problem == null) {
            problem = CollectionsKt.emptyList();
        }
        // The problem list is the only one filtered with the flag set to true.
        list2.addAll(SignFilter.filter(filterInfo2, problem, true));
        List<DeliveryItem> list3 = this.signedItems;
        FilterInfo filterInfo3 = this.searchState;
        SignBuckets deliveryData3 = this.deliveryData;
        List<DeliveryItem> signed = deliveryData3 != null ? deliveryData3.getSigned() : null;
        if (signed == null) {
            signed = CollectionsKt.emptyList();
        }
        list3.addAll(SignFilter.filter(filterInfo3, signed, false));
        // Posts with the current tabIndex, so a reload keeps whatever order was last chosen.
        updateTabData(this.tabIndex);
    }

    /**
     * Titles are posted before the index check, so they update for any index. For index 0 and 1
     * the lists are sorted by scan time, and the problem list falls back from first-track time to
     * item time. Index 0 sorts newest first and index 1 oldest first. Index 2 uses the label
     * grouping of sortItems. Any other index posts titles only and leaves the lists as they were.
     */
    public final void updateTabData(int index) {
        // Three fixed title strings, each followed by its list's size in parentheses. With 5
        // pending, 2 problem and 0 signed items the suffixes are (5), (2) and (0).
        this.tabTitles.postValue(CollectionsKt.listOf("\u5f85\u6d3e\u4ef6(" + this.pendingItems.size() + ')', "\u95ee\u9898\u4ef6(" + this.problemItems.size() + ')', "\u7b7e\u6536(" + this.signedItems.size() + ')'));
        if (index == 0) {
            // Descending by scan time. Kotlin's compareValues ranks null below any time, so items
            // without a time go last here.
            this.pendingLiveData.postValue(CollectionsKt.sortedWith(this.pendingItems, new SerialDescComparator()));
            this.problemLiveData.postValue(CollectionsKt.sortedWith(this.problemItems, new LastTimeDescComparator()));
            this.signedLiveData.postValue(CollectionsKt.sortedWith(this.signedItems, new SignedOrderDescComparator()));
            return;
        }
        if (index != 1) {
            if (index != 2) {
                return;
            }
            // Only the problem list orders by first-track time inside its label groups; the other
            // two use item time.
            this.pendingLiveData.postValue(sortItems(this.pendingItems, false));
            this.problemLiveData.postValue(sortItems(this.problemItems, true));
            this.signedLiveData.postValue(sortItems(this.signedItems, false));
            return;
        }
        MutableLiveData<List<DeliveryItem>> mutableLiveData = this.pendingLiveData;
        List<DeliveryItem> list = this.pendingItems;
        Comparator comparator = new PendingOrderComparator();
        // Ascending by scan time, so items with a null time come first.
        mutableLiveData.postValue(CollectionsKt.sortedWith(list, comparator));
        MutableLiveData<List<DeliveryItem>> mutableLiveData2 = this.problemLiveData;
        List<DeliveryItem> list2 = this.problemItems;
        Comparator comparator2 = new FirstTimeComparator();
        mutableLiveData2.postValue(CollectionsKt.sortedWith(list2, comparator2));
        MutableLiveData<List<DeliveryItem>> mutableLiveData3 = this.signedLiveData;
        List<DeliveryItem> list3 = this.signedItems;
        Comparator comparator3 = new SignedOrderComparator();
        mutableLiveData3.postValue(CollectionsKt.sortedWith(list3, comparator3));
    }

    /**
     * Index 0 maps to pending and 1 to problem. Every other value, including negatives, maps to
     * signed.
     */
    public final LiveData<List<DeliveryItem>> getTabList(int index) {
        if (index != 0) {
            return index != 1 ? this.signedLiveData : this.problemLiveData;
        }
        return this.pendingLiveData;
    }

    public final FilterInfo getSearchState() {
        return this.searchState;
    }

    public final int getLoadDays() {
        return this.loadDays;
    }

    public final void setLoadDays(int i) {
        this.loadDays = i;
    }

    /**
     * Creates the LiveData on first call and returns the same instance afterwards. Calling this
     * before a dialog callback fires is what lets the callback's TRUE be delivered.
     */
    public final LiveData<Boolean> getRefreshLiveData() {
        if (this.refreshResult == null) {
            this.refreshResult = new MutableLiveData();
        }
        return this.refreshResult;
    }

    public final MutableLiveData<Boolean> getRefreshResultValue() {
        return this.refreshResult;
    }

    public final void setRefreshResult(MutableLiveData<Boolean> mutableLiveData) {
        this.refreshResult = mutableLiveData;
    }

    public final void setTabIndex(int i) {
        this.tabIndex = i;
    }

    public final MutableLiveData<List<String>> getTabTitles() {
        return this.tabTitles;
    }

    // True when the loaded lists offer no intercept label and no company to filter on
    public final boolean isFilterEmpty() {
        // Reflects the last rebuildData call. Before any load both collections are empty, so this
        // returns true.
        return this.searchState.getItemFilters().isEmpty() && this.searchState.getExcludeFilters().isEmpty();
    }

    // True when no list holds any item
    public final boolean isEmpty() {
        // A null deliveryData makes every list null, so this returns true before any load and
        // after a load that returned no body.
        SignBuckets deliveryData = this.deliveryData;
        Collection pending = deliveryData != null ? deliveryData.getToSign() : null;
        boolean empty = false;
        if (pending == null || pending.isEmpty()) {
            SignBuckets deliveryData2 = this.deliveryData;
            Collection problem = deliveryData2 != null ? deliveryData2.getBillProblems() : null;
            if (problem == null || problem.isEmpty()) {
                SignBuckets deliveryData3 = this.deliveryData;
                Collection signed = deliveryData3 != null ? deliveryData3.getSigned() : null;
                if (signed == null || signed.isEmpty()) {
                    empty = true;
                }
            }
        }
        return empty;
    }

    /**
     * Each call queues an independent load with its own result LiveData, and returns at once
     * without waiting. Overlapping calls each overwrite deliveryData, so the last load to finish
     * decides what the lists show.
     */
    public final LiveData<Boolean> loadData() {
        final MutableLiveData mutableLiveData = new MutableLiveData();
        this.appManager.getKit().getThreadKit().execute(new Runnable() {
            @Override
            public final void run() {
                DeliveryListViewModel.loadDataInBackground(DeliveryListViewModel.this, mutableLiveData);
            }
        });
        return mutableLiveData;
    }

    public static final void loadDataInBackground(DeliveryListViewModel viewModel, MutableLiveData result) {
        viewModel.loadDataAsync(result);
    }

    /**
     * Runs when the dispatch dialog reports a result; the result object is ignored. It uses
     * setValue rather than postValue, so the callback is expected on the main thread, as LiveData
     * requires for setValue.
     */
    public static final void onDispatched(DeliveryListViewModel deliveryListViewModel, Object obj) {
        MutableLiveData<Boolean> refreshResultValue = deliveryListViewModel.getRefreshResultValue();
        if (refreshResultValue != null) {
            refreshResultValue.setValue(Boolean.TRUE);
        }
    }

    /**
     * One dispatch record per selected item, in selection order, carrying the bill code and the
     * company resolved from the first corp type. When there is no corp type or the code does not
     * resolve, the company is null.
     */
    public final void showDispatchDialog(Fragment fragment, List<DeliveryItem> list) {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        ArrayList arrayList = new ArrayList(list.size());
        for (DeliveryItem deliveryItem : list) {
            BaseScanRecord<DispatchScan> scanInfo = new DispatchScan();
            scanInfo.setBillCode(deliveryItem.getBillCode());
            CourierCompany courierCompany = null;
            List<Integer> corpTypes = deliveryItem.getCorpTypeList();
            if (corpTypes != null) {
                Integer firstOrNull = CollectionsKt.firstOrNull(corpTypes);
                courierCompany = firstOrNull == null ? null : AppExtKt.findStatusByCode(firstOrNull.intValue());
            }
            scanInfo.setItem(courierCompany);
            arrayList.add(scanInfo);
        }
        filterDialogFragment.setItems(arrayList);
        // The callback is registered before showInContext, so the dialog's result reaches
        // onDispatched.
        filterDialogFragment.putCallbackByUuid(new KitFragment.ResultCallback<Object>() {
            @Override
            public final void onResult(Object obj) {
                DeliveryListViewModel.onDispatched(DeliveryListViewModel.this, obj);
            }
        }).showInContext(fragment.getActivity());
    }

    /**
     * Builds records the same way as showDispatchDialog but also attaches the whole item as the
     * batch, so the sign dialog can read fields beyond the bill code.
     */
    public final void showDeliveryDialog(Fragment fragment, List<DeliveryItem> list) {
        SignScanAddFragment signScanAddFragment = new SignScanAddFragment();
        ArrayList arrayList = new ArrayList(list.size());
        for (DeliveryItem deliveryItem : list) {
            BaseScanRecord<SignRecord> scanInfo = new SignRecord();
            scanInfo.setBillCode(deliveryItem.getBillCode());
            Object obj = null;
            List<Integer> corpTypes = deliveryItem.getCorpTypeList();
            if (corpTypes != null) {
                Integer firstOrNull = CollectionsKt.firstOrNull(corpTypes);
                obj = firstOrNull == null ? null : AppExtKt.findStatusByCode(firstOrNull.intValue());
            }
            scanInfo.setItem((CourierCompany) obj);
            scanInfo.setBatch(deliveryItem);
            arrayList.add(scanInfo);
        }
        signScanAddFragment.setDataList(arrayList);
        signScanAddFragment.putCallbackByUuid(new KitFragment.ResultCallback<Object>() {
            @Override
            public final void onResult(Object obj2) {
                DeliveryListViewModel.onDelivered(DeliveryListViewModel.this, obj2);
            }
        }).showInContext(fragment.getActivity());
    }

    /**
     * Same effect as onDispatched: signals the list owner to reload by setting TRUE on
     * refreshResult, if that LiveData exists.
     */
    public static final void onDelivered(DeliveryListViewModel viewModel, Object obj) {
        MutableLiveData<Boolean> refreshResultValue = viewModel.getRefreshResultValue();
        if (refreshResultValue != null) {
            refreshResultValue.setValue(Boolean.TRUE);
        }
    }

    /**
     * An empty selection returns before any dialog is built. No result callback is registered
     * here, so this dialog never sets refreshResult.
     */
    public final void showSignDialog(Fragment fragment, List<DeliveryItem> list) {
        if (list.isEmpty()) {
            return;
        }
        ArrayList<ProblemScan> arrayList = new ArrayList<>(list.size());
        for (DeliveryItem deliveryItem : list) {
            ProblemScan problemScan = new ProblemScan();
            problemScan.setBillCode(deliveryItem.getBillCode());
            List<Integer> corpTypes = deliveryItem.getCorpTypeList();
            Object obj = null;
            if (corpTypes != null) {
                Integer firstOrNull = CollectionsKt.firstOrNull(corpTypes);
                obj = firstOrNull == null ? null : AppExtKt.findStatusByCode(firstOrNull.intValue());
            }
            problemScan.setItem((CourierCompany) obj);
            List<Integer> corpTypes2 = deliveryItem.getCorpTypeList();
            ArrayList arrayList2 = null;
            // Resolves every corp type, not just the first, and skips codes that do not resolve.
            // For codes [x, y] where only x resolves, items is [X]. A null corp type list leaves
            // items null rather than empty.
            if (corpTypes2 != null) {
                arrayList2 = new ArrayList();
                for (Number number : corpTypes2) {
                    CourierCompany findStatusByCode = AppExtKt.findStatusByCode(number.intValue());
                    if (findStatusByCode != null) {
                        arrayList2.add(findStatusByCode);
                    }
                }
            }
            problemScan.setItems(arrayList2);
            // Every record is marked confirmed before the dialog opens.
            problemScan.setConfirmed(true);
            arrayList.add(problemScan);
        }
        // Exactly one record opens the single-problem view in view-only mode. Two or more open the
        // batch view in edit mode. The empty case cannot reach this point.
        BaseDialogFragment createDialogFragment = arrayList.size() == 1 ? new ProblemSingleTypeFragment() : new BatchProblemTypeFragment();
        if (arrayList.size() == 1) {
            ProblemSingleTypeFragment problemSingleTypeFragment = (ProblemSingleTypeFragment) createDialogFragment;
            problemSingleTypeFragment.setViewOnly(true);
            problemSingleTypeFragment.setProblem(CollectionsKt.single(arrayList));
        } else {
            BatchProblemTypeFragment batchProblemTypeFragment = (BatchProblemTypeFragment) createDialogFragment;
            batchProblemTypeFragment.setProblemList(arrayList);
            batchProblemTypeFragment.setEditMode(true);
        }
        createDialogFragment.showInContext(fragment.getActivity());
    }

    // Descending; by the first track time when useTrackTime is set, else by the item time
    public static final class TimeFlagComparator<T> implements Comparator {
        public final boolean useTrackTime;

        public TimeFlagComparator(boolean useTrackTime) {
            this.useTrackTime = useTrackTime;
        }

        @Override
        public final int compare(Object t, Object t2) {
            DateTime appConfig = null;
            DateTime time = null;
            DateTime time2;
            if (!this.useTrackTime) {
                time2 = ((DeliveryItem) t2).getScanTime();
            } else {
                List<TrackItem> tracks = ((DeliveryItem) t2).getProblems();
                time2 = null;
                if (tracks != null) {
                    TrackItem firstOrNull = CollectionsKt.firstOrNull(tracks);
                    if (firstOrNull != null) {
                        time2 = firstOrNull.getScanTime();
                    } else {
                        time2 = null;
                    }
                }
            }
            if (!this.useTrackTime) {
                appConfig = ((DeliveryItem) t).getScanTime();
            } else {
                List<TrackItem> tracks2 = ((DeliveryItem) t).getProblems();
                if (tracks2 != null) {
                    TrackItem firstOrNull2 = CollectionsKt.firstOrNull(tracks2);
                    if (firstOrNull2 != null) {
                        time = firstOrNull2.getScanTime();
                    }
                }
                appConfig = time;
            }
            return ComparisonsKt.compareValues(time2, appConfig);
        }
    }

    /**
     * Orders exactly like TimeFlagComparator: newest first, by first-track time when useTrackTime
     * is set, otherwise by item time. sortItems uses it for the unlabelled group.
     */
    public static final class DateFlagComparator<T> implements Comparator {
        public final boolean useTrackTime;

        public DateFlagComparator(boolean useTrackTime) {
            this.useTrackTime = useTrackTime;
        }

        @Override
        public final int compare(Object t, Object t2) {
            DateTime appConfig = null;
            DateTime time = null;
            DateTime time2;
            if (!this.useTrackTime) {
                time2 = ((DeliveryItem) t2).getScanTime();
            } else {
                List<TrackItem> tracks = ((DeliveryItem) t2).getProblems();
                time2 = null;
                if (tracks != null) {
                    TrackItem firstOrNull = CollectionsKt.firstOrNull(tracks);
                    if (firstOrNull != null) {
                        time2 = firstOrNull.getScanTime();
                    } else {
                        time2 = null;
                    }
                }
            }
            if (!this.useTrackTime) {
                appConfig = ((DeliveryItem) t).getScanTime();
            } else {
                List<TrackItem> tracks2 = ((DeliveryItem) t).getProblems();
                if (tracks2 != null) {
                    TrackItem firstOrNull2 = CollectionsKt.firstOrNull(tracks2);
                    if (firstOrNull2 != null) {
                        time = firstOrNull2.getScanTime();
                    }
                }
                appConfig = time;
            }
            return ComparisonsKt.compareValues(time2, appConfig);
        }
    }

    /**
     * Ascending by item scan time. Null times rank lowest, so they come first.
     */
    public static final class PendingOrderComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            return ComparisonsKt.compareValues(((DeliveryItem) t).getScanTime(), ((DeliveryItem) t2).getScanTime());
        }
    }

    /**
     * Same ascending scan-time order as PendingOrderComparator, applied to the signed list for
     * index 1.
     */
    public static final class SignedOrderComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            return ComparisonsKt.compareValues(((DeliveryItem) t).getScanTime(), ((DeliveryItem) t2).getScanTime());
        }
    }

    /**
     * Arguments are swapped to sort descending by scan time, which puts null times last.
     */
    public static final class SerialDescComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            return ComparisonsKt.compareValues(((DeliveryItem) t2).getScanTime(), ((DeliveryItem) t).getScanTime());
        }
    }

    /**
     * Same descending scan-time order as SerialDescComparator, applied to the signed list for
     * index 0.
     */
    public static final class SignedOrderDescComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            return ComparisonsKt.compareValues(((DeliveryItem) t2).getScanTime(), ((DeliveryItem) t).getScanTime());
        }
    }

    // Ascending by the first track time, falling back to the item time
    public static final class FirstTimeComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            DateTime appConfig;
            DateTime appConfig2;
            List<TrackItem> tracks = ((DeliveryItem) t).getProblems();
            TrackItem firstOrNull = tracks == null ? null : CollectionsKt.firstOrNull(tracks);
            if (firstOrNull == null) {
                appConfig = null;
            } else {
                appConfig = firstOrNull.getScanTime();
            }
            if (appConfig == null) {
                appConfig = ((DeliveryItem) t).getScanTime();
            }
            List<TrackItem> tracks2 = ((DeliveryItem) t2).getProblems();
            TrackItem firstOrNull2 = tracks2 == null ? null : CollectionsKt.firstOrNull(tracks2);
            if (firstOrNull2 == null) {
                appConfig2 = null;
            } else {
                appConfig2 = firstOrNull2.getScanTime();
            }
            if (appConfig2 == null) {
                appConfig2 = ((DeliveryItem) t2).getScanTime();
            }
            return ComparisonsKt.compareValues(appConfig, appConfig2);
        }
    }

    // Descending by the first track time, falling back to the item time
    public static final class LastTimeDescComparator<T> implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            DateTime appConfig;
            DateTime appConfig2;
            List<TrackItem> tracks = ((DeliveryItem) t2).getProblems();
            TrackItem firstOrNull = tracks == null ? null : CollectionsKt.firstOrNull(tracks);
            if (firstOrNull == null) {
                appConfig = null;
            } else {
                appConfig = firstOrNull.getScanTime();
            }
            if (appConfig == null) {
                appConfig = ((DeliveryItem) t2).getScanTime();
            }
            List<TrackItem> tracks2 = ((DeliveryItem) t).getProblems();
            TrackItem firstOrNull2 = tracks2 == null ? null : CollectionsKt.firstOrNull(tracks2);
            if (firstOrNull2 == null) {
                appConfig2 = null;
            } else {
                appConfig2 = firstOrNull2.getScanTime();
            }
            if (appConfig2 == null) {
                appConfig2 = ((DeliveryItem) t).getScanTime();
            }
            return ComparisonsKt.compareValues(appConfig, appConfig2);
        }
    }

    /**
     * Has no members beyond its constructors. The second constructor just delegates to the first.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
