/*
 * Both fields are nullable.
 */
package model

/** One site of `v1/DolphinSiteService/GetDolphinSite`. */
class CenterName {
    var isDefault: Boolean? = null
    var name: String? = null
}
