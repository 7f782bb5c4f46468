/*
 * Holder of an optional Summary whose two counters are nullable Ints.
 */
package app.waybill

/** Today's counters of `v1/GPToDispatchListService/GetToDispatchCount`. */
class ToDispatchCount {
    var summary: Summary? = null

    class Summary {
        var count: Int? = null
        var pending: Int? = null
    }
}
