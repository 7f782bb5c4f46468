/*
 * Collects dialog content through chained setters and turns it into an alert dialog when the
 * fragment creates its dialog. Each setter stores its value in a field and returns the fragment,
 * so calls can be chained before the dialog is shown. The content fields are read only in
 * onCreateDialog, so a setter called after the dialog is built does not change it. Only non-null
 * fields reach the builder, and anything left unset is simply absent from the dialog.
 */
package app.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

class AlertDialogFragment : BaseDialogFragment() {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var customView: View? = null
    private var positiveText: CharSequence? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var neutralText: CharSequence? = null
    private var neutralListener: DialogInterface.OnClickListener? = null
    private var negativeText: CharSequence? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var items: Array<CharSequence>? = null
    private var itemsListener: DialogInterface.OnClickListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Each stored value is applied only when non-null. A button's listener is passed only together
     * with its text, so a button with no text never appears, even if it has a listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createAlertBuilder()
        title?.let(builder::setTitle)
        message?.let(builder::setMessage)
        customView?.let(builder::setView)
        positiveText?.let { builder.setPositiveButton(it, positiveListener) }
        negativeText?.let { builder.setNegativeButton(it, negativeListener) }
        neutralText?.let { builder.setNeutralButton(it, neutralListener) }

        items?.let { builder.setItems(it, itemsListener) }
        dismissListener?.let(builder::setOnDismissListener)

        return builder.create()
    }

    /**
     * After the base handling, the fragment's own dismiss is forwarded to the stored listener, if
     * one was set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * This overload keeps the title for the dialog only. Unlike the CharSequence override, it
     * never passes the title to the base setter, so that setter's handling is skipped.
     */
    fun setTitle(title: String?): AlertDialogFragment {
        this.title = title
        return this
    }

    /**
     * A title set through the base setters (a CharSequence or setTitleRes) is kept for the dialog
     * too.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        this.title = title
    }

    fun setMessage(message: CharSequence?): AlertDialogFragment {
        this.message = message
        return this
    }

    /**
     * The dismiss listener is called from the fragment when its dialog is dismissed.
     */
    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener): AlertDialogFragment {
        this.dismissListener = dismissListener
        return this
    }

    /**
     * Text and listener are always stored as a pair, so a later call replaces both at once.
     */
    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): AlertDialogFragment {
        this.positiveText = text
        this.positiveListener = listener
        return this
    }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): AlertDialogFragment {
        this.negativeText = text
        this.negativeListener = listener
        return this
    }
}
