/*
 * Plain holder of three nullable text fields, each null until set.
 */
package app.waybill

/** The receiver of a waybill (`waybillinfo`). */
class ParcelContact {
    var name: String? = null
    var mobile: String? = null
    var address: String? = null
}
