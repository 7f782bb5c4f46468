/*
 * Mutable body whose fields all start as null, so a check flag that is never assigned stays null,
 * not false.
 */
package app.waybill

/** Body (`so`) of the scan check query sent for each scanned bill (ScanResultHandler.queryRecordStatus). */
class ScanQueryRequest {
    var billCode: String? = null
    var scanType: String? = null
    var typeCode: Int? = null
    var scanEmployeeCode: String? = null
    var checkArrive: Boolean? = null
    var checkDispatch: Boolean? = null
    var checkSign: Boolean? = null
    var checkAccount: Boolean? = null
    var singleItem: Boolean? = null
}
