/*
 * Plain holder; code and total stay null until they are assigned.
 */
package operation

/** Count per scan type of `v1/GPOperationalDataService/QueryEmployee`. */
class Progress {
    var code: String? = null
    var total: Long? = null
}
