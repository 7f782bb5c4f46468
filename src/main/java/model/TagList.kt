/*
 * A null tags list means there are no options.
 */
package model

/** Filter options (order states, trade types). */
class TagList {
    var tags: List<FilterOption>? = null
}
