/*
 * Compares the status as text. Int 1 or "1" gives Intercept, but 1.0 becomes "1.0" and null stays
 * null, and both of those give Remind.
 */
package app.delivery

/** Maps the status of a delivery label to a [DeliveryStatus]. */
object DeliveryStatusUtil {

    /** Status 1 (as a number or text) or "intercept" marks an intercept; anything else reminds. */
    @JvmStatic
    fun from(status: Any?): DeliveryStatus {
        val text = status?.toString()
        return if (text == "1" || "intercept".equals(text, ignoreCase = true)) DeliveryStatus.Intercept else DeliveryStatus.Remind
    }
}
