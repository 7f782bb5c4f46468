/*
 * One trade row. tradeTime and createdAt are separate fields, and so are tradeVolume and amount;
 * nothing here keeps either pair in step.
 */
package model

import org.joda.time.DateTime

/** One package-volume trade. */
class OrderData {
    var description: String? = null
    var tradeType: String? = null
    var tradeTime: DateTime? = null
    var tradeVolume: Int? = null
    var unit: String? = null
    // added for app.order.TradeListFragment / OrderDetailFragment2
    var createdAt: DateTime? = null
    var amount: Int? = null
    var operatorCode: String? = null
    var operatorName: String? = null
    var centerCode: String? = null
    var centerName: String? = null
    /**
     * Balance before and after the period, both nullable.
     */
    var periodStartVolume: Int? = null
    var periodEndVolume: Int? = null
    var settleTarget: String? = null
}
