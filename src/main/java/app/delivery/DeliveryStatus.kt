/*
 * Two values; DeliveryStatusUtil.from yields Remind for every status it does not recognise.
 */
package app.delivery

/** What a delivery label asks of the courier: a plain reminder, or an intercept. */
enum class DeliveryStatus {
    Remind,
    Intercept
}
