/*
 * Holds a bill code and a corp type, and both include flags start false.
 */
package app.waybill

class WaybillInfoQuery {
    var billCode: String? = null
    var corpType: Int? = null
    var isIncludeProducts: Boolean = false
    var isIncludeStatus: Boolean = false
}
