/*
 * Plain nullable holder; every field, the nested Detail included, stays null until assigned, so
 * readers must allow for each one being absent.
 */
package subscription

/** One service of the site (`type` 1 or 2) with its state. */
class SubscriptionInfo {
    var type: Int? = null
    var id: String? = null
    var detail: Detail? = null

    class Detail {
        var status: Int? = null
        var balance: Int? = null
        // added for app.user.UserDataFragment's notice: whose text is shown (1 site, 2 user), and the text
        var source: Int? = null
        var content: String? = null
    }
}
