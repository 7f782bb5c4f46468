/*
 * Both values are nullable and start as null.
 */
package login

/** Token and phone handed out by the UDCC sign-in. */
class LoginData {
    var token: String? = null
    var phone: String? = null
}
