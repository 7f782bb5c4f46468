/*
 * Site code and name; both are nullable.
 */
package model

class DolphinSiteRequest {
    var siteCode: String? = null
    var siteName: String? = null
}
