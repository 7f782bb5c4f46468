/*
 * balance and isEnabled are nullable like the rest.
 */
package model

/** A package-volume plan that can be transferred. */
class MealPackage {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var unit: String? = null
    var balance: Int? = null
    var isEnabled: Boolean? = null
}
