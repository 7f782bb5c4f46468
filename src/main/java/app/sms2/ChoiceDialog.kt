/*
 * Builds a scrolling column with an optional title line and one tappable TextView per item. A tap
 * posts that view's text as the result and closes the dialog. setItems must run before the view is
 * created, because onCreateView reads the list once.
 */
package app.sms2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseDialogFragment

/**
 * A list of text choices; a tap posts the chosen text to the caller (addCallback) and closes.
 */
open class ChoiceDialog : BaseDialogFragment() {
    protected var dialogTitle: String? = null
    private var items: List<String> = emptyList()
    private val itemViews = mutableListOf<TextView>()

    fun setItems(list: List<String>): ChoiceDialog {
        items = list
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        // The title row stays out of itemViews, so it takes no clicks.
        dialogTitle?.let { list.addView(TextView(context).apply { text = it; setPadding(32, 32, 32, 16) }) }
        // Cleared so that a view rebuilt after the first one does not keep clicks bound to old
        // TextViews.
        itemViews.clear()
        for (item in items) {
            val view = TextView(context).apply { text = item; setPadding(32, 24, 32, 24) }
            itemViews.add(view)
            list.addView(view)
        }
        return ScrollView(context).apply { addView(list) }
    }

    override fun onInitView() {
        super.onInitView()
        setOnClickListeners(itemViews) {
            postResultToSelf((it as TextView).text.toString())
            dismissFragment()
        }
    }
}
