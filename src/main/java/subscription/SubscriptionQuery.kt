/*
 * Nullable holder for a site code and a list of Int types; both start null.
 */
package subscription

class SubscriptionQuery {
    var siteCode: String? = null
    var types: List<Int>? = null
}
