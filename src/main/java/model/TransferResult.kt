package model

/**
 * isSuccess is a nullable Boolean, so a missing flag stays null instead of false.
 */
class TransferResult {
    var isSuccess: Boolean? = null
    var message: String? = null
}
