/*
 * Shared top-level helpers for the app: input validation with regexes, Joda DateTime day and month
 * bounds and formatting, span building for TextView text, view and dialog setup, and thin wrappers
 * that forward to the kit held by the AppManager singleton for JSON, encoding, resources, images
 * and settings. The only file-level state is the permission array, the code regex and two
 * DecimalFormat instances, all built once when the file loads. Calls that can throw are wrapped in
 * runSafely, which hands them to the kit's callSafely. The final block offers several functions in
 * the other call form (extension versus plain argument), and the file-level JvmName sets the Java
 * class name to AppExtKt.
 */
@file:JvmName("AppExtKt")

package app.ext

import android.Manifest
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.adapter.BaseRecyclerAdapter
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import courier.ParcelStatus
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import org.joda.time.DateTime

/**
 * 存储相关权限
 */
private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * ABC123正则
 */
private val codePattern = Regex("^[A-Z0-9\\-]+$")
/**
 * Always prints two decimals and at least one integer digit, with thousands grouping, so 1234.5
 * becomes "1,234.50" and 0.5 becomes "0.50".
 */
private val priceFormat = DecimalFormat("#,##0.00")
/**
 * Grouping only, no fraction digits, so 1234567 becomes "1,234,567".
 */
private val addCommaFormat = DecimalFormat("#,###")

/**
 * 安全执行
 */
internal fun <T> runSafely(task: () -> T): T? {
    // Every wrapped call in this file goes through the kit's callSafely, so what happens when the
    // task throws is decided there.
    return AppManager.instance.kit.callSafely { task() }
}

/**
 * 解析列表
 */
internal fun <T> parseList(json: String?, cls: Class<T>): List<T>? {
    // A null or empty string returns null without calling the JSON kit; otherwise getListType
    // supplies the element class so the parser sees List<T> rather than an erased List.
    return if (json.isNullOrEmpty()) null else
        AppManager.instance.kit.jsonKit.fromJson(json, getListType(cls))
}

/**
 * 转化成状态对象
 */
internal fun String?.toOrderStatus(): ParcelStatus? {
    // Matches on each status's code string, not the enum constant name (parseDeliveryStatus uses
    // the name); null or any unlisted code yields null.
    return when (this) {
        ParcelStatus.ARRIVE.code -> ParcelStatus.ARRIVE
        ParcelStatus.DISPATCH.code -> ParcelStatus.DISPATCH
        ParcelStatus.SIGN.code -> ParcelStatus.SIGN
        ParcelStatus.PROBLEM.code -> ParcelStatus.PROBLEM
        else -> null
    }
}

/**
 * 获取图标
 */
internal fun getIconDrawable(iconRes: Int): Drawable? {
    return runSafely {
        val manager = AppManager.instance
        manager.kit.drawableKit.getDrawable(manager, iconRes)
    }
}

/**
 * 存储相关权限
 */
internal fun getStoragePermissions(): Array<String> {
    return storagePermissions
}

/**
 * 高亮关键字
 */
internal fun CharSequence.highlightKeyword(@ColorInt color: Int, keyword: String): CharSequence {
    // Working on a copy leaves the receiver untouched and lets spans be added even when the
    // receiver is a plain String.
    val spannable = SpannableStringBuilder(this)

    // The keyword is quoted before compiling, so characters such as '.', '+' or '(' match as
    // literal text.
    val pattern = Pattern.compile(Pattern.quote(keyword))
    // The matcher reads the builder itself; adding spans never changes its characters, so match
    // offsets stay valid throughout the loop.
    val matcher = pattern.matcher(spannable)
    while (matcher.find()) {
        spannable.setSpan(
            ForegroundColorSpan(color),
            matcher.start(),
            matcher.end(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return spannable
}

/**
 * 是否在前台
 */
internal fun LifecycleOwner?.isStarted(): Boolean {
    // A null owner, or a lifecycle in INITIALIZED, CREATED or DESTROYED, gives false; STARTED and
    // RESUMED give true.
    return this?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
}

/**
 * 配置项是否开启
 */
internal fun isSettingOn(setting: String?): Boolean {
    return AppManager.instance.kit.fileStore.isOn(setting)
}

/**
 * ABC123正则
 */
internal fun String.isCodeValid(): Boolean {
    return codePattern.matches(this)
}

/**
 * 是否为手机号码
 */
internal fun isMobileNumber(mobile: String?): Boolean {
    // Requires exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more digits.
    return if (mobile.isNullOrEmpty()) false else
        Regex("^1[3456789]\\d{9}$").matches(mobile)
}

/**
 * 是否为空或者已结束
 */
internal fun CourierCompany?.isNullOrFinished(): Boolean {
    return this?.isEnabled ?: true
}

/**
 * 是否为手机号码或者座机
 */
internal fun isPhoneOrLandline(phone: String?): Boolean {
    return if (phone.isNullOrEmpty()) false else {
        // Four alternatives, each matched against the whole string: an 11-digit mobile, 400 plus 7
        // or 8 digits, a local number with an optional area code and dash, or the same with the
        // dash left out; either local form may carry a 1 to 4 digit extension after a dash.
        val regex =
            "(1[3456789]\\d{9})|(400\\d{7,8})|((0\\d{2,3}-)?[1-9]\\d{6,7}(-\\d{1,4})?)|((0\\d{2,3})?[1-9]\\d{6,7}(-\\d{1,4})?)"
        Regex(regex).matches(phone)
    }
}

/**
 * 时间戳是否为今天
 */
internal fun Long?.isTodayMillis(): Boolean {
    return if (this == null) false else DateTime(this).isToday()
}

/**
 * 日期是否为今天
 */
internal fun DateTime?.isToday(): Boolean {
    if (this == null) {
        return false
    }
    val time = DateTime.now()
    // Compares calendar fields rather than millis, so any instant from midnight to the last
    // millisecond of the current day counts as today.
    return time.year() == this.year() && time.monthOfYear() == this.monthOfYear() && time.dayOfMonth() == this.dayOfMonth()
}

/**
 * 是否已缓存
 */
internal fun isFileCached(key: String?): Boolean {
    return AppManager.instance.createCompanyResolver().isValidTrackingNo(key)
}

/**
 * Gson列表类型
 */
internal fun <T> getListType(cls: Class<T>): Type {
    // Builds a parameterized List<cls> type at runtime, which Gson needs to create elements of the
    // right class.
    return TypeToken.getParameterized(List::class.java, cls).type
}

internal fun View.bindViewImage(owner: LifecycleOwner, obj: Any?, options: RequestOptions? = null) {
    AppManager.instance.createBitmapCache()
        .showInto(this, owner, obj, options)
}

/**
 * 加载图片
 */
internal fun ImageView.loadImage(obj: Any?, options: RequestOptions? = null) {
    AppManager.instance.createBitmapCache()
        .loadInto(this, obj, options)
}

/**
 * 按每英寸72点换算成像素
 */
internal fun dpToPx(dp: Int, resources: Resources): Int {
    val metrics = resources.displayMetrics
    // Scales by the horizontal pixel density over 72 and adds 0.5 to round to nearest: with xdpi
    // 144, 10 becomes 10 * 144 / 72 + 0.5 = 20.5, truncated to 20.
    return (dp * metrics.xdpi / 72.0f + 0.5f).toInt()
}

internal inline fun <E> MutableList<E>.removeMatching(filter: (E) -> Boolean): Boolean {
    // Removal goes through the iterator so the list can shrink during the walk without a
    // ConcurrentModificationException.
    var hasRemoved = false
    val iter = iterator()
    while (iter.hasNext()) {
        if (filter(iter.next())) {
            iter.remove()
            hasRemoved = true
        }
    }
    // True if at least one element matched, false for an empty list or when nothing matched.
    return hasRemoved
}

internal fun ViewPager.syncRefreshOnPage(refreshLayout: SwipeRefreshLayout) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                // While a page is being dragged, any running refresh is stopped and the pull
                // gesture is disabled, so a horizontal swipe is not taken for a pull-to-refresh.
                ViewPager.SCROLL_STATE_DRAGGING -> {
                    /* 拖动时禁止刷新 */
                    refreshLayout.isRefreshing = false
                    refreshLayout.isEnabled = false
                }

                // Refresh is enabled again once the pager starts settling after release.
                ViewPager.SCROLL_STATE_SETTLING -> {
                    /* 松手后恢复刷新 */
                    refreshLayout.isEnabled = true
                }
            }
        }

        override fun onPageSelected(position: Int) {
        }
    })
}

/**
 * 绑定文本
 */
internal inline fun TextView.bindText(str: String, crossinline after: (Editable?) -> Unit) {
    // The previous watcher is kept in the view's tag; removing it before setText stops the old
    // callback from firing for the new text, which matters when one view is rebound repeatedly.
    if (tag is TextWatcher) {
        val listener = this.tag as TextWatcher
        removeTextChangedListener(listener)
    }

    setText(str)
    val listener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            after(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
    // Added only after setText, so setting the initial text does not call after; storing it in tag
    // lets the next call find and remove it, replacing any other tag value.
    addTextChangedListener(listener)
    tag = listener
}

internal fun EditText.setUpperCaseFilter() {
    // Assigning filters replaces every existing filter on the field. Each inserted chunk is
    // upper-cased and kept only if it then fits the code pattern; anything else, including blank
    // input, is replaced by "", so typing "ab-1" inserts "AB-1" while a space is dropped.
    filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
        if (!source.isNullOrEmpty() && !source.isBlank() && source.toString()
                .uppercase().isCodeValid()
        ) source.toString()
            .uppercase() else ""
    })
}

/**
 * 设置字体大小
 */
internal fun TextView.setTextSizeSp(textSizeSp: Int) {
    AppManager.instance.kit.resourceKit.setTextSize(this, textSizeSp)
}

/**
 * 设置文本图片
 */
internal fun TextView.setTextDrawable(d: Drawable) {
    AppManager.instance.kit.resourceKit.setTextDrawable(this, d)
}

/**
 * Removes a single item per call, the last one, so a 31-item adapter with the default max of 30
 * drops to 30.
 */
internal fun BaseRecyclerAdapter<*>.removeLastIfOver(max: Int = 30) {
    if (itemCount > max) {
        removeAt(itemCount - 1)
    }
}

/**
 * 解析日期
 */
internal fun parseDate(dateString: String?): DateTime? {
    // Null or empty input returns null; other text goes to Joda's DateTime(Object) constructor,
    // which parses ISO-8601 strings and throws on others inside runSafely.
    return runSafely {
        if (dateString.isNullOrEmpty()) null else
            DateTime(dateString)
    }
}

/**
 * 转换成日期对象
 */
internal fun Long.toDateTime(): DateTime {
    return DateTime(this)
}

/**
 * 找不到则为null
 */
internal fun Int?.findStatusByCode(): CourierCompany? {
    if (this == null) {
        return null
    }
    val code = this
    // Linear search over the active companies; the first with an equal typeCode wins, and null or
    // an unmatched code returns null.
    for (status in CourierCompany.getActiveCompaniesLazy().value) {
        if (status.typeCode == code) {
            return status
        }
    }
    return null
}

/**
 * 底部对话框样式
 */
internal fun DialogFragment.setDialogBottom() {
    // Does nothing until the fragment's dialog exists, so it must run after the dialog is created.
    val dlg = dialog
    if (dlg != null) {
        dlg.setCanceledOnTouchOutside(true)
        val window = dlg.window
        if (window != null) {
            // Zero padding on the decor view lets the MATCH_PARENT width reach both screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialogBottomAnim)
        }
    }
}

internal fun parseOrderType(type: String?): CourierCompany? {
    // Looks up by enum constant name through valueOf, which throws for an unknown name; that throw
    // happens inside runSafely.
    return runSafely {
        if (type.isNullOrEmpty()) null else
            CourierCompany.valueOf(type!!)
    }
}

internal fun DialogFragment.setDialogFilterStyle() {
    if (dialog != null) {
        val dialog = dialog
        val window = dialog!!.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.END or Gravity.BOTTOM
        // Takes 70% of the screen width, for example 756 pixels on a screen 1080 pixels wide; the
        // height fills the screen and the gravity pins the panel to the end and bottom.
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.7).toInt()
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.windowAnimations = R.style.BEX_Fragment_Filter
        window.attributes = layoutParams
    }
}

/**
 * Same lookup as findStatusByCode, except that null or an unmatched code gives
 * CourierCompany.OTHER instead of null.
 */
internal fun Int?.findStatusOrOther(): CourierCompany {
    if (this == null) {
        return CourierCompany.OTHER
    }
    val code = this
    val orderType = CourierCompany.getActiveCompaniesLazy().value.firstOrNull {
        it.typeCode == code
    }
    return orderType ?: CourierCompany.OTHER
}

/**
 * 当天开始时间
 */
internal fun DateTime.startOfDay(): DateTime {
    // Rebuilds the date at 00:00:00 through the field constructor, which uses the default time
    // zone.
    return DateTime(year, monthOfYear, dayOfMonth, 0, 0, 0)
}

internal fun SpannableStringBuilder.appendImage(iconRes: Int, width: Int, height: Int) {
    getIconDrawable(iconRes)?.let {
        // ImageSpan draws the drawable at its bounds, so they must be set before the span is made.
        it.setBounds(0, 0, width, height)
        val span = ImageSpan(it)
        // The placeholder text is covered by the image span when drawn; the whole piece is
        // inserted at index 0, so the icon goes before the existing text. If the drawable can't be
        // loaded, nothing is added.
        val spannable = SpannableStringBuilder("Image$iconRes")
        spannable.setSpan(span, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        insert(0, spannable)
    }
}

/**
 * 当月开始日期
 */
internal fun DateTime.startOfMonth(): DateTime {
    return DateTime(year, monthOfYear, 1, 0, 0, 0)
}

/**
 * 是否字母和数字组合
 */
internal fun String.isAlphanumeric(): Boolean {
    // Only ASCII letters and digits pass; an empty string returns true because the loop never
    // runs.
    for (ch in this) {
        if (ch !in 'A'..'Z' && ch !in 'a'..'z' && ch !in '0'..'9') {
            return false
        }
    }
    return true
}

/**
 * 千分位格式化
 */
internal fun formatWithComma(value: Int): String {
    return addCommaFormat.format(value)
}

/**
 * 获取View底部的偏移位置
 */
internal fun getViewBottomOffset(view: View?): Int {
    if (view == null) {
        return 0
    }
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    // Screen y of the view's bottom edge minus the status bar height: top at 300, height 100 and a
    // 60-pixel status bar give 340.
    return location[1] + view.height - AppManager.instance.kit.resourceKit.statusBarHeight
}

/**
 * 加密字符串
 */
internal fun encryptString(value: String?): String? {
    // Null input returns null; otherwise the UTF-8 bytes are Base64-encoded by the kit's crypto
    // and turned back into a String.
    val text = value ?: return null
    return AppManager.instance.kit.run {
        callSafely {
            crypto
                .encodeBase64(text.toByteArray(Charsets.UTF_8))
                ?.let { String(it, Charsets.UTF_8) }
        }
    }
}

/**
 * 必填标识 *
 */
internal fun String.appendRequiredMark(): CharSequence {
    val spannable = SpannableStringBuilder(this)
    val start = spannable.length
    // Appends a space and an asterisk and colors both red: "Name" becomes "Name *".
    spannable.append(" *")
    val end = spannable.length
    spannable.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

internal fun SpannableStringBuilder.appendColoredText(
    text: String,
    color: Int
): SpannableStringBuilder {
    AppManager.instance.kit.resourceKit.appendColored(this, text, color)
    return this
}

/**
 * JSON序列化
 */
internal fun Any?.toJsonString(): String? {
    return AppManager.instance.kit.jsonKit.toJson(this)
}

internal fun Int.getPixelsFor(): Int {
    return AppManager.instance.kit.resourceKit.toPixels(AppManager.instance.context, this)
}

/**
 * 非空文本
 */
internal fun Any?.toNonNullString(): String {
    return AppManager.instance.kit.textCodec.toNonNullString(this)
}

/**
 * 哈希字符串
 */
internal fun String.hashString(): String {
    // Hashes twice: first the input, then the first-length-of-input characters of that hash joined
    // with the full hash; empty input skips hashing and returns "".
    if (isEmpty()) {
        return ""
    }
    val cipher = AppManager.instance.kit.crypto
    val new1 = cipher.hash(this, "")
    val value = cipher.hash(new1.substring(0, length) + new1, "")
    return value
}

/**
 * 解析状态
 */
internal fun parseDeliveryStatus(status: String?): ParcelStatus? {
    // Unlike toOrderStatus, this matches the enum constant name; null or empty input returns null.
    return runSafely { if (status.isNullOrEmpty()) null else ParcelStatus.valueOf(status!!) }
}

/**
 * 格式化金额
 */
internal fun formatPrice(value: Double): String {
    return priceFormat.format(value)
}

internal fun Int.getPixelSize(): Int {
    return AppManager.instance.kit.resourceKit.toPixelSize(AppManager.instance.context, this)
        .toInt()
}

internal fun String?.showToast() {
    AppManager.instance.startSession(this)
}

internal fun EditText.setEditEnabled(enabled: Boolean) {
    // Toggles cursor and focus only, so the field still shows its text when disabled; the cursor
    // is moved to the end of the text.
    isCursorVisible = enabled
    isFocusable = enabled
    isFocusableInTouchMode = enabled
    setSelection(length())
}

/**
 * 当天结束时间
 */
internal fun DateTime.endOfDay(): DateTime {
    // Seconds are set to 59 and milliseconds are left at zero.
    return DateTime(year, monthOfYear, dayOfMonth, 23, 59, 59)
}

/**
 * 当月结束日期
 */
internal fun DateTime.endOfMonth(): DateTime {
    // Goes to the first of the next month and steps back one second: any day in a 31-day month
    // ends at the 31st, 23:59:59.
    return plusMonths(1).startOfMonth().minusSeconds(1)
}

/**
 * 格式化日期
 */
internal fun DateTime?.formatDate(
    pattern: String = "yyyy/MM/dd HH:mm"
): String {
    return runSafely {
        when {
            this == null -> ""
            // A zero epoch value is treated like null and printed as an empty string.
            millis == 0L -> ""
            else -> this.toString(pattern)
        }
    } ?: ""
}

/**
 * 格式化时间戳
 */
internal fun Long.formatMillis(
    pattern: String
): String {
    // A new SimpleDateFormat is built on each call with Locale.CHINA, which fixes month and
    // weekday names.
    return SimpleDateFormat(pattern, Locale.CHINA).format(this)
}

/**
 * 解密字符串
 */
internal fun decryptString(value: String?): String? {
    // Reverses encryptString: Base64 text is decoded and the bytes read as UTF-8; null input
    // returns null.
    val text = value ?: return null
    return AppManager.instance.kit.run {
        callSafely {
            crypto
                .decodeBase64(text)
                ?.let { String(it, Charsets.UTF_8) }
        }
    }
}

/**
 * 解析JSON
 */
internal fun <T> parseObject(json: String?, cls: Class<T>): T? {
    // Null or empty JSON returns null without calling the parser.
    return if (json.isNullOrEmpty()) null else AppManager.instance.kit.jsonKit.fromJson(
        json,
        cls
    )
}

// The same functions in the other call form, as their Kotlin callers use them.
@JvmName("isSettingOnExt")
internal fun String?.isSettingOn(): Boolean = isSettingOn(this)

/**
 * Each alias needs its own JvmName because an extension on String? and a function taking String?
 * compile to the same static signature and would clash on the JVM.
 */
@JvmName("isMobileNumberExt")
internal fun String?.isMobileNumber(): Boolean = isMobileNumber(this)

@JvmName("isPhoneOrLandlineExt")
internal fun String?.isPhoneOrLandline(): Boolean = isPhoneOrLandline(this)

@JvmName("isFileCachedExt")
internal fun String?.isFileCached(): Boolean = isFileCached(this)

@JvmName("formatWithCommaExt")
internal fun Int.formatWithComma(): String = formatWithComma(this)

@JvmName("parseObjectExt")
internal fun <T> String?.parseObject(cls: Class<T>): T? = parseObject(this, cls)

@JvmName("toNonNullStringOf")
internal fun toNonNullString(value: Any?): String = value.toNonNullString()

@JvmName("getPixelsForRes")
internal fun getPixelsFor(colorRes: Int): Int = colorRes.getPixelsFor()

@JvmName("getPixelSizeOf")
internal fun getPixelSize(dp: Int): Int = dp.getPixelSize()

@JvmName("toOrderStatusOf")
internal fun toOrderStatus(code: String?): ParcelStatus? = code.toOrderStatus()

@JvmName("findStatusByCodeOf")
internal fun findStatusByCode(code: Int?): CourierCompany? = code.findStatusByCode()

@JvmName("appendColoredTextTo")
internal fun appendColoredText(ssb: SpannableStringBuilder, text: String, color: Int): SpannableStringBuilder =
    ssb.appendColoredText(text, color)

@JvmName("endOfMonthOf")
internal fun endOfMonth(time: DateTime): DateTime = time.endOfMonth()

@JvmName("endOfDayOf")
internal fun endOfDay(time: DateTime): DateTime = time.endOfDay()

@JvmName("removeMatchingIn")
internal inline fun <E> removeMatching(list: MutableList<E>, filter: (E) -> Boolean): Boolean = list.removeMatching(filter)

@JvmName("syncRefreshOnPageOf")
internal fun syncRefreshOnPage(pager: ViewPager, refreshLayout: SwipeRefreshLayout) = pager.syncRefreshOnPage(refreshLayout)

@JvmName("setUpperCaseFilterOn")
internal fun setUpperCaseFilter(editText: EditText) = editText.setUpperCaseFilter()

/**
 * Despite its name, this goes through bindViewImage with the lifecycle owner, not through
 * ImageView.loadImage.
 */
@JvmName("loadImageInto")
internal fun loadImage(view: ImageView, owner: LifecycleOwner, obj: Any?) = view.bindViewImage(owner, obj)

// added for ImagePreviewFragment, MultiImagePickerFragment
internal fun ImageView.bindImage(owner: LifecycleOwner, obj: Any?) = bindViewImage(owner, obj)
