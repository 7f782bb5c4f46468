/*
 * Builds and runs the app's backend HTTP calls, each wrapped in an anonymous ApiResponse. Most
 * methods override buildRequest: it sets url from apiBaseUrl, adds named params and hands off to
 * super.buildRequest. Others override execute to chain several calls. For example, itemSyncRequest
 * runs buildImageListRequest, which requests an OSS URL, PUT-uploads the image and saves an
 * ImageInfo row, and then runs scanUploadRequest. Shared state lives in cached device info, the
 * last location, a timeout-keyed OkHttpClient cache and the account in appManager.pageRepository.
 * handleResponse writes to that account and addCommonHeaders reads from it. Login encrypts the
 * password with rsaEncrypt and signs chosen fields with buildSignedParams.
 */
package app.scan2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import app.ext.isMobileNumber
import app.ext.isSettingOn
import app.ext.parseObject
import app.ext.startOfDay
import app.ext.toJsonString
import app.ext.toNonNullString
import app.model.RecordQuery
import app.model.SendResponse
import app.model.SmsRecord
import app.model.SmsRecordList
import app.model.SmsStatistics
import app.model.SmsTemplate
import app.model.VolumeInfo
import app.model.TradeData
import app.scan.model.ArriveScan
import app.scan.model.BaseScanRecord
import app.scan.model.CombineScan
import app.scan.model.DispatchScan
import app.scan.model.KeywordEntity
import app.scan.model.PhotoScan
import app.scan.model.ProblemListResponse
import app.scan.model.ProblemScan
import app.scan.model.SignRecord
import app.scan.model.UploadResult
import app.waybill.ToDispatchCount
import app.waybill.WaybillDetail
import app.waybill.WaybillInfoQuery
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import courier.DeviceInfo
import courier.LocationInfo
import courier.UserInfo
import employee.BaseResponse
import employee.DataResponse
import employee.ChangePasswordRequest
import employee.CourierAccount
import employee.EmployeeNameRequest
import employee.OperatorInfo
import employee.UserNameResponse
import employee.ValidateResult
import app.http.ApiResponse
import image.ImageInfo
import image.ImageUploadRequest
import image.ImageUploadResult
import intercept.InterceptLog
import java.io.File
import java.net.SocketTimeoutException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import login.LoginData
import login.LoginEnvelope
import app.news.NewsItem
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import operation.Progress
import model.FilterCriteria
import model.GroupResponse
import model.OrderQuery
import model.SectionResponse
import model.TagList
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import scanner.ScanManager
import push.QueryParams
import push.Record
import sign.query.DispatchQuery
import sign.query.SignBuckets
import model.AccountListResponse
import model.CenterDetailResponse
import model.CenterName
import model.CountResponse
import model.DolphinSiteRequest
import model.TransferRequest
import model.TransferResult
import site.FinanceSiteRequest
import subscription.SubscriptionInfo
import subscription.SubscriptionQuery
import track.BillTrack
import track.BillTrackDetail

/**
 * Holds the appManager that supplies the database, account repository, device kit and logging for
 * every request below.
 */
class HttpClient(@JvmField val appManager: AppManager) {

	/**
	 * Asks for the tracking record of billCode. corpType is sent as its id only when it is
	 * non-null, so a null corpType leaves that param out of the request entirely.
	 */
	fun ralveRenRequest(
		billCode: String,
		corpType: CourierCompany?
	): ApiResponse<BillTrack> {
		return object : ApiResponse<BillTrack>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPTrackBillService/GetBillTrack"
				addParam("billCode", billCode)
				if (corpType != null) {
					addParam("corpType", corpType.id)
				}
				return super.buildRequest()
			}
		}
	}

	/**
	 * Returns one ImageInfo per entry of item.imagePaths, in that order, uploading only the paths
	 * that have no stored row yet. Any failure returns at once with errorMessage set and no data.
	 * Images uploaded before the failure are already saved, so a retry finds them in the cached
	 * map and skips re-uploading them.
	 */
	fun <T> buildImageListRequest(item: PhotoScan<T>): ApiResponse<List<ImageInfo>> {
		return object : ApiResponse<List<ImageInfo>>() {

			override fun execute(): ApiResponse<List<ImageInfo>> {
				// With no paths there is nothing to upload, and the call is treated as a failure
				// instead of an empty success.
				if (item.imagePaths.isNullOrEmpty()) {
					errorMessage = "上传失败，图片不存在"
					return this
				}

				// Loads every stored ImageInfo whose key is built from the item's scan type and
				// bill code. These are the images already recorded for this scan.
				val imageInfo = ImageInfo()
				val list = appManager.database.queryValues(
					imageInfo, "column_type = ?",
					imageInfo.buildKey(
						item.scanType,
						item.billCode
					)
				)
				// Indexes the stored rows by path; a row with a null path is stored under the
				// empty string.
				val map = HashMap<String, ImageInfo>()
				list.forEach {
					map[it.path ?: ""] = it
				}

				val result = ArrayList<ImageInfo>()

				// Paths found in the map are reused as they are; every other path goes through URL
				// request, upload and save.
				item.imagePaths!!.forEach { path ->
					if (map.containsKey(path)) {
						result += map[path]!!
					}
					else {
						// An empty path, or one for which isSettingOn returns false, stops the
						// whole list, not just this image.
						if (path.isEmpty() || !isSettingOn(path)) {
							errorMessage = "上传失败，图片不存在"
							return this
						}

						val file = File(path)
						val generateOssUrlParam = ImageUploadRequest().apply {
							billCode = item.billCode
							fileName = file.name
							scanTypeCode = item.scanType.code
							loginUser = item.loginUser
							scanSiteCode = item.scanSiteCode
						}

						// Dispatch, combined arrive-dispatch and sign records ask the backup
						// endpoint for an upload URL; every other scan type uses the primary
						// endpoint.
						var generateOssUrlResult = if (item is DispatchScan
							|| item is CombineScan
							|| item is SignRecord
						) generateBackupOssUrlRequest(generateOssUrlParam).execute()
						else generateOssUrlRequest(generateOssUrlParam).execute()
						// Copies code, message and the response's errorCode onto this result, so
						// callers such as itemSyncRequest can read errorCode.
						if (!generateOssUrlResult.isSuccessful) {
							code = generateOssUrlResult.code
							errorMessage = generateOssUrlResult.message
							errorCode = generateOssUrlResult.response?.errorCode

							// 错误码 110 时仍在本地记录该图片
							errorCode?.let {
								// This row is saved without an ossKey. Because it has the same key
								// as the other rows, a later call for the same item finds the path
								// in the map and reuses the row instead of asking for a URL again.
								if (it == 110) {
									val imageInfo2 = ImageInfo()
									imageInfo2.billCode = item.billCode
									imageInfo2.fileName = generateOssUrlParam.fileName
									imageInfo2.path = path
									imageInfo2.scanType = item.scanType
									imageInfo2.createTime = DateTime(file.lastModified())
									imageInfo2.scanGuid = item.scanGuid
									appManager.database.saveAll(imageInfo2)
								}
							}
							return this
						}

						if (generateOssUrlResult.data.isNullOrEmpty()) {
							errorMessage = generateOssUrlResult.message
							return this
						}

						// Only one request was sent in imgList, so only the first returned entry
						// is used.
						val ossUrlResult = generateOssUrlResult.data!![0]
						val ossKey = ossUrlResult.ossKey
						if (ossKey.isNullOrEmpty()) {
							errorMessage = "服务异常，返回OssKey为空"
							return this
						}

						val ossUrl = ossUrlResult.ossUrl
						if (ossUrl.isNullOrEmpty()) {
							errorMessage = "服务异常，返回OssUrl为空"
							return this
						}

						// Sends the file bytes straight to the returned ossUrl; the ossKey is kept
						// in the saved row.
						val uploadResult = buildPhotoUploadRequest(ossUrl, path).execute()
						if (!uploadResult.isSuccessful) {
							errorMessage = uploadResult.message
							return this
						}

						// The row is saved only after a successful upload, so the map lookup above
						// treats this path as done on the next call.
						val imageInfo1 = ImageInfo()
						imageInfo1.billCode = item.billCode
						imageInfo1.fileName = generateOssUrlParam.fileName
						imageInfo1.path = path
						imageInfo1.ossKey = ossUrlResult.ossKey
						imageInfo1.scanType = item.scanType
						imageInfo1.createTime = DateTime(file.lastModified())
						imageInfo1.scanGuid = item.scanGuid
						appManager.database.saveAll(imageInfo1)

						result += imageInfo1
					}
				}

				// Success is signalled by setting statusCode to 200 directly, because no HTTP call
				// of this object's own was made.
				statusCode = 200
				data = result
				return this
			}

		}
	}

	fun appConfigNewsRequest(): ApiResponse<List<NewsItem>> {
		return object : ApiResponse<List<NewsItem>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPDataSource/GetAppConfigNews"
				return super.buildRequest()
			}
		}
	}

	/**
	 * Runs the image step and then uploads the single scan record. The result carries errorFlag -1
	 * until the server's own flag replaces it.
	 */
	fun <T> itemSyncRequest(item: PhotoScan<T>): ApiResponse<UploadResult> {
		return object : ApiResponse<UploadResult>() {

			override fun execute(): ApiResponse<UploadResult> {
				val result = UploadResult()
				result.scanGuid = item.scanGuid
				result.billCode = item.billCode
				result.errorFlag = -1
				// data is set before any step runs, so every early return still gives the caller a
				// result carrying scanGuid and billCode.
				data = result

				val imagesResult = buildImageListRequest(item).execute()
				if (!imagesResult.isSuccessful) {
					result.errorMessage = imagesResult.message
					// On image failure errorFlag takes the image call's errorCode, for example 110
					// when the backup or primary URL request was refused with that code.
					result.errorFlag = imagesResult.errorCode
					return this
				}
				else {
					// The uploaded image rows are attached to the record so that they are
					// serialized along with it in scanDataList.
					item.imageInfos = imagesResult.data
				}

				// An unrecognised scan type gives an empty path, so the post goes to apiBaseUrl
				// itself.
				val path = getScanUploadPath(item)
				val dataList = listOf<BaseScanRecord<*>>(item)
				val scanDataResult = scanUploadRequest(path, dataList).execute()
				// An empty upload reply leaves errorFlag at -1 and only copies the message.
				if (scanDataResult.data.isNullOrEmpty()) {
					result.errorMessage = scanDataResult.message
				}
				else {
					val uploadResult = scanDataResult.data!![0]
					result.scanGuid = uploadResult.scanGuid
					result.billCode = uploadResult.billCode
					result.errorFlag = uploadResult.errorFlag
					result.errorMessage = uploadResult.errorMessage
				}

				return this
			}
		}
	}

	/**
	 * Lists dispatch batches between startTime and endTime. statuses defaults to 0, 3 and 4 and is
	 * sent as the query's dispatch types.
	 */
	fun dispatchBatchListRequest(
		startTime: DateTime?,
		endTime: DateTime?,
		statuses: List<Int>? = listOf(0, 3, 4)
	): ApiResponse<SignBuckets> {
		return object : ApiResponse<SignBuckets>() {
			override fun buildRequest(): Request {
				// Uses the cached 60-second client instead of the default 30-second one.
				httpClient = getClientWithTimeout(60)
				url = apiBaseUrl + "v1/GPToDispatchListService/GetToDispatchBatchList"
				val request = DispatchQuery().apply {
					setFromTime(startTime)
					setToTime(endTime)
					setDispatchQueryTypes(statuses)
				}
				addParam("so", request)
				return super.buildRequest()
			}
		}
	}

	/**
	 * Posts intercept logs in the same scanDataList and clientTime shape that scanUploadRequest
	 * uses.
	 */
	fun interceptLogUploadRequest(list: List<InterceptLog>): ApiResponse<List<UploadResult>> {
		return object : ApiResponse<List<UploadResult>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPInterceptLogService/Upload"
				addParam("scanDataList", list)
				addParam("clientTime", DateTime.now())
				return super.buildRequest()
			}
		}
	}

	/**
	 * PUTs the file at path to url_ as image/jpeg on a 60-second client, bypassing buildRequest
	 * and the apiBaseUrl prefix.
	 */
	fun buildPhotoUploadRequest(url_: String, path: String): ApiResponse<Boolean> {
		return object : ApiResponse<Boolean>() {
			override fun execute(): ApiResponse<Boolean> {
				try {
					val mediaType = "image/jpeg".toMediaTypeOrNull()
					val request = newRequestBuilder()
						.url(url_)
						.put(File(path).asRequestBody(mediaType))
						.build()

					val response = getClientWithTimeout(60).newCall(request).execute()
					// use closes the response body. data is true only for a 2xx code, while
					// statusCode keeps the raw code even on failure.
					response.use {
						statusCode = it.code
						data = it.isSuccessful
					}
					appManager.logDebug(statusCode, path)
				}
				catch (throwable: Throwable) {
					// Any exception, including a missing file, becomes one of two messages;
					// timeouts are reported separately so that the user is asked to retry.
					errorMessage = when (throwable) {
						is SocketTimeoutException -> "请求超时，请重试"
						else -> "服务异常，上传图片失败"
					}
				}

				return this
			}
		}
	}

	/**
	 * Uploads a batch of scan records to the endpoint named by path, usually one returned by
	 * getScanUploadPath, on a 60-second client.
	 */
	fun scanUploadRequest(path: String, list: List<BaseScanRecord<*>>): ApiResponse<List<UploadResult>> {
		return object : ApiResponse<List<UploadResult>>() {
			override fun buildRequest(): Request {
				httpClient = getClientWithTimeout(60)
				url = apiBaseUrl + path
				addParam("scanDataList", list)
				addParam("clientTime", DateTime.now())
				return super.buildRequest()
			}
		}
	}

	/**
	 * Cached device identity; it is filled once and reused until serialNumber or deviceId is found
	 * empty.
	 */
	@JvmField
	val localDeviceInfo = DeviceInfo()

	@SuppressLint("MissingPermission", "HardwareIds")
	fun getDeviceInfo(): DeviceInfo {
		if (localDeviceInfo.serialNumber.isNullOrEmpty()
			|| localDeviceInfo.deviceId.isNullOrEmpty()
		) {
			val deviceInfo = appManager.kit.deviceInfo

			localDeviceInfo.setAndroidId(deviceInfo.androidId)
			localDeviceInfo.setBuildSerial(deviceInfo.serial)

			// serialNumber comes from fallbackDeviceId whatever the hardware serial is; it is also
			// the seed of the last-resort deviceId below.
			localDeviceInfo.setSerialNumber(appManager.fallbackDeviceId)

			// When a scanner is available, the identifiers come from the telephony manager, but
			// only with the phone-state permission. Without that permission deviceId stays empty
			// and the fallbacks below apply.
			if (ScanManager.getInstance().isScannerAvailable) {
				if (hasPhoneStatePermission()) {
					val telephonyManager = appManager.kit.deviceInfo.telephonyManager
					if (telephonyManager != null) {
						localDeviceInfo.setDeviceId(telephonyManager.deviceId)
						localDeviceInfo.setImei(localDeviceInfo.deviceId)
						localDeviceInfo.setImsi(telephonyManager.subscriberId)

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							localDeviceInfo.setMeid(telephonyManager.meid)
							// On the SD55 model the MEID replaces the deviceId, while imei keeps
							// the value that was set first.
							if (TextUtils.equals(Build.MODEL, "SD55")) {
								localDeviceInfo.setDeviceId(localDeviceInfo.meid)
							}
						}
					}
				}
			}
			else {
				// Without a scanner, the kit's deviceId3, subscriberId3 and meid3 values are used
				// instead of reading telephony directly.
				localDeviceInfo.setDeviceId(deviceInfo.deviceId3)
				localDeviceInfo.setImei(deviceInfo.deviceId3)
				localDeviceInfo.setImsi(deviceInfo.subscriberId3)
				localDeviceInfo.setMeid(deviceInfo.meid3)
			}

			// Fallback chain: the telephony or kit id first, then androidId, then the md5 of
			// serialNumber. Each step applies only if the one before left deviceId empty.
			if (TextUtils.isEmpty(localDeviceInfo.deviceId)) {
				localDeviceInfo.setDeviceId(appManager.kit.deviceInfo.androidId)
			}

			if (TextUtils.isEmpty(localDeviceInfo.deviceId)) {
				localDeviceInfo.setDeviceId(appManager.kit.crypto.md5(localDeviceInfo.serialNumber))
			}
		}

		return localDeviceInfo
	}

	fun hasPhoneStatePermission(): Boolean {
		return appManager.kit.deviceInfo.hasPermissions(Manifest.permission.READ_PHONE_STATE)
	}

	/**
	 * Last known location, shared and mutated in place. If neither provider has a fix, the
	 * previous values are kept and returned.
	 */
	@JvmField
	val locationInfo_ = LocationInfo()

	/**
	 * Reads the GPS provider's last fix and falls back to the network provider only when GPS has
	 * none. It makes no new fix request, and errors from the location service are logged, not
	 * thrown.
	 */
	fun getLocation(): LocationInfo {
		if (appManager.hasPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
			)
		) {
			try {
				val obj = appManager.getSystemService(Context.LOCATION_SERVICE)
				if (obj is LocationManager) {
					var location = obj.getLastKnownLocation(LocationManager.GPS_PROVIDER)
					if (location != null) {
						locationInfo_.setProvider(LocationManager.GPS_PROVIDER)
						locationInfo_.setLatitude(location.latitude)
						locationInfo_.setLongitude(location.longitude)
						locationInfo_.setAccuracy(location.accuracy)
					}

					if (location == null) {
						location = obj.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
						if (location != null) {
							locationInfo_.setProvider(LocationManager.NETWORK_PROVIDER)
							locationInfo_.setLatitude(location.latitude)
							locationInfo_.setLongitude(location.longitude)
							locationInfo_.setAccuracy(location.accuracy)
						}
					}
				}
			}
			catch (ex: Throwable) {
				appManager.logError(ex)
			}
		}

		return locationInfo_
	}

	/**
	 * Maps a scan record's concrete type to its upload endpoint. Any other type yields an empty
	 * path.
	 */
	fun getScanUploadPath(item: BaseScanRecord<*>): String {
		return when (item) {
			is ArriveScan -> getArrivePath()
			is DispatchScan -> getDispatchPath()
			is CombineScan -> this.getArriveDispatchPath()
			is SignRecord -> getSignPath()
			is ProblemScan -> getProblemPath()
			else -> ""
		}
	}

	fun getArrivePath(): String {
		return "v1/GpScanUploadService/Arrive"
	}

	fun getDispatchPath(): String {
		return "v1/GpScanUploadService/Dispatch"
	}

	fun getArriveDispatchPath(): String {
		return "v1/GpScanUploadService/ArriveDispatch"
	}

	fun getSignPath(): String {
		return "v1/GpScanUploadService/Sign"
	}

	fun getProblemPath(): String {
		return "v1/GpScanUploadService/Problem"
	}

	/**
	 * Sends SMS records in requestList with the client time, on a 60-second client.
	 */
	fun smsSendRequest(list: List<SmsRecord>): ApiResponse<SendResponse> {
		return object : ApiResponse<SendResponse>() {
			override fun buildRequest(): Request {
				httpClient = getClientWithTimeout(60)
				url = apiBaseUrl + "v1/GPSmsSendService/Send"
				addParam("requestList", list)
				addParam("clientTime", DateTime.now())
				return super.buildRequest()
			}
		}
	}

	fun packageVolumeAvailableRequest(): ApiResponse<CountResponse> {
		return object : ApiResponse<CountResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/PackageVolumeService/GetAvailable"
				return super.buildRequest()
			}
		}
	}

	fun employeeQueryRequest(): ApiResponse<List<Progress>> {
		return object : ApiResponse<List<Progress>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPOperationalDataService/QueryEmployee"
				return super.buildRequest()
			}
		}
	}

	/**
	 * Default client with 30-second connect, read and write timeouts. It is built in init and is
	 * not placed in clientCache.
	 */
	@JvmField
	val httpClient: OkHttpClient

	init {
		val builder = OkHttpClient.Builder()
		val timeout = 30L
		val timeUnit = TimeUnit.SECONDS

		httpClient = builder.connectTimeout(timeout, timeUnit)
			.readTimeout(timeout, timeUnit)
			.writeTimeout(timeout, timeUnit)
			.build()
	}

	/**
	 * Seconds.
	 */
	@JvmField
	val defaultTimeout = 30L

	/**
	 * Clients keyed by timeout in seconds; each distinct value builds one client, and it is kept
	 * for the life of this object.
	 */
	@JvmField
	val clientCache = HashMap<Long, OkHttpClient>()

	fun getHttpClient(): OkHttpClient {
		return httpClient
	}

	/**
	 * Returns the cached client for timeout, building it on first use. For example, the first call
	 * with 60 builds a client and stores it under 60, and later uploads reuse it. A call with 30
	 * builds a new client separate from httpClient.
	 */
	fun getClientWithTimeout(timeout: Long): OkHttpClient {
		var client = clientCache[timeout]

		if (client == null) {
			val builder = OkHttpClient.Builder()
			val timeUnit = TimeUnit.SECONDS

			client = builder.connectTimeout(timeout, timeUnit)
				.readTimeout(timeout, timeUnit)
				.writeTimeout(timeout, timeUnit)
				.build()
			clientCache[timeout] = client
		}

		return client
	}

	fun greenKeyWordRequest(): ApiResponse<List<KeywordEntity>> {
		return object : ApiResponse<List<KeywordEntity>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GreenKeyWordService/GetAll"
				return super.buildRequest()
			}
		}
	}

	/**
	 * Header names sent by addCommonHeaders. The five auth headers are sent only while a udcc
	 * phone is stored.
	 */
	@JvmField
	val authSiteHeader = "X-Auth-Site"

	@JvmField
	val authUserHeader = "X-Auth-User"

	@JvmField
	val authTokenHeader = "X-Auth-Token"

	@JvmField
	val udccPhoneHeader = "X-Auth-Udcc-Phone"

	@JvmField
	val clientVersionHeader = "X-ClientVersion"

	@JvmField
	val clientTimeHeader = "X-ClientTime"

	@JvmField
	val serializationHeader = "X-SerializationType"

	@JvmField
	val sequenceHeader = "X-Sequence"

	@JvmField
	val authTypeHeader = "X-Auth-Type"

	@JvmField
	val authUserIdHeader = "X-Auth-UserId"

	@JvmField
	val systemTypeHeader = "X-SystemType"

	@JvmField
	val systemVersionHeader = "X-SystemVersion"

	@JvmField
	val appVersionHeader = "X-AppVersion"

	@JvmField
	val packageNameHeader = "X-PackageName"

	/**
	 * Form field names, not headers; addLocationFields puts the JSON of device info and location
	 * under them.
	 */
	@JvmField
	val deviceInfoKey = "xDeviceInfo"

	@JvmField
	val locationKey = "xLocation"

	/**
	 * Response header that handleResponse reads to update the stored server time.
	 */
	@JvmField
	val serverTimeHeader = "X-ServerTime"

	/**
	 * Milliseconds: 600000 is 10 minutes before the server time, and 86400000 below is 1 day after
	 * it.
	 */
	@JvmField
	val serverTimeTolerance = 600000

	@JvmField
	val serverTimeMaxAge = 86400000

	/**
	 * Runs on a response. While a udcc phone is stored it marks the token as failing on 401 or 403
	 * and clears that mark on any other code. It also copies the server-time header into the
	 * account and into http.observer. Exceptions are logged so that response handling never
	 * throws.
	 */
	fun handleResponse(http: ApiResponse<*>, response: Response?) {
		try {
			val userInfo = appManager.pageRepository.cachedAccount
			if (response != null && !userInfo.localUdccPhone.isNullOrEmpty()) {
				userInfo.setLocalTokenError(response.code == 401 || response.code == 403)
			}

			var serverTime = response?.header(serverTimeHeader)
			if (serverTime == null && response != null) {
				serverTime = response.header(serverTimeHeader.lowercase())
			}

			if (serverTime != null) {
				userInfo.setLocalServerTime(parseObject(serverTime, DateTime::class.java))
				http.observer = userInfo.localServerTime
			}
			// The account is saved even when no server time arrived, so the token-error flag is
			// kept.
			appManager.pageRepository.setAccount(userInfo)
		}
		catch (ex: Exception) {
			appManager.logError(ex)
		}
	}

	// 本机时间须在最近一次服务器时间之前 10 分钟到之后 1 天以内
	fun isServerTimeValid(): Boolean {
		// With no stored server time serverTime is 0. The check then needs now to lie within one
		// day of the epoch, so it fails on any real clock.
		val userInfo = appManager.pageRepository.cachedAccount
		val serverTime = if (userInfo.localServerTime == null) 0L else userInfo.localServerTime!!.millis
		val now = DateTime.now().millis
		return now >= serverTime - serverTimeTolerance && now <= serverTime + serverTimeMaxAge
	}

	/**
	 * Auth headers are added only while localUdccPhone is non-empty, for example after
	 * accountLogin stored it. The device, version and per-request sequence headers are always
	 * added.
	 */
	fun addCommonHeaders(builder: Request.Builder) {
		val localRepo = appManager.pageRepository.cachedAccount
		if (!localRepo.localUdccPhone.isNullOrEmpty()) {
			builder.addHeader(authUserHeader, localRepo.userCode.toNonNullString())
				.addHeader(authUserIdHeader, localRepo.userId.toNonNullString())
				.addHeader(authSiteHeader, localRepo.siteCode.toNonNullString())
				.addHeader(authTokenHeader, localRepo.localUdccToken.toNonNullString())
				.addHeader(udccPhoneHeader, localRepo.localUdccPhone.toNonNullString())
		}

		builder.addHeader(clientVersionHeader, appManager.versionCode.toString())
			.addHeader(clientTimeHeader, DateTime.now().toJsonString().toNonNullString())
			.addHeader(serializationHeader, "json")
			.addHeader(sequenceHeader, generateSignedRequestId())
			.addHeader(systemTypeHeader, "android")
			.addHeader(packageNameHeader, appManager.packageName)
			.addHeader(systemVersionHeader, Build.VERSION.SDK_INT.toString())
			.addHeader(appVersionHeader, appManager.versionCode.toString())
			.addHeader(authTypeHeader, "0")
	}

	fun addLocationFields(builder: FormBody.Builder) {
		// Calls getDeviceInfo and getLocation, so building a form may fill the device cache and
		// read the last location.
		builder.add(deviceInfoKey, getDeviceInfo().toJsonString().toNonNullString())
		builder.add(locationKey, getLocation().toJsonString().toNonNullString())
	}

	/**
	 * Adds the headers to the request and the device and location fields to the form body; the two
	 * builders are filled independently.
	 */
	fun addHeaders(requestBuilder: Request.Builder, formBodyBuilder: FormBody.Builder) {
		addCommonHeaders(requestBuilder)
		addLocationFields(formBodyBuilder)
	}

	fun problemTypeRequest(): ApiResponse<ProblemListResponse> {
		return object : ApiResponse<ProblemListResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPProblem/GetType"
				return super.buildRequest()
			}
		}
	}

	fun smsDailyStatisticsRequest(): ApiResponse<SmsStatistics> {
		return object : ApiResponse<SmsStatistics>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsRecordService/DailyStatistics"
				return super.buildRequest()
			}
		}
	}

	fun smsVolumeQueryRequest(filter: RecordQuery): ApiResponse<TradeData> {
		return object : ApiResponse<TradeData>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsVolumeTradeService/Query"
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	fun smsRecordQueryRequest(filter: RecordQuery): ApiResponse<SmsRecordList> {
		return object : ApiResponse<SmsRecordList>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsRecordService/Query"
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	fun smsVolumeAvailableRequest(): ApiResponse<VolumeInfo> {
		return object : ApiResponse<VolumeInfo>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsVolumeService/GetAvailable"
				return super.buildRequest()
			}
		}
	}

	fun subscriptionInfoRequest(): ApiResponse<List<SubscriptionInfo>> {
		return object : ApiResponse<List<SubscriptionInfo>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSubscriptionInfoService/Query"
				// The filter takes the cached account's site code at build time, not when the
				// object was created.
				val filter = SubscriptionQuery().apply {
					siteCode = appManager.pageRepository.cachedAccount.siteCode
					types = listOf(1, 2)
				}
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	fun smsTemplateQueryRequest(): ApiResponse<List<SmsTemplate>> {
		return object : ApiResponse<List<SmsTemplate>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsTemplateService/Query"
				return super.buildRequest()
			}
		}
	}

	fun smsTemplateUpdateRequest(dto: SmsTemplate): ApiResponse<SmsTemplate> {
		return object : ApiResponse<SmsTemplate>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPSmsTemplateService/Update"
				addParam("dto", dto)
				return super.buildRequest()
			}
		}
	}

	/**
	 * Article addresses are also passed through serverUrl, so the prirobex.server setting
	 * redirects them as well.
	 */
	@JvmField
	val primaryArticleUrl = "https://www.courier.example/discoverweb/article/getdraftarticle/613b2381305b3a0001064142"

	@JvmField
	val secondaryArticleUrl = "https://www.courier.example/discoverweb/article/getdraftarticle/613b0c2c34ba620001026937"

	fun getPrimaryArticleUrl(): String {
		return serverUrl(primaryArticleUrl)
	}

	fun getSecondaryArticleUrl(): String {
		return serverUrl(secondaryArticleUrl)
	}

	/**
	 * A random UUID is 36 characters long, so scramble replaces the character at index 35 with a
	 * digit derived from the first 35.
	 */
	fun generateSignedRequestId(): String {
		return signSafely(UUID.randomUUID().toString())
	}

	/**
	 * The unsigned value is passed to callSafelyOr as its second argument next to the scramble
	 * block; versionCode is the factor.
	 */
	fun signSafely(value: String): String {
		return appManager.kit.callSafelyOr(
			{ scramble(value, appManager.versionCode) },
			value
		)
	}

	fun packageVolumeTradeTypeRequest(): ApiResponse<TagList> {
		return object : ApiResponse<TagList>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/PackageVolumeTradeService/GetPackageVolumeTradeType"
				return super.buildRequest()
			}
		}
	}

	// 将最后一个字符替换为校验字符
	fun scramble(value: String, factor: Int): String {
		// Only the last character changes. The length and every other character are kept.
		val chars = value.toCharArray()
		chars[value.length - 1] = checksumChar(chars, factor)
		return String(chars)
	}

	/**
	 * Sums each character code except the last, each multiplied by a salt taken from its index,
	 * the factor and the code itself. The last digit of sum % factor is used. For example, a
	 * 36-char input adds up 35 terms with indices 0 to 34.
	 */
	fun checksumChar(chars: CharArray, factor: Int): Char {
		// The last character is left out of the sum because it is the one being replaced. An input
		// of one character sums nothing and gives 0 % factor % 10.
		val limit = chars.size - 1
		var sum = 0
		if (limit > 0) {
			var index = 0
			do {
				val salt = 2 xor ((index - 1) % factor % chars[index].code)
				sum += chars[index].code * salt
				index++
			} while (index < limit)
		}

		// Takes the first character of the remainder's decimal form, so a result from 0 to 9
		// becomes the digits '0' to '9'.
		return (sum % factor % 10).toString()[0]
	}

	fun packageVolumeTransferRequest(request: TransferRequest): ApiResponse<TransferResult> {
		return object : ApiResponse<TransferResult>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/PackageVolumeTradeService/Transfer"
				addParam("request", request)
				return super.buildRequest()
			}
		}
	}

	fun planOrderQueryRequest(filter: OrderQuery): ApiResponse<GroupResponse> {
		return object : ApiResponse<GroupResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPOrderService/QueryPlanOrder"
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	fun packageVolumeTradeQueryRequest(filter: FilterCriteria): ApiResponse<SectionResponse> {
		return object : ApiResponse<SectionResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/PackageVolumeTradeService/Query"
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	/**
	 * Renames the logged-in employee. The employee code comes from the cached account, or an empty
	 * string when there is none.
	 */
	fun employeeEditRequest(employeeName: String): ApiResponse<UserNameResponse> {
		return object : ApiResponse<UserNameResponse>() {
			override fun buildRequest(): Request {
				val localRepo = appManager.pageRepository.cachedAccount
				val request = EmployeeNameRequest().apply {
					setEmployeeCode(localRepo.userCode ?: "")
					setEmployeeName(employeeName)
				}
				url = apiBaseUrl + "v1/DolphinEmployeeService/Edit"
				addParam("request", request)
				return super.buildRequest()
			}
		}
	}

	fun packageVolumeTypeRequest(request: List<Int>): ApiResponse<CenterDetailResponse> {
		return object : ApiResponse<CenterDetailResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/PackageVolumeService/GetTransferable"
				addParam("financefactor", request)
				return super.buildRequest()
			}
		}
	}

	/**
	 * A null siteCode is sent as is; the query always asks for enabled sites only.
	 */
	fun financeSiteRequest(siteCode: String? = null): ApiResponse<AccountListResponse> {
		return object : ApiResponse<AccountListResponse>() {
			override fun buildRequest(): Request {
				val request = FinanceSiteRequest()
				request.setSiteCode(siteCode)
				request.setEnabled(true)
				url = apiBaseUrl + "v1/DolphinSiteService/QueryFinanceSite"
				addParam("so", request)
				return super.buildRequest()
			}
		}
	}

	fun dolphinSiteRequest(filter: DolphinSiteRequest): ApiResponse<List<CenterName>> {
		return object : ApiResponse<List<CenterName>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/DolphinSiteService/GetDolphinSite"
				addParam("queryso", filter)
				return super.buildRequest()
			}
		}
	}

	fun dolphinEmployeeQueryRequest(siteCode: String): ApiResponse<List<OperatorInfo>> {
		return object : ApiResponse<List<OperatorInfo>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/DolphinEmployeeService/QueryDolphinEmployee"
				addParam("siteCode", siteCode)
				return super.buildRequest()
			}
		}
	}

	fun orderStatusRequest(): ApiResponse<TagList> {
		return object : ApiResponse<TagList>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPOrderService/GetOrderStatus"
				return super.buildRequest()
			}
		}
	}

	/**
	 * Site and employee codes come from the cached account when the request is built, with empty
	 * strings when either is missing.
	 */
	fun changeMobilePasswordRequest(
		oldPassword: String,
		newPassword: String
	): ApiResponse<BaseResponse> {
		return object : ApiResponse<BaseResponse>() {
			override fun buildRequest(): Request {
				val localRepo = appManager.pageRepository.cachedAccount
				val request = ChangePasswordRequest().apply {
					setOwnerSiteCode(localRepo.siteCode ?: "")
					setEmployeeCode(localRepo.userCode ?: "")
					setOldPassword(oldPassword)
					setNewPassword(newPassword)
				}
				url = apiBaseUrl + "v1/UserValidationService/ChangeMobilePassword"
				addParam("request", request)
				return super.buildRequest()
			}
		}
	}

	/**
	 * Finds the binding for the scan's employee whose corpType matches the record, validates it
	 * and returns it selected. If no binding is found or validation fails, data stays a new empty
	 * CourierAccount.
	 */
	fun scanDataRequest(scanData: BaseScanRecord<*>): ApiResponse<CourierAccount> {
		return object : ApiResponse<CourierAccount>() {
			override fun execute(): ApiResponse<CourierAccount> {
				data = CourierAccount()
				val sList = employeeBindingBySubscriptionRequest(scanData.scanEmployeeCode ?: "").execute().data

				var dto: CourierAccount? = null
				if (sList != null && sList.data != null) {
					dto = sList.data!!.firstOrNull { it?.corpType == scanData.getCorpType() }
				}

				if (dto != null) {
					val raw = dto.employeePassword
					// A masked password is sent as null for validation; any other stored value is
					// sent unchanged.
					dto.employeePassword = if (raw == "******") null else raw

					val validate = employeeBindingValidateRequest(listOf(dto)).execute()

					var vList: Collection<*>? = null
					if (validate.data != null) {
						vList = validate.data!!.successList
					}

					// A non-empty successList counts as validated; only then is the original
					// password restored and the binding returned.
					if (!vList.isNullOrEmpty()) {
						dto.isSelected = true
						dto.employeePassword = raw
						data = dto
					}
				}

				return this
			}
		}
	}

	fun employeeBindingBySubscriptionRequest(employeeCode: String): ApiResponse<DataResponse> {
		return object : ApiResponse<DataResponse>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/DolphinEmployeeBindingService/QueryBySubscription"
				addParam("employeeCode", employeeCode)
				return super.buildRequest()
			}
		}
	}

	fun employeeBindingEditRequest(dto: CourierAccount): ApiResponse<CourierAccount> {
		return object : ApiResponse<CourierAccount>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/DolphinEmployeeBindingService/Edit"
				addParam("request", dto)
				return super.buildRequest()
			}
		}
	}

	fun employeeBindingValidateRequest(list: List<CourierAccount>): ApiResponse<ValidateResult> {
		return object : ApiResponse<ValidateResult>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/DolphinEmployeeBindingService/Validate"
				addParam("requestList", list)
				return super.buildRequest()
			}
		}
	}

	fun dispatchCountRequest(
		startTime: DateTime?,
		endTime: DateTime?,
		scanTypes: List<Int>?
	): ApiResponse<ToDispatchCount> {
		return object : ApiResponse<ToDispatchCount>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPToDispatchListService/GetToDispatchCount"
				// run returns this, so the built query is passed on just as apply would pass it in
				// dispatchBatchListRequest.
				val requestBody = DispatchQuery().run {
					setFromTime(startTime)
					setToTime(endTime)
					setDispatchQueryTypes(scanTypes)
					this
				}
				addParam("so", requestBody)
				return super.buildRequest()
			}
		}
	}

	/**
	 * Sent as domcode in the login and logout bodies and included in the signed token.
	 */
	@JvmField
	val domCode = "YOUR_DOM_CODE"

	@JvmField
	val accessKey = "YOUR_ACCESS_KEY"

	/**
	 * Base64 X.509 RSA public keys; rsaEncrypt uses testPublicKey when appManager.isInitialized is
	 * true and publicKey otherwise, matching the choice apiBaseUrl makes.
	 */
	@JvmField
	val testPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaKblDn2/5htEDBaThqQL0Lv+pM1oZvRewTCpz+WsdGGMkFQA4C8g9npC/dzCJRJvjiq3mDO+QO+PQ4UktVlinggmnI25XVi8yNCWfQYwKYZJcYc7zYTnQ4RN84EIYp+iEUwW/cagsnZAbaY2OJL6HIJGq5eokgNMJP4coluUesQIDAQAB"

	@JvmField
	val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNDbX59juFGAuQ41Y6gQ6IniAFVu2nPGlnLWtPeJS3j1cJPk6+QMeHIgkeZWkRTetkX0qBkrnR2JVZwUeMly6BJyfogpT+S9jTrJcQQyZ6JgMyGqgw00MI8fJnzUqelJMKoV0flHjyHPSmjTrGQ/qi252t++sny1SLAxqFSnGTOwIDAQAB"

	/**
	 * Encrypts the UTF-8 bytes in one RSA PKCS#1 block and returns the result in Base64 without
	 * line breaks. Content too long for one block makes doFinal throw inside callSafely.
	 */
	fun rsaEncrypt(content: String): String {
		return appManager.kit.callSafely {
			val pubKey = if (appManager.isInitialized) testPublicKey else publicKey
			val keyBytes = Base64.decode(
				pubKey.toByteArray(Charsets.UTF_8),
				Base64.NO_WRAP
			)
			val keySpec = X509EncodedKeySpec(keyBytes)
			val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)
			val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
			cipher.init(Cipher.ENCRYPT_MODE, key)
			val encoded = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
			Base64.encodeToString(encoded, Base64.NO_WRAP)
		}
	}

	fun userInfoRequest(): ApiResponse<UserInfo> {
		return object : ApiResponse<UserInfo>() {
			override fun buildRequest(): Request {
				// Expired data is cleared before each user-info request is built.
				appManager.createDataManager().clearExpired()
				url = apiBaseUrl + "v1/HsUserInfoService/GetUserInfo"
				// The client time is sent in UTC with version marker 3 and the app version code as
				// a string.
				val clientTime = DateTime.now().withZone(DateTimeZone.UTC)
				addParam("clientTime", clientTime)
				addParam("ver", 3)
				addParam("pClientVersion", appManager.versionCode.toString())
				return super.buildRequest()
			}
		}
	}

	fun billInfoRequest(filter: WaybillInfoQuery): ApiResponse<WaybillDetail> {
		return object : ApiResponse<WaybillDetail>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPBillDataService/GetBillInfo"
				addParam("so", filter)
				return super.buildRequest()
			}
		}
	}

	fun scanDataQueryRequest(
		startTime: DateTime,
		endTime: DateTime,
		scanUuids: List<String>?,
		statuses: List<Int>?
	): ApiResponse<List<Record>> {
		return object : ApiResponse<List<Record>>() {

			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPScanDataQueryService/Query"

				val request = QueryParams()
				request.setFromTime(startTime)
				request.setToTime(endTime)
				request.setScanTypes(scanUuids)
				request.setGpProcesses(statuses)

				val localRepo = appManager.pageRepository.cachedAccount
				request.setSiteCode(localRepo.siteCode.toNonNullString())
				request.setEmployeeCodes(listOf(localRepo.userCode.toNonNullString()))

				addParam("so", request)

				return super.buildRequest()
			}

		}
	}

	/**
	 * Combines the bill's tracking record, the waybill details and locally stored images into one
	 * BillTrackDetail. The status and message come from the tracking call alone; a failed waybill
	 * call only leaves that part null.
	 */
	fun billDetailRequest(
		billCode: String,
		corpType: CourierCompany?
	): ApiResponse<BillTrackDetail> {
		return object : ApiResponse<BillTrackDetail>() {

			override fun execute(): ApiResponse<BillTrackDetail> {
				val detail = BillTrackDetail()

				val trackResult = ralveRenRequest(billCode, corpType).execute()
				detail.setRalveRen(trackResult.data)
				statusCode = trackResult.statusCode
				message = trackResult.message

				val waybillRequest = WaybillInfoQuery()
				waybillRequest.billCode = billCode
				waybillRequest.corpType = corpType?.id
				waybillRequest.isIncludeProducts = true
				waybillRequest.isIncludeStatus = true
				val waybillResult = billInfoRequest(waybillRequest).execute()
				detail.setWaybill(waybillResult.data)

				val imageInfo = ImageInfo()
				// Cutoff for local images: the startOfDay of the moment seven days ago, so only
				// images created after it are attached.
				val time = DateTime.now().minusDays(7).run { startOfDay() }

				detail.getRalveRen()?.items?.forEach {
					// Track items whose text contains the problem-item marker are skipped and keep
					// their images as returned.
					if (!(it.text ?: "").contains("问题件")) {
						// Looks up one stored image per track number, using the same key column as
						// buildImageListRequest.
						val localCapture = appManager.database.queryValue(imageInfo, "column_type = ?", imageInfo.buildKey(it.trackNo))
						appManager.logDebug("local image", localCapture.toJsonString())
						if (localCapture != null
							&& localCapture.createTime != null
							&& localCapture.createTime!!.isAfter(time)
						) {
							it.setImages(listOf(localCapture))
						}
					}
				}

				data = detail

				return this
			}

		}
	}

	/**
	 * Logs in with a password, then fetches and stores the full user profile. The outcome reflects
	 * the profile call when login succeeds, and otherwise the login message.
	 */
	fun accountLogin(account: String, password: String): ApiResponse<UserInfo> {
		return object : ApiResponse<UserInfo>() {

			override fun execute(): ApiResponse<UserInfo> {
				val loginResult = passwordLoginRequest(account, password).execute()
				if (loginResult.isSuccessful && loginResult.data != null) {
					if (loginResult.data!!.isSuccess && loginResult.data!!.data != null
						&& !loginResult.data!!.data!!.token.isNullOrEmpty()
					) {
						// The token and phone are written to the cached account before
						// userInfoRequest runs. addCommonHeaders reads them from there, and they
						// decide whether it sends the auth headers.
						val gpRepo = appManager.pageRepository.cachedAccount
						gpRepo.localUdccToken = loginResult.data!!.data!!.token
						gpRepo.localUdccPhone = loginResult.data!!.data!!.phone
						val gpUserInfoResult = userInfoRequest().execute()
						val userInfo = gpUserInfoResult.data
						if (userInfo != null) {
							// An account that passes isMobileNumber is recorded as login mode 1,
							// and any other account as mode 0.
							userInfo.localLoginMode = if (isMobileNumber(account)) 1 else 0
							userInfo.localUdccToken = loginResult.data!!.data!!.token
							userInfo.localUdccPhone = loginResult.data!!.data!!.phone
							userInfo.setLocalPassword(password)
							userInfo.setLocalTokenError(false)
							userInfo.setLocalLogout(false)
							// Carries over the server time recorded on the cached account, for
							// example one that handleResponse stored from a login reply.
							userInfo.setLocalServerTime(gpRepo.localServerTime)

							appManager.pageRepository.setAccount(userInfo)
						}

						// These are copied even when userInfo is null, so a failed profile fetch
						// after a good login still reports that failure.
						statusCode = gpUserInfoResult.statusCode
						errorMessage = gpUserInfoResult.message
						data = gpUserInfoResult.data
						return this
					}

					errorMessage = loginResult.data!!.message
					return this
				}

				errorMessage = loginResult.message
				return this
			}

		}
	}

	/**
	 * Builds a JSON body by hand instead of using addParam. url is set first, and the builder
	 * chain here never calls url itself. password must be non-null because of the !! below.
	 */
	fun passwordLoginRequest(account: String?, password: String?): ApiResponse<LoginEnvelope<LoginData>> {
		return object : ApiResponse<LoginEnvelope<LoginData>>() {

			override fun buildRequest(): Request {
				url = apiBaseUrl + "udcc-api/ucapi/Login_Sig/Login"

				val params = LinkedHashMap<String, Any?>()
				params["domcode"] = domCode
				params["timestamp"] = System.currentTimeMillis()
				params["accesskey"] = accessKey
				params["loginmode"] = 0
				params["teloraccount"] = account
				// Only the password is encrypted on its own; device info and location go into the
				// body as plain objects.
				params["pwd"] = rsaEncrypt(password!!)
				params["safedeviceinfo"] = getDeviceInfo()
				params["location"] = getLocation()
				// Signs four fields: for example domcode, loginmode 0, teloraccount and timestamp
				// are concatenated in key order and RSA-encrypted into token.
				params["token"] = buildSignedParams(
					params.filter {
						arrayOf(
							"domcode",
							"loginmode",
							"teloraccount",
							"timestamp"
						).contains(it.key)
					}
				)

				val body = RequestBody.create(
					jsonMediaType,
					appManager.kit.jsonKit.toJson(params)
				)

				return newRequestBuilder()
					.post(body)
					.build()
			}

		}
	}

	fun logOutRequest(): ApiResponse<LoginEnvelope<LoginData>> {
		return object : ApiResponse<LoginEnvelope<LoginData>>() {

			/**
			 * Signs domcode, tel, accesstoken and timestamp in the same way that login signs its
			 * fields, using the phone and token stored at login.
			 */
			override fun buildRequest(): Request {
				url = apiBaseUrl + "udcc-api/ucapi/Login_Sig/LogOut"

				val params = LinkedHashMap<String, Any?>()
				params["domcode"] = domCode
				params["timestamp"] = System.currentTimeMillis()
				params["tel"] = appManager.pageRepository.cachedAccount.localUdccPhone
				params["accesstoken"] = appManager.pageRepository.cachedAccount.localUdccToken
				params["safedeviceinfo"] = getDeviceInfo()
				params["location"] = getLocation()
				params["token"] = buildSignedParams(
					params.filter { arrayOf("domcode", "tel", "accesstoken", "timestamp").contains(it.key) }
				)

				val requestBody = RequestBody.create(jsonMediaType,
					appManager.kit.jsonKit.toJson(params))

				return newRequestBuilder()
					.post(requestBody)
					.build()
			}

		}
	}

	/**
	 * Computed on each read: the test base when appManager.isInitialized is true and production
	 * otherwise, then passed through serverUrl.
	 */
	val apiBaseUrl: String
		get() = serverUrl(if (appManager.isInitialized) "https://api-test.courier.example/gpapi/" else "https://api.courier.example/gpapi/")

	companion object {
		/** The URL with its scheme and host replaced by the `prirobex.server` setting, when that is set. */
		@JvmStatic
		fun serverUrl(url: String): String {
			val server = System.getProperty("prirobex.server")
			if (server.isNullOrEmpty()) return url
			val host = Regex("^[a-z]+://[^/]*").find(url) ?: return url
			return server.trimEnd('/') + url.substring(host.range.last + 1)
		}
	}

	@JvmField
	val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

	// 按键名排序拼接后加密
	fun buildSignedParams(params: Map<String, Any?>): String {
		// Each key is followed directly by its value with no separator; a null value is appended
		// as the text null.
		val sb = StringBuilder()

		// Sorting makes the signed string independent of the map's insertion order; for the login
		// fields the order is domcode, loginmode, teloraccount, timestamp.
		for (key in params.keys.sorted()) {
			sb.append(key).append(params[key])
		}

		val content = sb.toString()
		return rsaEncrypt(content)
	}

	/**
	 * Sends the single request as a one-element imgList; buildImageListRequest reads only the
	 * first entry of the reply.
	 */
	fun generateOssUrlRequest(request: ImageUploadRequest): ApiResponse<List<ImageUploadResult>> {
		return object : ApiResponse<List<ImageUploadResult>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPImageUploadService/GenerateOssUrl"
				addParam("imgList", Collections.singleton(request))
				return super.buildRequest()
			}
		}
	}

	/**
	 * 生成备用 OSS 上传地址
	 */
	fun generateBackupOssUrlRequest(request: ImageUploadRequest): ApiResponse<List<ImageUploadResult>> {
		// Same request shape as generateOssUrlRequest, sent to the backup endpoint used for
		// dispatch, combined and sign records.
		return object : ApiResponse<List<ImageUploadResult>>() {
			override fun buildRequest(): Request {
				url = apiBaseUrl + "v1/GPImageUploadService/GenerateImageBackupOssUrl"
				addParam("imgList", Collections.singleton(request))
				return super.buildRequest()
			}
		}
	}

}
