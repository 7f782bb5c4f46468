/*
 * Shows a filter panel as a dialog docked to the bottom-right edge, reads the shared search state
 * from AppManager's network object, and writes the user's choices back into that same object.
 * onStart sizes the window, and onInitView builds the controls from the state's item filters, sign
 * flags, excluded companies and queried companies, then wires the reset and confirm buttons. Both
 * buttons first clear the type ids, counts and queries. Confirm refills them from the checked
 * boxes, and both buttons post the state object via postResultByUuid before dismissing.
 */
package app.delivery

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialogFragment
import app.binding.DeliveryFilterCheckboxBinding
import sign.query.FilterInfo
import app.scan.ViewIds
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class DeliveryFilterFragment : BaseDialogFragment() {

    /**
     * 当前模式。
     */
    private var mode = 1

    override fun onStart() {
        super.onStart()

        // With no dialog there is no window to size, so the method returns early; the !! on the
        // next line throws if the dialog has no window.
        val dialog = dialog ?: return
        val dialogWindow = dialog.window!!
        val windowParams = dialogWindow.attributes
        windowParams.gravity = Gravity.END or Gravity.BOTTOM
        // Uses 70% of the screen width, truncated: a 1080 px wide screen gives 756 px, and with
        // MATCH_PARENT height and END|BOTTOM gravity the panel covers the right side.
        windowParams.width = (resources.displayMetrics.widthPixels * 0.70).toInt()
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.windowAnimations = R.style.BEX_Fragment_Filter
        // Reassigning the attributes is what makes the window apply the edited values.
        dialogWindow.attributes = windowParams
    }

    override fun onInitView() {
        super.onInitView()

        // The click handler below closes over this same reference, so the state shown here is the
        // object that is later cleared, refilled and posted.
        val filterInfo = AppManager.getInstance().network.searchState

        // Mode 1 shows the mode section and every other value hides it, so setMode must be called
        // before this runs.
        if (mode == 1){

            requireView().requireViewById<TextView>(ViewIds.modeTitle).visibility = View.VISIBLE
            requireView().requireViewById<LinearLayout>(ViewIds.modeLayout).visibility = View.VISIBLE

        }else{

            requireView().requireViewById<TextView>(ViewIds.modeTitle).visibility = View.GONE
            requireView().requireViewById<LinearLayout>(ViewIds.modeLayout).visibility = View.GONE

        }

        // With no item filters the whole intercept section is hidden; otherwise one checkbox row
        // is added for each entry.
        if (filterInfo.getItemFilters().isEmpty()) {
            requireView().requireViewById<TextView>(ViewIds.interceptTitle).visibility = View.GONE
            requireView().requireViewById<LinearLayout>(ViewIds.interceptContainer).visibility = View.GONE
        } else {
            // Entries are ordered by their Int value, so {"A"=3, "B"=1} gives row B, then row A.
            // The key becomes the label, and the box starts checked when the value is among the
            // stored type ids.
            for (item in filterInfo.getItemFilters().entries.sortedWith(EntryValueComparator())) {
                // attachToParent is false, so the parent supplies layout params without the view
                // being added; the addView on the next line then adds it once.
                val binding = DeliveryFilterCheckboxBinding.inflate(layoutInflater, requireView().requireViewById<ViewGroup>(ViewIds.interceptContainer), false)
                requireView().requireViewById<LinearLayout>(ViewIds.interceptContainer).addView(binding.root)
                binding.checkBox.text = item.key
                binding.checkBox.isChecked = filterInfo.getTypeIds().contains(item.value)
            }
        }

        // Each stored sign flag ticks its matching checkbox, and other flags are ignored; boxes
        // are never unticked here, so absent flags leave whatever state the layout gives them.
        if (filterInfo.getCounts().isNotEmpty()) {
            for (item in filterInfo.getCounts()) {
                when (item) {
                    FilterInfo.SignFlag.TO_SIGN -> requireView().requireViewById<CheckBox>(ViewIds.toSignCheck).isChecked = true
                    FilterInfo.SignFlag.TO_DISPATCH -> requireView().requireViewById<CheckBox>(ViewIds.toDispatchCheck).isChecked = true
                    else -> {}
                }
            }
        }

        // Company boxes become visible only for companies in the exclude filters, and the title
        // shows only when that list is non-empty; companies outside the ten listed cases are
        // skipped.
        if (filterInfo.getExcludeFilters().isNotEmpty()) {
            requireView().requireViewById<TextView>(ViewIds.companyTitle).visibility = View.VISIBLE

            for (item in filterInfo.getExcludeFilters()) {
                when (item) {
                    CourierCompany.BEX -> requireView().requireViewById<CheckBox>(ViewIds.bexCheck).visibility = View.VISIBLE
                    CourierCompany.ZTO -> requireView().requireViewById<CheckBox>(ViewIds.ztoCheck).visibility = View.VISIBLE
                    CourierCompany.YTO -> requireView().requireViewById<CheckBox>(ViewIds.ytoCheck).visibility = View.VISIBLE
                    CourierCompany.STO -> requireView().requireViewById<CheckBox>(ViewIds.stoCheck).visibility = View.VISIBLE
                    CourierCompany.YunDa -> requireView().requireViewById<CheckBox>(ViewIds.yundaCheck).visibility = View.VISIBLE
                    CourierCompany.EMS -> requireView().requireViewById<CheckBox>(ViewIds.emsCheck).visibility = View.VISIBLE
                    CourierCompany.TianTian -> requireView().requireViewById<CheckBox>(ViewIds.tiantianCheck).visibility = View.VISIBLE
                    CourierCompany.SF -> requireView().requireViewById<CheckBox>(ViewIds.sfCheck).visibility = View.VISIBLE
                    CourierCompany.JT -> requireView().requireViewById<CheckBox>(ViewIds.jtCheck).visibility = View.VISIBLE
                    CourierCompany.FW -> requireView().requireViewById<CheckBox>(ViewIds.fwCheck).visibility = View.VISIBLE
                    else -> {}
                }
            }
        }

        // Queried companies set the checked state of their boxes, separately from the visibility
        // set above.
        if (filterInfo.getQueries().isNotEmpty()) {
            for (item in filterInfo.getQueries()) {
                when (item) {
                    CourierCompany.BEX -> requireView().requireViewById<CheckBox>(ViewIds.bexCheck).isChecked = true
                    CourierCompany.ZTO -> requireView().requireViewById<CheckBox>(ViewIds.ztoCheck).isChecked = true
                    CourierCompany.YTO -> requireView().requireViewById<CheckBox>(ViewIds.ytoCheck).isChecked = true
                    CourierCompany.STO -> requireView().requireViewById<CheckBox>(ViewIds.stoCheck).isChecked = true
                    CourierCompany.YunDa -> requireView().requireViewById<CheckBox>(ViewIds.yundaCheck).isChecked = true
                    CourierCompany.EMS -> requireView().requireViewById<CheckBox>(ViewIds.emsCheck).isChecked = true
                    CourierCompany.TianTian -> requireView().requireViewById<CheckBox>(ViewIds.tiantianCheck).isChecked = true
                    CourierCompany.SF -> requireView().requireViewById<CheckBox>(ViewIds.sfCheck).isChecked = true
                    CourierCompany.JT -> requireView().requireViewById<CheckBox>(ViewIds.jtCheck).isChecked = true
                    CourierCompany.FW -> requireView().requireViewById<CheckBox>(ViewIds.fwCheck).isChecked = true
                    else -> {}
                }
            }
        }

        // One handler serves both buttons and tells them apart by comparing the clicked view with
        // each looked-up view.
        setOnClickListeners(listOf(
                requireView().requireViewById<TextView>(ViewIds.reset),
                requireView().requireViewById<TextView>(ViewIds.confirm)
        )) {
            // Clearing runs before the button check, so reset posts the state with empty type ids,
            // counts and queries, while item filters and exclude filters stay untouched.
            filterInfo.getTypeIds().clear()
            filterInfo.getCounts().clear()
            filterInfo.getQueries().clear()

            if (it == requireView().requireViewById<TextView>(ViewIds.reset)) {
                postResultByUuid(filterInfo)
                dismissFragment()

                return@setOnClickListeners
            }

            // Confirm rebuilds the three cleared collections purely from the current checkbox
            // states.
            if (it == requireView().requireViewById<TextView>(ViewIds.confirm)) {
                val interceptView = requireView().requireViewById<LinearLayout>(ViewIds.interceptContainer)
                val interceptViewCount = interceptView.childCount

                if (interceptViewCount > 0) {
                    // A child counts only when it is itself a CheckBox and checked; its label is
                    // looked up in the item filters, and the matching id, if there is one, is
                    // added to the type ids.
                    for (i in 0 until interceptViewCount) {
                        val interceptChild = interceptView.getChildAt(i)

                        if (interceptChild is CheckBox && interceptChild.isChecked) {
                            // The checkbox text, as a String, is used as the map key.
                            filterInfo.getItemFilters()[interceptChild.text.toString()]?.let { interceptId ->
                                filterInfo.getTypeIds().add(interceptId)
                            }
                        }
                    }
                }

                // Each checked box adds its flag or company in a fixed order: the sign flags
                // first, then the ten companies in the order listed.
                if (requireView().requireViewById<CheckBox>(ViewIds.toSignCheck).isChecked) {
                    filterInfo.getCounts().add(FilterInfo.SignFlag.TO_SIGN)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.toDispatchCheck).isChecked) {
                    filterInfo.getCounts().add(FilterInfo.SignFlag.TO_DISPATCH)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.bexCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.BEX)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.ztoCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.ZTO)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.ytoCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.YTO)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.stoCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.STO)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.yundaCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.YunDa)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.emsCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.EMS)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.tiantianCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.TianTian)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.sfCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.SF)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.jtCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.JT)
                }

                if (requireView().requireViewById<CheckBox>(ViewIds.fwCheck).isChecked) {
                    filterInfo.getQueries().add(CourierCompany.FW)
                }


                // The posted result is the same shared state object that was mutated above, not a
                // separate copy.
                postResultByUuid(filterInfo)
            }

            // Confirm reaches this line after its result has been posted; reset has already
            // returned after dismissing.
            dismissFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate, which the fragment lifecycle runs before any view is created.
        setLayoutId(R.layout.delivery_filter)
    }

    /**
     * Takes effect only if called before onInitView, because mode is read there once.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * 按条目的值排序。
     */
    internal class EntryValueComparator : Comparator<Any> {

        /**
         * Casts each argument to a map entry with an Int? value. compareValues orders null first,
         * so an entry with a null value sorts before any number, and a non-entry or non-Int value
         * throws ClassCastException.
         */
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as Map.Entry<*, *>).value as Int?, (o2 as Map.Entry<*, *>).value as Int?)
        }
    }
}
