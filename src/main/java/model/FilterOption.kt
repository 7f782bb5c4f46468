package model

class FilterOption {
    var label: String? = null
    var value: Int? = null
    var isSelected: Boolean = false
}
