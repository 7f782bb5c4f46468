/*
 * A null list means no packages came back.
 */
package model

/** Answer of `v1/PackageVolumeService/GetTransferable`. */
class CenterDetailResponse {
    var packages: List<MealPackage>? = null
}
