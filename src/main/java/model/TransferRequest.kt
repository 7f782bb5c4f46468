/*
 * All four fields are nullable.
 */
package model

/** A package-volume transfer to another site. */
class TransferRequest {
    var accountId: String? = null
    var packageId: String? = null
    var amount: Int? = null
    var password: String? = null
}
