/*
 * A null groups list means the answer held none.
 */
package model

/** Answer of `v1/GPOrderService/QueryPlanOrder`: orders, each with its items. */
class GroupResponse {
    var groups: List<Group>? = null
}
