/*
 * Holds a date range and type filter that starts as this month and all types. The dialog either
 * picks a preset range with setType or sets custom dates and ids directly.
 */
package model

import app.ext.endOfMonth
import app.ext.startOfMonth
import org.joda.time.DateTime

/** Filter of the package-volume trades. */
class FilterCriteria {
    var startDate: DateTime? = null
    var endDate: DateTime? = null
    var types: List<Int>? = null
    // added for app.order.TradeListFragment / TradeFilterFragment: 0 this month, 1 last month, 2 custom
    var rangeType: Int = 0

    init {
        // Runs clear at construction so a new filter already spans this month.
        clear()
    }

    // added for app.order.TradeFilterFragment, which sets the filter through these
    fun getType(): Int = rangeType
    // 0 and 1 come from the filter dialog without dates: this month up to now, or the whole last month
    fun setType(type: Int) {
        // Types other than 0 and 1, such as 2 for custom, only change rangeType and keep whatever
        // dates were set before.
        rangeType = type
        val now = DateTime.now()
        // Example: on 15 March at 10:00, type 0 gives a start from startOfMonth and an end of 15
        // March 10:00.
        if (type == 0) { startDate = now.startOfMonth(); endDate = now }
        if (type == 1) { startDate = now.minusMonths(1).startOfMonth(); endDate = now.minusMonths(1).endOfMonth() }
    }
    fun setStart(start: DateTime?) { startDate = start }
    fun setEnd(end: DateTime?) { endDate = end }
    fun getOptionIds(): List<Int>? = types
    fun setOptionIds(ids: List<Int>?) { types = ids }

    // added for app.order.TradeFilterFragment: back to this month and every trade type
    fun clear() {
        rangeType = 0
        // Example: on 15 March at 10:00, this gives 1 March 00:00 in the default time zone.
        startDate = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        endDate = DateTime.now()
        // A null type list means no type filter.
        types = null
    }

    /**
     * Returns this same object, not a copy, so later changes still show through it.
     */
    fun getCriteria(): FilterCriteria = this
}
