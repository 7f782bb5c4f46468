/*
 * Plan order filter. The filter dialog's property names are aliases that read and write the same
 * backing fields, so both sets of names always show the same values.
 */
package model

import org.joda.time.DateTime

/** Filter of the plan orders. */
class OrderQuery {
    var startTime: DateTime? = null
    var endTime: DateTime? = null
    var statuses: List<Int>? = null
    // added for app.order.OrderListFragment / OrderFilterFragment: 0 this month, 1 last month, 2 custom
    var rangeType: Int = 0

    init {
        // A new query starts out covering this month up to now and every status.
        reset()
    }

    // added for app.order.OrderFilterFragment, which writes the same filter under these names
    var timeType: Int
        get() = rangeType
        set(value) { rangeType = value }
    /**
     * Reads and writes startTime directly, so there is no second copy that could drift.
     */
    var startDate: DateTime?
        get() = startTime
        set(value) { startTime = value }
    var endDate: DateTime?
        get() = endTime
        set(value) { endTime = value }
    var selectedIds: List<Int>?
        get() = statuses
        set(value) { statuses = value }

    // added for app.order.OrderFilterFragment: back to this month and every status
    fun reset() {
        rangeType = 0
        // Example: on 15 March at 10:00, startTime is 1 March 00:00 and endTime is 15 March 10:00.
        startTime = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        endTime = DateTime.now()
        // A null list means no status filter.
        statuses = null
    }

    /**
     * Returns the same instance, not a copy.
     */
    fun getQueryParams(): OrderQuery = this
}
