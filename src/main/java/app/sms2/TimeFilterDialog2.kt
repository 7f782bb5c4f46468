/*
 * Shows a bottom-end side dialog for choosing a start and end day, with two preset buttons for the
 * current and the previous calendar month. Calendar taps build the range step by step in
 * onDateSelected, presets replace it in onTabClick, and both refresh the two date labels. The OK
 * button checks that both ends are set, saves them as defaults for the next onInitView, and posts
 * the dialog itself back. Callers then read startTimeSec, endTimeSec or getSelectedText from it.
 */
package app.sms2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CalendarView
import app.base.BaseDialogFragment
import app.binding.CompactTimeChooserBinding
import app.ext.endOfMonth
import app.ext.startOfMonth
import org.joda.time.DateTime
import com.gp.android.prirobex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

//时间选择， 开始/结束日期
class TimeFilterDialog2 : BaseDialogFragment() {
    lateinit var binding: CompactTimeChooserBinding
    /**
     * These hold the last confirmed range; onInitView copies them into startTime and endTime, so
     * reopening this instance shows the range accepted by the last OK press.
     */
    private var  defaultStart: Long? = DateTime.now().startOfMonth().millis
    private var  defaultEnd: Long? =   DateTime.now().endOfMonth().millis
    /**
     * startTime and endTime hold the range being edited, in epoch milliseconds; null means that
     * end has not been chosen yet.
     */
    private var startTime: Long? = defaultStart
    private var endTime: Long? = defaultEnd
    fun updateDateTexts(start: Long?, end: Long?) {
        binding.startTime.text = formatDate(start)
        binding.endTime.text = formatDate(end)
    }


    /**
     * Returns the current-month label when the range equals this month's bounds, the
     * previous-month label when it equals last month's, and otherwise a formatted start~end text;
     * it also falls back to the current-month label when either end is unset.
     */
    fun getSelectedText(): String {
        if (startTime != null && endTime != null) {
            if (startTime == DateTime.now().startOfMonth().millis && endTime == DateTime.now().endOfMonth().millis) {
                return "本月"
            }
            if (startTime == DateTime.now().startOfMonth().minusMonths(1).millis && endTime == DateTime.now().minusMonths(1).endOfMonth().millis) {
                return "上月"
            }
            return "${formatDate(startTime)}~${formatDate(endTime)}"
        }
        return "本月"
    }

    private fun onDateSelected(view: CalendarView, year: Int, month: Int, day: Int) {
        val cal = Calendar.getInstance()
        // The time is zeroed first so that no milliseconds from the current clock leak into the
        // result. A start lands at 00:00:00 and an end at 23:59:59 of the picked day.
        cal.timeInMillis = 0
        cal.set(year, month, day, 23, 59, 59)
        // Taps walk through three states: with no start, the tap sets the start; with a start but
        // no end, it sets the end; with both set, it begins a new range and clears the end.
        if (startTime == null) {
            cal.set(year, month, day, 0, 0, 0)
            startTime = cal.timeInMillis
        } else if (endTime == null) {
            // An end before the start is refused and the calendar is moved back to the start day;
            // for example, a start on day 10 followed by a tap on day 4 leaves endTime null.
            if (startTime!! > cal.timeInMillis) {
                setStatusText("开始时间不能大于结束时间")
                binding.calendarView.date = startTime!!
                return
            }
            endTime = cal.timeInMillis
        } else {
            cal.set(year, month, day, 0, 0, 0)
            startTime = cal.timeInMillis
            endTime = null
        }
        updateDateTexts(startTime, endTime)
    }

    private fun onTabClick(view: View) {
        // Working copies let the OK branch validate the current range without changing it, and
        // that branch returns before the labels are rewritten.
        var newStartTime = startTime
        var newEndTime = endTime
        when (view) {
            binding.today -> {
                binding.today.isSelected = true
                binding.threeDay.isSelected = false
                // The today button selects the whole current month, from its start millis to its
                // end millis.
                newStartTime = DateTime.now().startOfMonth().millis
                newEndTime = DateTime.now().endOfMonth().millis
            }

            binding.threeDay -> {
                binding.today.isSelected = false
                binding.threeDay.isSelected = true
                // The threeDay button selects the whole previous month, so both start and end come
                // from that same month.
                newStartTime = DateTime.now().startOfMonth().minusMonths(1).millis
                newEndTime = DateTime.now().minusMonths(1).endOfMonth().millis
            }

            binding.okButton -> {
                when {
                    newStartTime == null -> setStatusText("请选择开始时间")
                    newEndTime == null -> setStatusText("请选择结束时间")
                    else -> {
                        // Saving the range as defaults lets onInitView restore it when this dialog
                        // is shown again.
                        defaultStart = newStartTime
                        defaultEnd = newEndTime

                        postResultByUuid(this)
                        dismissFragment()
                    }
                }
                return
            }

            else -> return
        }
        startTime = newStartTime
        endTime = newEndTime
        updateDateTexts(startTime, endTime)
    }

    override fun onInitView() {
        binding = CompactTimeChooserBinding.bind(requireView())

        startTime = defaultStart
        endTime = defaultEnd

        // The calendar accepts days from twelve months before the start of today up to the end of
        // the current month.
        binding.calendarView.maxDate = DateTime.now().endOfMonth().millis
        binding.calendarView.minDate = DateTime.now().withTimeAtStartOfDay().minusMonths(12).millis
        binding.calendarView.setOnDateChangeListener(::onDateSelected)
        updateDateTexts(startTime, endTime)
        setOnClickListeners(listOf(binding.today, binding.threeDay, binding.okButton), ::onTabClick)

        // When the range matches a preset, clicking that button marks it selected and rewrites the
        // same range through onTabClick.
        if (startTime == DateTime.now().startOfMonth().millis && endTime == DateTime.now().endOfMonth().millis) {
            binding.today.performClick()
        } else if (startTime == DateTime.now().startOfMonth().minusMonths(1).millis && endTime == DateTime.now().minusMonths(1).endOfMonth().millis) {
            binding.threeDay.performClick()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val lp = window.attributes.also {
                it.gravity = Gravity.BOTTOM or Gravity.END
                // The dialog takes 80% of the screen width, for example 864 px on a 1080 px
                // display, at full height, anchored to the bottom-end corner.
                it.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
                it.height = WindowManager.LayoutParams.MATCH_PARENT
                it.windowAnimations = R.style.TimeFilter
            }
            window.attributes = lp
        }
    }

    override fun getTheme(): Int = R.style.AppBexDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is set here, and onInitView later binds CompactTimeChooserBinding to the
        // view built from it.
        setLayoutId(R.layout.time_filter_month)
    }


    /**
     * A null timestamp gives the default text; otherwise it is formatted as year-month-day in the
     * device locale, with a new formatter on each call.
     */
    fun formatDate(timestamp: Long?, default: String = ""): String {
        return timestamp?.let {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it)
        } ?: default
    }


    /**
     * Returns the chosen end in milliseconds, or the end of the current month when no end is set.
     */
    val endTimeSec: Long
        get() = endTime ?: DateTime.now().endOfMonth().millis

    /**
     * Returns the chosen start in milliseconds, or the start of the current month when no start is
     * set.
     */
    val startTimeSec: Long
        get() = startTime ?: DateTime.now().startOfMonth().millis
}
