/*
 * Each Item pairs a name with its count.
 */
package model

/** Answer of `v1/PackageVolumeService/GetAvailable`. */
class CountResponse {
    var items: List<Item>? = null

    class Item {
        var count: Int? = null
        var name: String? = null
    }
}
