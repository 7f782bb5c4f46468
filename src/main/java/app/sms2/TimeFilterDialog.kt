/*
 * Shows a dialog for choosing a date range, either by tapping days in a calendar that covers only
 * the last 31 days up to now, or with quick buttons for today, three days or seven days. Edits go
 * into the pending startTime/endTime pair. Only an OK tap that passes validation copies that pair
 * into savedStart/savedEnd, posts the result through postResultByUuid and dismisses the dialog.
 * Each time the view is initialised, the pending pair is reset from the saved one, so edits not
 * confirmed with OK are dropped. Callers read the outcome through getStartMillis, getEndMillis and
 * getRangeDescription.
 */
package app.sms2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CalendarView
import app.base.BaseDialogFragment
import app.binding.TimeChooserDialogBinding
import app.ext.endOfDay
import app.ext.startOfDay
import com.gp.android.prirobex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTime

class TimeFilterDialog : BaseDialogFragment() {
    private lateinit var viewBinding: TimeChooserDialogBinding
    /**
     * Last confirmed range. It defaults to the whole of today and is written only by the OK branch
     * of onQuickRangeClicked.
     */
    private var savedStart: Long? = DateTime.now().startOfDay().millis
    private var savedEnd: Long? = DateTime.now().endOfDay().millis

    /**
     * Pending range, edited by calendar taps and quick buttons; null means that bound has not been
     * chosen yet.
     */
    private var startTime = savedStart
    private var endTime = savedEnd

    /**
     * Tapping a day cycles through three states: the first tap sets the start, the second sets the
     * end, and a third tap starts a new range with the end cleared. The start gets 00:00:00 and the
     * end gets 23:59:59 of the tapped day.
     */
    fun onCalendarDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        val c = Calendar.getInstance()
        // Zeroing first clears the millisecond field, which set() leaves alone, so the start lands
        // exactly on 00:00:00.000 and the end on 23:59:59.000 in the default time zone.
        c.timeInMillis = 0
        c.set(year, month, dayOfMonth, 0, 0, 0)
        val dayStart = c.timeInMillis
        c.set(year, month, dayOfMonth, 23, 59, 59)

        if (startTime == null) {
            startTime = dayStart
        } else if (endTime == null) {
            // Example: with the start on the 10th, tapping the 8th gives an end of 23:59:59 on the
            // 8th, which is before the start. The tap is rejected, a status message is shown, the
            // calendar jumps back to the start day and the state is left unchanged.
            if (startTime!! > c.timeInMillis) {
                setStatusText("开始时间不能大于结束时间")
                viewBinding.calendarView.date = startTime!!
                return
            }
            endTime = c.timeInMillis
        } else if (startTime != null && endTime != null) {
            // Both bounds are already set, so this tap begins a new range, and OK fails until a
            // second tap sets the end.
            startTime = dayStart
            endTime = null
        }

        updateDateViews(startTime, endTime)
    }

    fun setRangeLabel(label: String) {
    }

    /**
     * A null bound shows as an empty string, through formatDate's default fallback.
     */
    fun updateDateViews(start: Long?, end: Long?) {
        viewBinding.startTime.text = formatDate(start)
        viewBinding.endTime.text = formatDate(end)
    }

    override fun onInitView() {
        viewBinding = TimeChooserDialogBinding.bind(requireView())

        // Discards any unconfirmed pending edits from an earlier showing.
        startTime = savedStart
        endTime = savedEnd

        viewBinding.calendarView.maxDate = DateTime.now().millis
        // The calendar allows days from the start of the day 31 days ago through the present
        // moment.
        viewBinding.calendarView.minDate = DateTime.now().withTimeAtStartOfDay().minusDays(31).millis

        viewBinding.calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            onCalendarDateChanged(view, year, month, dayOfMonth)
        }

        updateDateViews(startTime, endTime)

        setOnClickListeners(listOf(viewBinding.today, viewBinding.threeDay, viewBinding.sevenDay, viewBinding.okButton)) {
            onQuickRangeClicked(it)
        }

		// select the quick-range button matching the current selection
		if (startTime != null && startTime == DateTime.now().startOfDay().millis &&
			endTime != null && endTime == DateTime.now().endOfDay().millis) {
			// performClick runs onQuickRangeClicked, which restores the button highlight and
			// reassigns the same times. The match needs exact millis against today's bounds, so a
			// range confirmed on an earlier day selects no button.
			viewBinding.today.performClick()
		} else if (startTime != null && startTime == DateTime.now().startOfDay().minusDays(2).millis &&
			endTime != null && endTime == DateTime.now().endOfDay().millis) {
			viewBinding.threeDay.performClick()
		} else if (startTime != null && startTime == DateTime.now().startOfDay().minusDays(6).millis &&
			endTime != null && endTime == DateTime.now().endOfDay().millis) {
			viewBinding.sevenDay.performClick()
		}
    }

    override fun onStart() {
        super.onStart()

		// set dialog width to 0.8 screen and gravity bottom right
		if (dialog != null) {
			val window = dialog!!.window
			if (window != null) {
				val params = window.attributes
				params.gravity = Gravity.BOTTOM or Gravity.END
				// width as 0.8 of screen width
				params.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
				// The dialog fills the full screen height at 80% of the width.
				params.height = WindowManager.LayoutParams.MATCH_PARENT
				params.windowAnimations = R.style.TimeFilter
				window.attributes = params
			}
		}
    }

    /**
     * Buttons are told apart by reference identity, because all four share this one listener.
     */
    fun onQuickRangeClicked(v: View) {
        if (v === viewBinding.today) {
            viewBinding.today.isSelected = true
            viewBinding.threeDay.isSelected = false
            viewBinding.sevenDay.isSelected = false
            startTime = DateTime.now().startOfDay().millis
            endTime = DateTime.now().endOfDay().millis
            updateDateViews(startTime, endTime)
            setRangeLabel("今天")
            onRangeDaysSelected(1)
        } else if (v === viewBinding.threeDay) {
            viewBinding.today.isSelected = false
            viewBinding.threeDay.isSelected = true
            viewBinding.sevenDay.isSelected = false
            // Three days include today: if today is the 10th, the range runs from the 8th at start
            // of day to the 10th at end of day.
            startTime = DateTime.now().startOfDay().minusDays(2).millis
            endTime = DateTime.now().endOfDay().millis
            updateDateViews(startTime, endTime)
            setRangeLabel("近三天")
            onRangeDaysSelected(3)
        } else if (v === viewBinding.sevenDay) {
            viewBinding.today.isSelected = false
            viewBinding.threeDay.isSelected = false
            viewBinding.sevenDay.isSelected = true
            startTime = DateTime.now().startOfDay().minusDays(6).millis
            endTime = DateTime.now().endOfDay().millis
            updateDateViews(startTime, endTime)
            setRangeLabel("近七天")
            onRangeDaysSelected(7)
        } else if (v === viewBinding.okButton) {

            // OK needs both bounds. A missing one shows a status message and keeps the dialog open
            // with nothing posted.
            if (startTime == null) {
                setStatusText("请选择开始时间")
                return
            }

            if (endTime == null) {
                setStatusText("请选择结束时间")
                return
            }

            // The range is committed before posting, so the next onInitView restores this
            // confirmed range.
            savedStart = startTime
            savedEnd = endTime

            postResultByUuid(this)
            dismiss()
        }
    }

    fun onRangeDaysSelected(days: Int) {
    }

    override fun getTheme(): Int {
        return R.style.AppBexDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.time_filter)
    }

    private fun formatDate(millis: Long?, fallback: String = ""): String {
        if (millis == null) {
            return fallback
        }
        // A new formatter is built on each call and uses the default locale.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(millis)
    }

    /**
     * 获取当前选择的时间范围描述
     * @return 时间范围描述，如"今天"、"3天内"、"7天内"或具体日期范围；开始或结束时间未选择时为"今天"
     */
    fun getRangeDescription(): String {
        // If either bound is missing, this returns the today label, even when a start is set.
        if (startTime == null || endTime == null) {
            return "今天"
        }
        val todayStart = DateTime.now().startOfDay().millis
        val todayEnd = DateTime.now().endOfDay().millis
        val threeDaysStart = DateTime.now().startOfDay().minusDays(2).millis
        val sevenDaysStart = DateTime.now().startOfDay().minusDays(6).millis
        
        return when {
            // Only exact matches with the three quick ranges get a label. Any other range is shown
            // as two yyyy-MM-dd dates joined by a tilde.
            startTime != null && endTime != null && startTime == todayStart && endTime == todayEnd -> "今天"
            startTime != null && endTime != null && startTime == threeDaysStart && endTime == todayEnd -> "3天内"
            startTime != null && endTime != null && startTime == sevenDaysStart && endTime == todayEnd -> "7天内"
            else -> "${formatDate(startTime)}~${formatDate(endTime)}"
        }
    }
    
    /**
     * 获取开始时间戳
     * @return 开始时间戳（毫秒）
     */
    fun getStartMillis(): Long {
        // An unset bound falls back to today's start here, and to today's end in getEndMillis.
        return startTime ?: DateTime.now().startOfDay().millis
    }
    
    /**
     * 获取结束时间戳
     * @return 结束时间戳（毫秒）
     */
    fun getEndMillis(): Long {
        return endTime ?: DateTime.now().endOfDay().millis
    }
}
