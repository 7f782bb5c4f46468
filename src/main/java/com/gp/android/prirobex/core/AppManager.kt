/*
 * Acts as the application object and as a hub for shared services. onCreate stores the instance in
 * a companion field and runs initialize, and after that any code can reach it through
 * requireInstance or its aliases. Helpers such as settings, pageRepository, storage, session and
 * network are built on first access and then reused, while each create method returns a new object
 * on every call. User and device settings go through the kit's data cache under fixed keys, and
 * the user key is suffixed with the cached account's guid. Analytics and crash calls run inside
 * kit.callSafely or a try block.
 */
package com.gp.android.prirobex.core

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bluetooth.BluetoothController
import app.ext.AppSettings
import app.ext.PrivacySettings
import app.ext.toNonNullString
import app.kit.KitBase
import app.scan2.AccountManager
import app.scan2.BitmapCache
import app.scan2.CompanyResolver
import app.scan2.DataManager
import app.scan2.DeliveryListViewModel
import app.scan2.ExpressOrderHandler
import app.scan2.FilterViewModel
import app.scan2.HttpClient
import app.scan2.KeywordSyncer
import app.scan2.LoginRouter
import app.scan2.PendingUploader
import app.scan2.ProblemItemRepository
import app.scan2.ScanController
import app.scan2.ScanController2
import app.scan2.ScanHelper
import app.scan2.ScanResultHandler
import app.scan2.SmsRepository
import app.scan2.SoundPlayer
import app.scan2.SubmitDialogs
import app.scan2.ValidationCache
import com.ixvoro.android.kit.tool.sqlite.DataSourceStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import courier.UserInfo
import androidx.collection.LruCache
import java.util.UUID
import report.ReportedException

class AppManager : KitBase() {

    /**
     * Set to true once initialize finishes its setup. initialize returns it so callers can observe
     * readiness, and a true value makes later calls skip the setup.
     */
    private val readyState = MutableLiveData<Boolean>()
    private var initialized = false

    /**
     * Backing fields for the lazy getters below. Each stays null until its getter is first read.
     */
    private var settingsValue: HttpClient? = null
    private var pageRepositoryValue: AccountManager? = null
    private var storageValue: FilterViewModel? = null
    private var sessionValue: PendingUploader? = null
    private var networkValue: DeliveryListViewModel? = null

    /**
     * The same name is passed to getDatabaseNamed in initialize and in the getDatabase fallback.
     */
    private val dbName = "prirobex.db"
    /**
     * Filled by initialize. While it is null, getDatabase opens the store by name instead.
     */
    private var databaseValue: DataSourceStore? = null
    /**
     * Holds at most 16 entries in memory only. Once it is full, LruCache evicts the least recently
     * used entry to make room for a new one.
     */
    private val cache = LruCache<String, Any>(16)
    /**
     * Prefix of the data-cache key for per-user settings. userInfo and saveUserInfo append the
     * cached account's guid, so each account gets its own entry.
     */
    private val userIdKey = "c9dbc9e2-89cb-4bb4-d4ec-cdd4ea22587b"
    /**
     * Fixed data-cache key for the device privacy settings, shared by every account.
     */
    private val deviceInfoKey = "B05A13E7-D57C-8BC1-8BFA-F32DA8FD3DC1"

    /**
     * Built with this instance while the object is constructed, which happens before onCreate
     * runs.
     */
    val sessionTracker = LoginRouter(this)

    companion object {
        // Set only in onCreate. requireInstance throws a NullPointerException if it is read before
        // that.
        private var current: AppManager? = null

        @JvmStatic
        fun requireInstance(): AppManager {
            return current!!
        }

        @JvmStatic
        fun getInstance(): AppManager = requireInstance()

        @JvmStatic
        fun get(): AppManager = requireInstance()

        @JvmStatic
        fun instance(): AppManager = requireInstance()

        @JvmStatic
        val instance: AppManager
            // The JVM getter is named instanceValue so it does not clash with the getInstance()
            // function.
            @JvmName("instanceValue") get() = requireInstance()
    }

    fun putCacheValue(key: String, value: Any) {
        cache.put(key, value)
    }

    fun getCacheValue(key: String): Any? {
        return cache.get(key)
    }

    val context: Context
        get() = this

    val kit: KitBase
        get() = KitBase.getShared()

    fun kit(): KitBase = kit

    /**
     * Created on first read and returned from then on. storage, pageRepository, session and
     * network follow the same pattern.
     */
    val settings: HttpClient
        get() {
            if (settingsValue == null) settingsValue = HttpClient(this)
            return requireNotNull(settingsValue)
        }

    override fun logError(e: Throwable?, vararg messages: Any?): String {
        return kit.getLogger().logError(e, *messages)
    }

    fun logDebug(vararg messages: Any?) {
        kit.getLogger().logMessage(*messages)
    }

    /**
     * The instance is published before initialize so that code run during setup can already call
     * requireInstance.
     */
    override fun onCreate() {
        super.onCreate()
        current = this
        initialize()
    }

    val isInitialized: Boolean
        get() = initialized

    /**
     * Adds the fixed prefix to the event name and logs it with an empty parameter bundle, inside
     * kit.callSafely.
     */
    fun trackEvent(event: String) {
        kit.callSafely {
            FirebaseAnalytics.getInstance(this).logEvent("\u5171\u914d_" + event, Bundle())
        }
    }

    /**
     * When nothing is stored under the key, this returns a new default PrivacySettings, which is
     * not saved until saveDeviceInfo is called.
     */
    val deviceInfo: PrivacySettings
        get() = kit.getDataCache().load(deviceInfoKey, PrivacySettings::class.java)
            ?: PrivacySettings()

    /**
     * The key depends on the currently cached account guid, so after an account change the same
     * getter reads a different entry. Defaults are returned when nothing is stored.
     */
    val userInfo: AppSettings get() {
        val id =
            userIdKey + pageRepository.getCachedAccount().getHsUserGuid().toNonNullString()
        return kit.getDataCache().load(id, AppSettings::class.java) ?: AppSettings()
    }

    fun getUserSession(): UserInfo {
        return pageRepository.getCachedAccount()
    }

    /**
     * Hashes the local phone with sha256 and turns the hash string's bytes into a name-based UUID.
     * The same phone therefore always gives the same Crashlytics user id, and only the
     * hash-derived id and the user code are sent. Any Throwable is caught, so the caller is never
     * interrupted.
     */
    fun updateUserId() {
        try {
            if (getUserSession().getLocalUdccPhone() != null) {
                val md5StrBuff =
                    kit.getCrypto().sha256((getUserSession().getLocalUdccPhone() ?: ""))
                        ?: ""
                val id = UUID.nameUUIDFromBytes(md5StrBuff.toByteArray()).toString()
                FirebaseCrashlytics.getInstance().setUserId(id)
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("UserCode", getUserSession().getUserCode() ?: "")
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Uses the same guid-suffixed key as userInfo. The value can only be read back while the same
     * account is cached.
     */
    fun saveUserInfo(userInfo: AppSettings?) {
        val id =
            userIdKey + pageRepository.getCachedAccount().getHsUserGuid().toNonNullString()
        kit.getDataCache().save(id, userInfo)
    }

    fun saveDeviceInfo(deviceInfo: PrivacySettings?) {
        kit.getDataCache().save(deviceInfoKey, deviceInfo)
    }

    fun hasPermissions(vararg permission: String): Boolean {
        return kit.getDeviceInfo().checkPermissions(this, *permission)
    }

    /**
     * Skips reporting when there is neither a message nor a throwable. Otherwise both are wrapped
     * in one ReportedException, so a message alone still produces a report.
     */
    fun reportError(message: String?, throwable: Throwable?) {
        if (!message.isNullOrEmpty() || throwable != null) {
            kit.callSafely {
                FirebaseCrashlytics.getInstance().recordException(ReportedException(message, throwable))
            }
        }
    }

    /**
     * 状态栏使用深色图标
     */
    fun hideSystemUi(activity: Activity) {
        kit.callSafely {
            // On API 23 and later this assignment replaces every other flag on the decor view.
            // Older versions get a black status bar through the resource kit instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                kit.getResourceKit().setStatusBarColor(activity, Color.BLACK, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }
    }


    /**
     * With the default time of 0, or any negative time, only the toast is shown. A positive value,
     * for example 200, is also passed to vibrate2.
     */
    @JvmOverloads
    fun startSession(id: String?, time: Long = 0) {
        kit.getToastKit().showWhenReady(this, id)
        if (time > 0) {
            kit.getDeviceInfo().vibrate2(this, time)
        }
    }

    val storage: FilterViewModel
        get() {
            if (storageValue == null) storageValue = FilterViewModel(this)
            return requireNotNull(storageValue)
        }

    val pageRepository: AccountManager
        get() {
            if (pageRepositoryValue == null) pageRepositoryValue = AccountManager(this)
            return requireNotNull(pageRepositoryValue)
        }

    val session: PendingUploader
        get() {
            if (sessionValue == null) sessionValue = PendingUploader(this)
            return requireNotNull(sessionValue)
        }

    val network: DeliveryListViewModel
        get() {
            if (networkValue == null) networkValue = DeliveryListViewModel(this)
            return requireNotNull(networkValue)
        }

    /**
     * Returns the store opened in initialize, or opens it by name if that has not happened yet.
     * The !! throws if the kit returns null.
     */
    override fun getDatabase(): DataSourceStore {
        return databaseValue ?: kit.getDatabaseNamed(this, dbName)!!
    }

    fun database(): DataSourceStore = getDatabase()

    /**
     * This and the create methods below build a new object bound to this application on every
     * call, unlike the cached getters above.
     */
    fun createDataManager(): DataManager {
        return DataManager(this)
    }

    /**
     * The version values are fixed constants, not read from the package info.
     */
    val versionCode: Int get() = 158

    val versionName: String? get() = "2.1.5"

    fun createProblemItemRepository(): ProblemItemRepository {
        return ProblemItemRepository(this)
    }

    fun createExpressOrderHandler(): ExpressOrderHandler {
        return ExpressOrderHandler(this)
    }

    fun createScanResultHandler(): ScanResultHandler {
        return ScanResultHandler(this)
    }

    fun createScanController2(): ScanController2 {
        return ScanController2(this)
    }

    fun createBitmapCache(): BitmapCache {
        return BitmapCache(this)
    }

    fun createSubmitDialogs(): SubmitDialogs {
        return SubmitDialogs(this)
    }

    fun createSoundPlayer(): SoundPlayer {
        return SoundPlayer(this)
    }

    fun createSmsRepository(): SmsRepository {
        return SmsRepository(this)
    }

    fun createScanHelper(): ScanHelper {
        return ScanHelper(this)
    }

    fun createScanController(): ScanController {
        return ScanController(this)
    }

    fun createCompanyResolver(): CompanyResolver {
        return CompanyResolver(this)
    }

    fun createKeywordSyncer(): KeywordSyncer {
        return KeywordSyncer(this)
    }

    /**
     * A missing unique id becomes an empty string.
     */
    val fallbackDeviceId: String
        get() = kit.getDeviceInfo().getUniqueId() ?: ""

    /**
     * Normally hashes the Android ID into a name-based UUID, which stays the same for the same ID.
     * When the Android ID equals the constant below, the value from getDeviceId2 is hashed
     * instead. If that value is empty, the unhashed fallbackDeviceId is returned. A missing
     * Android ID becomes an empty string, and that empty string is still hashed.
     */
    val deviceId: String get() {
        val androidId = kit.getDeviceInfo().getAndroidId(context).orEmpty()
        if ("9774d56d682e549c" == androidId) {
            val ssaid = kit.getDeviceInfo().getDeviceId2(context).orEmpty()
            if (ssaid.isEmpty()) return fallbackDeviceId
            return UUID.nameUUIDFromBytes(ssaid.toByteArray()).toString()
        }
        return UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
    }

    /**
     * Runs the setup only once, because after readyState turns true, later calls just return it.
     * readyState is set last, so observers see true only after every step has run, and setting
     * value requires the main thread.
     */
    fun initialize(): LiveData<Boolean> {
        if (readyState.value != true) {
            initialized = false
            // The safe call tolerates a null logger. Debug output is switched off here.
            kit.getLogger()?.setDebugEnabled(false)
            kit.getCrashHandler().installCrashHandler(this)
            kit.getToastKit().setGravity(Gravity.CENTER)
            databaseValue = kit.getDatabaseNamed(this, dbName)
            BluetoothController.getInstance().setBlockChecker(ValidationCache.instance)
            // joined: the scan library's singletons (ZLog, ZAnalyzer, ZCollector) need it before first use
            com.ixvoro.android.zview.ZViewApp.initializeApp(this)
            readyState.value = true
        }
        return readyState
    }
}
