/*
 * All fields are nullable, so a label the server leaves incomplete still deserializes.
 */
package label

/** An intercept / reminder label the server puts on a bill (`interceptlist`). */
class DeliveryLabel {
    var labelId: Int? = null
    var code: String? = null
    var name: String? = null
    var description: String? = null
    var text: String? = null
    var level: Int? = null
    var isFinished: Boolean? = null
}
