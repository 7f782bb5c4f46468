package model

import org.joda.time.DateTime

/** Filter of the package-volume trades. */
class FilterCriteria {
    var startDate: DateTime? = null
    var endDate: DateTime? = null
    var types: List<Int>? = null
    // added for app.order.TradeListFragment / TradeFilterFragment: 0 this month, 1 last month, 2 custom
    var rangeType: Int = 0

    init {
        clear()
    }

    // added for app.order.TradeFilterFragment, which sets the filter through these
    fun getType(): Int = rangeType
    fun setType(type: Int) { rangeType = type }
    fun setStart(start: DateTime?) { startDate = start }
    fun setEnd(end: DateTime?) { endDate = end }
    fun getOptionIds(): List<Int>? = types
    fun setOptionIds(ids: List<Int>?) { types = ids }

    // added for app.order.TradeFilterFragment: back to this month and every trade type
    fun clear() {
        rangeType = 0
        startDate = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        endDate = DateTime.now()
        types = null
    }

    fun getCriteria(): FilterCriteria = this
}
