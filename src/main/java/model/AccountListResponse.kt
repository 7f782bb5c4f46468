/*
 * A null list means the answer carried none.
 */
package model

/** Answer of `v1/DolphinSiteService/QueryFinanceSite`. */
class AccountListResponse {
    var accounts: List<Account>? = null
}
