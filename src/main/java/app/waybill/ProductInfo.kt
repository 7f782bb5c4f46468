/*
 * Plain holder of two nullable strings, both null until assigned.
 */
package app.waybill

/** Product data of a waybill (`productinfo`). */
class ProductInfo {
    var productName: String? = null
    var productCode: String? = null
}
