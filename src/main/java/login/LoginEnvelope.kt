/*
 * isSuccess defaults to false, so an answer without that flag reads as a failure.
 */
package login

/** Answer of the UDCC sign-in service: success flag, message and the payload. */
class LoginEnvelope<T> {
    var isSuccess: Boolean = false
    var message: String? = null
    var data: T? = null
}
