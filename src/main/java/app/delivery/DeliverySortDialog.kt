/*
 * Shows a bottom dialog with three sort options. Tapping one stores its index and its label text
 * in `selectedIndex` and `sortOrder`, posts the dialog itself through `postResultByUuid`, then
 * dismisses. The receiver reads the choice from those two fields.
 */
package app.delivery

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.base.BaseDialogFragment
import app.scan.ViewIds
import com.gp.android.prirobex.R

class DeliverySortDialog : BaseDialogFragment() {
    var sortOrder: String = "时间倒序"
    var selectedIndex: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.delivery_sort)
    }

    private fun onSortOptionClick(clickedView: View) {
        when (clickedView) {
            // Each branch compares the clicked view with an option looked up by id, and the index
            // follows option order, 0 to 2.
            view?.findViewById<View>(ViewIds.firstSortOption) -> {
                selectedIndex = 0
                sortOrder = view!!.requireViewById<TextView>(ViewIds.firstSortOption).text.toString()
            }

            view?.findViewById<View>(ViewIds.secondSortOption) -> {
                selectedIndex = 1
                sortOrder = view!!.requireViewById<TextView>(ViewIds.secondSortOption).text.toString()
            }

            view?.findViewById<View>(ViewIds.thirdSortOption) -> {
                selectedIndex = 2
                sortOrder = view!!.requireViewById<TextView>(ViewIds.thirdSortOption).text.toString()
            }
        }
        // The dialog is posted before dismissal so the receiver gets it while its fields still
        // hold the new choice.
        postResultByUuid(this)
        dismissFragment()

    }

    override fun onInitView() {
        super.onInitView()
        setOnClickListeners(listOf(view?.findViewById<TextView>(ViewIds.firstSortOption), view?.findViewById<TextView>(ViewIds.secondSortOption), view?.findViewById<TextView>(ViewIds.thirdSortOption))) {
            onSortOptionClick(it)
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        // Reassigning the attributes pins the window to the bottom at full screen width, with
        // height fitted to the content.
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
