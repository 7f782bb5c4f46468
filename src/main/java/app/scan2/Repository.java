/*
 * Keeps one repository per logged-in user and turns HTTP calls made through the AppManager
 * settings client into plain callbacks for centers, a center's enabled packages, an available
 * count, a site name and a transfer submission. Each load method enqueues a request tied to a
 * LifecycleOwner and passes the response to a nested callback class. That class's handle method
 * unwraps the ApiResponse data and substitutes an empty list, "0" or "--" when data is missing.
 * Count and name results are also stored in lastCount and lastName, so a later call with cache set
 * can replay them at once. requestSeq lets only the newest count response through.
 */
package app.scan2;

import androidx.lifecycle.LifecycleOwner;

import com.gp.android.prirobex.core.AppManager;

import courier.UserInfo;

import app.ext.AppExtKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Account;
import model.AccountListResponse;
import model.CenterDetailResponse;
import model.CenterName;
import model.CountResponse;
import model.DolphinSiteRequest;
import model.MealPackage;
import model.TransferRequest;
import model.TransferResult;

import app.http.ApiResponse;

import org.jetbrains.annotations.NotNull;

public final class Repository {
	
	/**
	 * Shared by every user in the process; the shown code only adds entries, on first lookup in
	 * Companion.getInstance, and never removes them.
	 */
	public static final HashMap<String, Repository> instances = new HashMap<>();
	/**
	 * Incremented by each loadCount call; CountCallback compares the value it captured against
	 * this field to discard responses that a newer call has overtaken.
	 */
	public int requestSeq;
	/**
	 * Set by NameCallback from a non-null response and replayed by loadName when cache is set; a
	 * zero-length value means there is nothing to replay.
	 */
	public String lastName = "";
	/**
	 * Set by CountCallback from a non-null response and replayed by loadCount when cache is set;
	 * loadCount clears it before each new request.
	 */
	public String lastCount = "";
	
	public static final class Companion {
		public Companion() {
		}
		
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
		
		@NotNull
		public Repository getInstance() {
			// Each call re-reads the cached account, so a change of user code leads to a different
			// instance.
			UserInfo userInfo = AppManager.Companion.getInstance().getPageRepository().getCachedAccount();
			// one instance per user; a missing user code maps to the empty key
			String userCode = userInfo.getUserCode() != null ? userInfo.getUserCode() : "";
			Repository instance = getInstances().get(userCode);
			if (instance == null) {
				instance = new Repository();
				getInstances().put(userCode, instance);
			}
			return instance;
		}
	}
	
	public void loadCenterList(@NotNull LifecycleOwner owner, final @NotNull Function1<? super List<Account>, Unit> block) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(block, "block");
		AppManager appManager = AppManager.Companion.getInstance();
		// The request is built with a null argument, and CentersCallback invokes block on both of
		// its paths.
		appManager.getSettings().financeSiteRequest(null).enqueue(owner, new CentersCallback(block));
	}
	
	public void loadCenterDetails(@NotNull LifecycleOwner owner, @NotNull final Account center, boolean cache, @NotNull Function1<? super List<MealPackage>, Unit> block) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(center, "center");
		Intrinsics.checkNotNullParameter(block, "block");
		// Packages already stored on the Account skip the network: block runs synchronously with
		// them, even when that stored list is empty.
		List<MealPackage> packages = center.getPackages();
		if (packages != null) {
			block.invoke(packages);
		} else {
			HttpClient httpClient = AppManager.Companion.getInstance().getSettings();
			Integer centerId = center.getCenterId();
			// A null centerId is sent as 0 inside a one-element id list, and cache is forwarded to
			// enqueueWith.
			httpClient.packageVolumeTypeRequest(CollectionsKt.listOf(centerId != null ? centerId : 0)).enqueueWith(cache, owner, new CenterItemsCallback(center, block));
		}
	}
	
	public void loadCount(@NotNull LifecycleOwner owner, boolean cache, @NotNull Function1<? super String, Unit> block) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(block, "block");
		// With cache set and a stored value, block first gets the old count immediately and then
		// runs again when the fresh response arrives, so callers must handle two invocations.
		if (cache) {
			boolean exists = lastCount.length() > 0;
			if (exists) {
				block.invoke(lastCount);
			}
		}
		// Cleared before the request so that a null-data response leaves nothing to replay on the
		// next call.
		lastCount = "";
		AppManager appManager = AppManager.Companion.getInstance();
		HttpClient httpClient = appManager.getSettings();
		// First call sends seq 1; if a second call comes before that response, requestSeq becomes
		// 2 and the first CountCallback returns without calling block.
		int seq = ++requestSeq;
		// enqueueWith always gets false here; cache only controls the local replay above.
		httpClient.packageVolumeAvailableRequest().enqueueWith(false, owner, new CountCallback(seq, this, block));
	}
	
	/**
	 * Same replay-then-refresh pattern as loadCount, but without a sequence check, so overlapping
	 * calls each deliver their own result.
	 */
	public void loadName(@NotNull LifecycleOwner owner, boolean cache, @NotNull Function1<? super String, Unit> block) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(block, "block");
		if (cache) {
			boolean exists = lastName.length() > 0;
			if (exists) {
				block.invoke(lastName);
			}
		}
		lastName = "";
		AppManager appManager = AppManager.Companion.getInstance();
		HttpClient httpClient = appManager.getSettings();
		// The same instance is handed to NameCallback, which reads its site name back after the
		// response.
		final DolphinSiteRequest request = new DolphinSiteRequest();
		request.setSiteCode(appManager.getPageRepository().getCachedAccount().getSiteCode());
		// A default entry shows this name: the user's own site (added for app.ui.profile.UserFragment).
		request.setSiteName(appManager.getPageRepository().getCachedAccount().getSiteName());
		httpClient.dolphinSiteRequest(request).enqueueWith(false, owner, new NameCallback(request, this, block));
	}
	
	/**
	 * block runs only when the response carries data; with null data no callback fires at all.
	 */
	public void submitRequest(@NotNull LifecycleOwner owner, @NotNull TransferRequest request, @NotNull Function1<? super TransferResult, Unit> block) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(request, "request");
		Intrinsics.checkNotNullParameter(block, "block");
		AppManager appManager = AppManager.Companion.getInstance();
		appManager.getSettings().packageVolumeTransferRequest(request).enqueue(owner, new RequestCallback(block));
	}
	
	/**
	 * Adapts the account list for loadCenterList: null entries are dropped, and a missing response
	 * or missing accounts list becomes an empty list, so block never receives null.
	 */
	public static final class CentersCallback extends Lambda<Unit> implements Function1<ApiResponse<AccountListResponse>, Unit> {
		
		public final Function1<List<Account>, Unit> block;
		
		public CentersCallback(@NotNull Function1<? super List<Account>, Unit> block) {
			super(1);
			// The double cast removes the wildcard so the field can be invoked with a concrete
			// list; the cast is unchecked.
			this.block = (Function1<List<Account>, Unit>) (Function1) block;
		}
		
		public void handle(@NotNull ApiResponse<AccountListResponse> http) {
			Intrinsics.checkNotNullParameter(http, "http");
			AccountListResponse response = http.getData();
			if (response != null) {
				Function1<List<Account>, Unit> callback = block;
				List<Account> list = response.getAccounts();
				list = list != null ? CollectionsKt.filterNotNull(list) : null;
				callback.invoke(list != null ? list : CollectionsKt.emptyList());
			} else {
				block.invoke(CollectionsKt.emptyList());
			}
		}
		
		/**
		 * Function1 entry point, as in every callback here: it delegates to handle and returns
		 * Unit.
		 */
		@Override
		public Unit invoke(ApiResponse<AccountListResponse> apiResponse) {
			handle(apiResponse);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Shared block used by loadCenterDetailsDefault when the caller omits one; it does nothing
	 * beyond the null check on its argument.
	 */
	public static final class NoOpCallback extends Lambda<Unit> implements Function1<List<MealPackage>, Unit> {
		
		public static final NoOpCallback INSTANCE = new NoOpCallback();
		
		public NoOpCallback() {
			super(1);
		}
		
		public void handle(@NotNull List<MealPackage> it) {
			Intrinsics.checkNotNullParameter(it, "it");
		}
		
		@Override
		public Unit invoke(List<MealPackage> mealPackages) {
			handle(mealPackages);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Handles the package response for loadCenterDetails. It keeps only enabled, non-null packages
	 * and caches them on the Account it was created with.
	 */
	public static final class CenterItemsCallback extends Lambda<Unit> implements Function1<ApiResponse<CenterDetailResponse>, Unit> {
		
		public final Account center;
		public final Function1<List<MealPackage>, Unit> block;
		
		public CenterItemsCallback(Account center, Function1<? super List<MealPackage>, Unit> block) {
			super(1);
			this.center = center;
			this.block = (Function1<List<MealPackage>, Unit>) (Function1) block;
		}
		
		public void handle(@NotNull ApiResponse<CenterDetailResponse> http) {
			Function1<List<MealPackage>, Unit> function1;
			List list;
			Intrinsics.checkNotNullParameter(http, "http");
			CenterDetailResponse response = http.getData();
			if (response != null) {
				List<MealPackage> packages = response.getPackages();
				packages = packages != null ? CollectionsKt.filterNotNull(packages) : null;
				if (packages != null) {
					Iterable source = packages;
					Collection destination = new ArrayList();
					for (Object o : source) {
						Object element;
						MealPackage item = (MealPackage) (element = o);
						// isEnabled is a nullable Boolean; only TRUE passes, so packages with null
						// or false are dropped.
						if (Intrinsics.areEqual(item.isEnabled(), Boolean.TRUE)) {
							destination.add(element);
						}
					}
					packages = (List) destination;
				} else {
					packages = null;
				}
				list = packages != null ? packages : CollectionsKt.emptyList();
				// Written back to the Account so the next loadCenterDetails for this center is
				// served locally; a null response is not stored, so that center is requested
				// again.
				center.setPackages(list);
				function1 = block;
			} else {
				function1 = block;
				list = CollectionsKt.emptyList();
			}
			function1.invoke(list);
		}
		
		@Override
		public Unit invoke(ApiResponse<CenterDetailResponse> apiResponse) {
			handle(apiResponse);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Builds the count text for loadCount, discarding the result if its seq no longer matches the
	 * repository's requestSeq.
	 */
	public static final class CountCallback extends Lambda<Unit> implements Function1<ApiResponse<CountResponse>, Unit> {
		
		public final int seq;
		public final Repository repository;
		public final Function1<String, Unit> block;
		
		public CountCallback(int seq, Repository repository, Function1<? super String, Unit> block) {
			super(1);
			this.seq = seq;
			this.repository = repository;
			this.block = (Function1<String, Unit>) (Function1) block;
		}
		
		public void handle(@NotNull ApiResponse<CountResponse> http) {
			Intrinsics.checkNotNullParameter(http, "http");
			// a newer request has been started, ignore this result
			if (seq != repository.requestSeq) {
				return;
			}
			CountResponse response = http.getData();
			String str;
			if (response != null) {
				List<CountResponse.Item> items = response.getItems();
				// Only the first item is used; an empty or missing items list yields "0".
				CountResponse.Item item = items != null ? CollectionsKt.firstOrNull(items) : null;
				if (item != null) {
					StringBuilder sb = new StringBuilder();
					Integer count = item.getCount();
					Object formatted = count != null ? AppExtKt.formatWithComma(count) : null;
					// A missing count prints 0, followed directly by the name with no separator;
					// for example, a null count and a null name give "0".
					sb = sb.append(formatted != null ? formatted : 0);
					String name = item.getName();
					str = sb.append(name != null ? name : "").toString();
				} else {
					str = "0";
				}
				// Only results from non-null data are cached; null data sends "--" to block and
				// leaves lastCount empty.
				Repository.setLastCount(repository, str);
				block.invoke(str);
			} else {
				str = "--";
				block.invoke(str);
			}
		}
		
		@Override
		public Unit invoke(ApiResponse<CountResponse> apiResponse) {
			handle(apiResponse);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Chooses the name to show for loadName from the first entry of the response list.
	 */
	public static final class NameCallback extends Lambda<Unit> implements Function1<ApiResponse<List<CenterName>>, Unit> {
		
		public final DolphinSiteRequest request;
		public final Repository repository;
		public final Function1<String, Unit> block;
		
		public NameCallback(DolphinSiteRequest request, Repository repository, Function1<? super String, Unit> block) {
			super(1);
			this.request = request;
			this.repository = repository;
			this.block = (Function1<String, Unit>) (Function1) block;
		}
		
		public void handle(@NotNull ApiResponse<List<CenterName>> http) {
			Intrinsics.checkNotNullParameter(http, "http");
			List<CenterName> list = http.getData();
			String name;
			if (list != null) {
				CenterName first = CollectionsKt.firstOrNull(list);
				// An empty list yields "--", and that "--" is cached as lastName; the "--" for a
				// null list is not stored.
				name = "--";
				if (first != null) {
					// When the first entry is flagged as default, the site name from the request
					// is used instead of the entry's own name, and a null value becomes an empty
					// string.
					if (Intrinsics.areEqual(first.isDefault(), Boolean.TRUE)) {
						String siteName = request.getSiteName();
						name = siteName != null ? siteName : "";
					} else {
						String name2 = first.getName();
						name = name2 != null ? name2 : "";
					}
				}
				Repository.setLastName(repository, name);
			} else {
				name = "--";
			}
			block.invoke(name);
		}
		
		@Override
		public Unit invoke(ApiResponse<List<CenterName>> apiResponse) {
			handle(apiResponse);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Forwards a transfer result to submitRequest's block, but only when the response data is
	 * non-null.
	 */
	public static final class RequestCallback extends Lambda<Unit> implements Function1<ApiResponse<TransferResult>, Unit> {
		
		public final Function1<TransferResult, Unit> block;
		
		public RequestCallback(Function1<? super TransferResult, Unit> block) {
			super(1);
			this.block = (Function1<TransferResult, Unit>) (Function1) block;
		}
		
		public void handle(@NotNull ApiResponse<TransferResult> http) {
			Intrinsics.checkNotNullParameter(http, "http");
			TransferResult transferResult = http.getData();
			if (transferResult != null) {
				block.invoke(transferResult);
			}
		}
		
		@Override
		public Unit invoke(ApiResponse<TransferResult> apiResponse) {
			handle(apiResponse);
			return Unit.INSTANCE;
		}
	}
	
	/**
	 * Default-argument bridge. Bit 4 of mask means cache was omitted and becomes false, and bit 8
	 * means block was omitted and becomes NoOpCallback. For example, mask 12 calls
	 * loadCenterDetails with cache false and the no-op block.
	 */
	public static void loadCenterDetailsDefault(Repository repository, LifecycleOwner lifecycleOwner, Account account, boolean cache, Function1<? super List<MealPackage>, Unit> block, int mask, Object object) {
		if ((mask & 4) != 0) {
			cache = false;
		}
		if ((mask & 8) != 0) {
			block = NoOpCallback.INSTANCE;
		}
		repository.loadCenterDetails(lifecycleOwner, account, cache, block);
	}
	
	/**
	 * Bit 2 of mask means cache was omitted and becomes false; the block is passed through
	 * unchanged.
	 */
	public static void loadCountDefault(Repository repository, LifecycleOwner lifecycleOwner, boolean cache, Function1<? super String, Unit> function1, int mask, Object object) {
		if ((mask & 2) != 0) {
			cache = false;
		}
		repository.loadCount(lifecycleOwner, cache, function1);
	}
	
	/**
	 * Same bridge as loadCountDefault, applied to loadName.
	 */
	public static void loadNameDefault(Repository repository, LifecycleOwner lifecycleOwner, boolean cache, Function1<? super String, Unit> function1, int mask, Object object) {
		if ((mask & 2) != 0) {
			cache = false;
		}
		repository.loadName(lifecycleOwner, cache, function1);
	}
	
	/** The repository of the current user. */
	public static Repository getInstance() {
		return Companion.getInstance();
	}

	public static final HashMap<String, Repository> getInstances() {
		return instances;
	}
	
	/**
	 * Static accessor for requestSeq; CountCallback reads the field directly instead.
	 */
	public static final int getRequestSeq(Repository repository) {
		return repository.requestSeq;
	}
	
	/**
	 * Called by NameCallback to store a result after a response.
	 */
	public static final void setLastName(Repository repository, String value) {
		repository.lastName = value;
	}
	
	/**
	 * Called by CountCallback to store a result after a current, non-null response.
	 */
	public static final void setLastCount(Repository repository, String value) {
		repository.lastCount = value;
	}
	
	static {
		// Runs when the class loads, so Companion is set before any getInstance call.
		Companion = new Companion((DefaultConstructorMarker) null);
	}
	
	public static final Companion Companion;
}
