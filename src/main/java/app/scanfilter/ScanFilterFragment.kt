/*
 * Shows a side-panel dialog of scan filters and turns the chosen buttons into query values held by
 * AppManager's storage. onInitView builds a flat list of four groups, each a title item followed
 * by its children. It restores every item's checked flag from storage.expanded by name and hands
 * the list to ScanFilterAdapter. The reset button clears storage and all flags. The confirm button
 * records every flag, sorts the checked items by group into lists and a date range, stores them,
 * refreshes and closes. mode picks which status labels appear.
 */
package app.scanfilter

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.base.BaseDialogFragment
import app.ext.endOfDay
import app.ext.startOfDay
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import courier.ParcelStatus
import app.scan.ViewIds
import push.PushStatus
import org.joda.time.DateTime

class ScanFilterFragment : BaseDialogFragment() {

    /**
     * 0 lists "等待上传" and "上传失败"; any other value lists the five push states.
     */
    private var mode = 0
    val viewAdapter = ScanFilterAdapter()

    override fun onInitView() {
        super.onInitView()
        // Two columns, set before the adapter is attached at the end of this method so the
        // adapter's span lookup gets installed.
        view!!.findViewById<RecyclerView>(ViewIds.bulkPush).layoutManager = GridLayoutManager(context, 2)
        val filterItems = viewAdapter.dataList
        // Cleared first so building the view again does not duplicate entries.
        filterItems.clear()
        // Only this group passes isExpanded, so date buttons are single-choice and the other
        // groups allow several choices.
        FilterItem.create(
            "扫描时间", listOf("今天", "昨天", "近3天"), true
        ).also { item ->
            filterItems.add(item)
            filterItems.addAll(item.children)
        }
        FilterItem.create(
            "状态",
            if (mode == 0) listOf("等待上传", "上传失败") else listOf(
                "推送中", "重新推送中", "确认中", "重新确认中", "推送成功"
            )
        ).also { item ->
            filterItems.add(item)
            filterItems.addAll(item.children)
        }
        FilterItem.create(
            "业务类型", ParcelStatus.values().map { it.label }
        ).also { item ->
            filterItems.add(item)
            filterItems.addAll(item.children)
        }
        FilterItem.create(
            "快递品牌", CourierCompany.getAllCompanies().map { it.label })
            .also { item ->
                filterItems.add(item)
                filterItems.addAll(item.children)
            }
        val states =
            AppManager.getInstance().storage.expanded
        // Titles are looked up too; any name missing from the map starts unchecked.
        filterItems.forEach { item -> item.isChecked = states[item.name] ?: false }

        view!!.findViewById<RecyclerView>(ViewIds.bulkPush).adapter = viewAdapter
        // Both buttons share one handler that tells them apart by comparing the clicked view.
        setOnClickListeners(
            listOf(
                view?.findViewById<TextView>(ViewIds.reset),
                view?.findViewById<TextView>(ViewIds.confirm)
            )
        ) { onFilterButtonClick(states, it) }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.window!!.apply {
                attributes = attributes.apply {
                    gravity = Gravity.END or Gravity.BOTTOM
                    // On a 1080-pixel-wide screen the panel is 810 pixels wide and fills the
                    // height.
                    width = (resources.displayMetrics.widthPixels * 0.75).toInt()
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    windowAnimations = R.style.BEX_Fragment_Filter
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.scan_filter)
    }

    /**
     * Read only while onInitView builds the status group, so it must be called before that.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    private fun onFilterButtonClick(
        states: HashMap<String, Boolean>,
        it: View
    ) {
        when (it) {
            view?.findViewById<View>(ViewIds.reset) -> {
                AppManager.getInstance().storage.reset()
                viewAdapter.dataList.forEach { item -> item.isChecked = false }
                viewAdapter.notifyDataSetChanged()
            }
            view?.findViewById<View>(ViewIds.confirm) -> {
                val viewModel = AppManager.getInstance().storage
                val categories = ArrayList<String>()
                val productNames = ArrayList<String>()
                val quality_of_services = ArrayList<Int>()
                val labels = ArrayList<Int>()
                var begin: DateTime? = null
                var end: DateTime? = null
                var isEmpty = true
                for (item in viewAdapter.dataList) {
                    // Every item's flag, checked or not, is recorded before unchecked items are
                    // skipped.
                    states[item.name] = item.isChecked
                    if (!item.isChecked) {
                        continue
                    }
                    // A child's type is its group's title, so this branch selects how the item is
                    // translated.
                    when (item.type) {
                        "状态" -> item.run {
                            // The two upload states go to categories as strings; the push states
                            // add PushStatus codes instead.
                            when (name) {
                                "推送中" -> quality_of_services.add(PushStatus.Pushing.code)
                                "确认中" -> quality_of_services.add(PushStatus.Acking.code)
                                "上传失败" -> categories.add("STATUS_FAILURE")
                                "推送成功" -> quality_of_services.add(PushStatus.Pushed.code)
                                "重新推送中" -> quality_of_services.add(PushStatus.RePushing.code)
                                "重新确认中" -> quality_of_services.add(PushStatus.ReAcking.code)
                                "等待上传" -> categories.add("STATUS_PENDING")
                            }
                        }
                        "业务类型" -> when (item.name) {
                            // A label not listed here adds no code but still counts as a choice.
                            ParcelStatus.ARRIVE.label -> productNames.add(ParcelStatus.ARRIVE.code)
                            ParcelStatus.DISPATCH.label -> productNames.add(ParcelStatus.DISPATCH.code)
                            ParcelStatus.COMBINE.label -> productNames.add(ParcelStatus.COMBINE.code)
                            ParcelStatus.SIGN.label -> productNames.add(ParcelStatus.SIGN.code)
                            ParcelStatus.PROBLEM.label -> productNames.add(ParcelStatus.PROBLEM.code)
                        }
                        "快递品牌" -> CourierCompany.getAllCompanies().firstOrNull { company -> company.label == item.name }
                            ?.let { company -> labels.add(company.id) }
                        "扫描时间" -> when (item.name) {
                            "今天" -> {
                                // Today from its start to its end.
                                begin = DateTime.now().startOfDay()
                                end = DateTime.now().endOfDay()
                            }
                            "昨天" -> {
                                begin = DateTime.now().minusDays(1).startOfDay()
                                end = DateTime.now().minusDays(1).endOfDay()
                            }
                            "近3天" -> {
                                // If now is the 10th, begin is the start of the 8th and end the
                                // end of the 10th: three calendar days.
                                begin = DateTime.now().minusDays(2).startOfDay()
                                end = DateTime.now().endOfDay()
                            }
                        }
                    }
                    // Reached only for checked items, so any single choice prevents the reset
                    // below.
                    isEmpty = false
                }
                when {
                    isEmpty -> {
                        // With nothing checked, storage is reset instead of being given empty
                        // values.
                        viewModel.reset()
                    }
                    else -> {
                        // Both stay null when no date button was checked.
                        viewModel.start = begin
                        viewModel.end = end
                        // Every group is written, so a group with no choices clears whatever
                        // value storage held before.
                        viewModel.names = if (productNames.isNotEmpty()) productNames else null
                        viewModel.setCategories(if (categories.isNotEmpty()) categories else null)
                        viewModel.ids = if (quality_of_services.isNotEmpty()) quality_of_services else null
                        viewModel.setYears(if (labels.isNotEmpty()) labels else null)
                        viewModel.applyFilter()
                    }
                }
                // Refresh and dismiss run after either branch.
                viewModel.refresh(true)
                dismiss()
            }
        }
    }

    /**
     * One class serves titles and buttons; viewType holds the layout id the adapter switches on.
     */
    class FilterItem(
        val name: String,
        val type: String,
        override val viewType: Int,
        var isChecked: Boolean = false,
        val group: String = "",
        val spanSize: Int = 1
    ) :
        BaseAdapter.TypedItem {
        companion object {
            fun create(
                groupName: String,
                childNames: List<String>,
                isExpanded: Boolean = false
            ): FilterItem {
                // The title uses the group name as both name and type, and spanSize 2 makes it
                // fill a full grid row.
                return FilterItem(
                    groupName,
                    groupName,
                    R.layout.scan_filter_item_title,
                    spanSize = 2
                ).also {
                    // A non-empty group makes the children single-choice
                    val group = if (isExpanded) groupName else ""
                    // Children keep span 1, two per row, and carry groupName as type for the
                    // confirm handler.
                    childNames.forEach { child ->
                        it.children.add(
                            FilterItem(
                                child,
                                groupName,
                                R.layout.scan_filter_item_button,
                                group = group
                            )
                        )
                    }
                }
            }
        }

        /**
         * Filled by create, but the adapter only shows children once the caller adds them after
         * their title.
         */
        val children = ArrayList<FilterItem>()
    }
}
