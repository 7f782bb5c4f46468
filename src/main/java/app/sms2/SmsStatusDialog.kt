/*
 * Sets the inherited title and item list together and returns itself for chaining.
 */
package app.sms2

/** A [ChoiceDialog] with a title line, such as the SMS status filter. */
class SmsStatusDialog : ChoiceDialog() {

    fun setTitleAndItems(title: String, list: List<String>): SmsStatusDialog {
        dialogTitle = title
        setItems(list)
        return this
    }
}
