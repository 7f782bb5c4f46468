/*
 * A null sections list means there are no trades.
 */
package model

/** Answer of `v1/PackageVolumeTradeService/Query`. */
class SectionResponse {
    var sections: List<OrderData>? = null
}
