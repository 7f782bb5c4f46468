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
import app.filter.FilterInfo
import app.res.ViewIds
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

        // Window attributes are applied here because the dialog window only exists once the dialog
        // has started; with no dialog there is nothing to size.
        val dialog = dialog ?: return
        val dialogWindow = dialog.window!!
        val windowParams = dialogWindow.attributes
        windowParams.gravity = Gravity.END or Gravity.BOTTOM
        // The panel takes 70% of the screen width, e.g. 1080 px wide gives 756 px, anchored to the
        // bottom-right and full height.
        windowParams.width = (resources.displayMetrics.widthPixels * 0.70).toInt()
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.windowAnimations = R.style.BEX_Fragment_Filter
        dialogWindow.attributes = windowParams
    }

    override fun onInitView() {
        super.onInitView()

        // The filter is shared app state and is changed in place by the click handler, so every
        // reader of it sees the new selections.
        val filterInfo = AppManager.getInstance().network.filterInfo

        // Mode 1, the default, shows the mode section; any other value hides it.
        if (mode == 1){

            requireView().findViewById<TextView>(ViewIds.modeTitle).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.modeLayout).visibility = View.VISIBLE

        }else{

            requireView().findViewById<TextView>(ViewIds.modeTitle).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.modeLayout).visibility = View.GONE

        }

        if (filterInfo.interceptSubTypeList.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.interceptTitle).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.interceptContainer).visibility = View.GONE
        } else {
            // Entries are ordered by their Int value, so rows show in id order rather than map
            // order.
            for (item in filterInfo.interceptSubTypeList.entries.sortedWith(EntryValueComparator())) {
                val binding = DeliveryFilterCheckboxBinding.inflate(layoutInflater, requireView().findViewById<ViewGroup>(ViewIds.interceptContainer), false)
                // The row is inflated without attaching and then added, so each row's root becomes
                // a direct child of the container.
                requireView().findViewById<LinearLayout>(ViewIds.interceptContainer).addView(binding.root)
                // The row shows the map key, and confirm maps the label back to its id through
                // that same key.
                binding.checkBox.text = item.key
                // A row starts checked when its id is already among the selected sub-type ids.
                binding.checkBox.isChecked = filterInfo.subTypeIds.contains(item.value)
            }
        }

        if (filterInfo.signFlags.isNotEmpty()) {
            for (item in filterInfo.signFlags) {
                when (item) {
                    // This only checks boxes; a flag missing from the set leaves its box in its
                    // layout state.
                    FilterInfo.SignFlag.TO_SIGN -> requireView().findViewById<CheckBox>(ViewIds.toSignCheck).isChecked = true
                    FilterInfo.SignFlag.TO_DISPATCH -> requireView().findViewById<CheckBox>(ViewIds.toDispatchCheck).isChecked = true
                    else -> {}
                }
            }
        }

        if (filterInfo.visibleCompanies.isNotEmpty()) {
            // The company title appears only when at least one company is visible, and only listed
            // companies' boxes are made visible.
            requireView().findViewById<TextView>(ViewIds.companyTitle).visibility = View.VISIBLE

            for (item in filterInfo.visibleCompanies) {
                when (item) {
                    CourierCompany.BEX -> requireView().findViewById<CheckBox>(ViewIds.bexCheck).visibility = View.VISIBLE
                    CourierCompany.ZTO -> requireView().findViewById<CheckBox>(ViewIds.ztoCheck).visibility = View.VISIBLE
                    CourierCompany.YTO -> requireView().findViewById<CheckBox>(ViewIds.ytoCheck).visibility = View.VISIBLE
                    CourierCompany.STO -> requireView().findViewById<CheckBox>(ViewIds.stoCheck).visibility = View.VISIBLE
                    CourierCompany.YunDa -> requireView().findViewById<CheckBox>(ViewIds.yundaCheck).visibility = View.VISIBLE
                    CourierCompany.EMS -> requireView().findViewById<CheckBox>(ViewIds.emsCheck).visibility = View.VISIBLE
                    CourierCompany.TianTian -> requireView().findViewById<CheckBox>(ViewIds.tiantianCheck).visibility = View.VISIBLE
                    CourierCompany.SF -> requireView().findViewById<CheckBox>(ViewIds.sfCheck).visibility = View.VISIBLE
                    CourierCompany.JT -> requireView().findViewById<CheckBox>(ViewIds.jtCheck).visibility = View.VISIBLE
                    CourierCompany.FW -> requireView().findViewById<CheckBox>(ViewIds.fwCheck).visibility = View.VISIBLE
                    else -> {}
                }
            }
        }

        if (filterInfo.checkedCompanies.isNotEmpty()) {
            // Checking happens after visibility is set, so a company may be checked while its box
            // stays hidden.
            for (item in filterInfo.checkedCompanies) {
                when (item) {
                    CourierCompany.BEX -> requireView().findViewById<CheckBox>(ViewIds.bexCheck).isChecked = true
                    CourierCompany.ZTO -> requireView().findViewById<CheckBox>(ViewIds.ztoCheck).isChecked = true
                    CourierCompany.YTO -> requireView().findViewById<CheckBox>(ViewIds.ytoCheck).isChecked = true
                    CourierCompany.STO -> requireView().findViewById<CheckBox>(ViewIds.stoCheck).isChecked = true
                    CourierCompany.YunDa -> requireView().findViewById<CheckBox>(ViewIds.yundaCheck).isChecked = true
                    CourierCompany.EMS -> requireView().findViewById<CheckBox>(ViewIds.emsCheck).isChecked = true
                    CourierCompany.TianTian -> requireView().findViewById<CheckBox>(ViewIds.tiantianCheck).isChecked = true
                    CourierCompany.SF -> requireView().findViewById<CheckBox>(ViewIds.sfCheck).isChecked = true
                    CourierCompany.JT -> requireView().findViewById<CheckBox>(ViewIds.jtCheck).isChecked = true
                    CourierCompany.FW -> requireView().findViewById<CheckBox>(ViewIds.fwCheck).isChecked = true
                    else -> {}
                }
            }
        }

        setOnClickListeners(listOf(
                requireView().findViewById<TextView>(ViewIds.reset),
                requireView().findViewById<TextView>(ViewIds.confirm)
        )) {
            // Both buttons first empty the shared filter's three selections, so reset posts a
            // filter with nothing selected and confirm rebuilds the selections from the current
            // check states.
            filterInfo.subTypeIds.clear()
            filterInfo.signFlags.clear()
            filterInfo.checkedCompanies.clear()

            if (it == requireView().findViewById<TextView>(ViewIds.reset)) {
                // Reset returns right after dismissing, so the shared dismiss below runs only for
                // confirm.
                postResultByUuid(filterInfo)
                dismissFragment()

                return@setOnClickListeners
            }

            if (it == requireView().findViewById<TextView>(ViewIds.confirm)) {
                val interceptView = requireView().findViewById<LinearLayout>(ViewIds.interceptContainer)
                val interceptViewCount = interceptView.childCount

                if (interceptViewCount > 0) {
                    for (i in 0 until interceptViewCount) {
                        // Only direct children whose root is a CheckBox are read; a checked label
                        // missing from the map adds no id.
                        val interceptChild = interceptView.getChildAt(i)

                        if (interceptChild is CheckBox && interceptChild.isChecked) {
                            // The checkbox text is used as the map key.
                            filterInfo.interceptSubTypeList[interceptChild.text]?.let { interceptId ->
                                filterInfo.subTypeIds.add(interceptId)
                            }
                        }
                    }
                }

                if (requireView().findViewById<CheckBox>(ViewIds.toSignCheck).isChecked) {
                    filterInfo.signFlags.add(FilterInfo.SignFlag.TO_SIGN)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.toDispatchCheck).isChecked) {
                    filterInfo.signFlags.add(FilterInfo.SignFlag.TO_DISPATCH)
                }

                // Companies are re-added in this fixed order, whatever order they had before.
                if (requireView().findViewById<CheckBox>(ViewIds.bexCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.BEX)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.ztoCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.ZTO)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.ytoCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.YTO)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.stoCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.STO)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.yundaCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.YunDa)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.emsCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.EMS)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.tiantianCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.TianTian)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.sfCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.SF)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.jtCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.JT)
                }

                if (requireView().findViewById<CheckBox>(ViewIds.fwCheck).isChecked) {
                    filterInfo.checkedCompanies.add(CourierCompany.FW)
                }


                postResultByUuid(filterInfo)
            }

            dismissFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.layout.delivery_filter)
    }

    /**
     * This must be called before the view is initialised to take effect, since the mode is read
     * only there.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * 按条目的值排序。
     */
    internal class EntryValueComparator : Comparator<Any> {

        /**
         * Both arguments must be Map.Entry objects with Int or null values, or the casts throw.
         * compareValues sorts a null value before any number.
         */
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as Map.Entry<*, *>).value as Int?, (o2 as Map.Entry<*, *>).value as Int?)
        }
    }
}
