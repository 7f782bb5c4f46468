/*
 * One order with its items. The pairs orderCode and orderNo, and createTime and createdAt, are
 * separate fields, and nothing here copies one into the other.
 */
package model

import app.model.OrderItem

/** One order with its items. */
class Group {
    var orderCode: String? = null
    var createTime: org.joda.time.DateTime? = null
    var items: List<OrderItem>? = null
    // added for app.order.OrderListFragment / OrderDetailFragment
    var orderNo: String? = null
    var userId: String? = null
    var userName: String? = null
    var createdAt: org.joda.time.DateTime? = null
    var centerName: String? = null
    var centerCode: String? = null
    var payType: Int? = null
    var payMethod: String? = null
    /**
     * A nullable list of ids.
     */
    var txIds: List<String>? = null
    var orderStatusName: String? = null
}
