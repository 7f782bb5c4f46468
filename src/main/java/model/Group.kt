package model

import app.model.OrderItem

/** One order with its items. */
class Group {
    var orderCode: String? = null
    var createTime: org.joda.time.DateTime? = null
    var items: List<OrderItem>? = null
    // added for app.order.OrderListFragment / OrderDetailFragment
    var createBy: String? = null
    var creatorName: String? = null
    var financeSiteCode: String? = null
    var financeSiteCodeName: String? = null
    var paymentType: Int? = null
    var paymentTypeName: String? = null
    var paymentSerialNumberList: List<String>? = null
    var orderStatusName: String? = null
}
