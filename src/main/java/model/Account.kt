/*
 * All fields are nullable.
 */
package model

/** A finance centre of the site with its package plans. */
class Account {
    /**
     * A String id, unlike the numeric centerId.
     */
    var id: String? = null
    var name: String? = null
    // added for app.transfer.SiteSelectFragment
    var address: String? = null
    var centerId: Int? = null
    var packages: List<MealPackage>? = null
}
