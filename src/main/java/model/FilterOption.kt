/*
 * One selectable filter entry: a label, its value and whether it is selected.
 */
package model

class FilterOption {
    var label: String? = null
    var value: Int? = null
    var isSelected: Boolean = false
    // added for app.order.TradeFilterFragment, which calls the selection isChecked
    var isChecked: Boolean
        get() = isSelected
        set(value) { isSelected = value }
}
