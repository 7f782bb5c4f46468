/*
 * Renders the flat filter list as a grid of group titles and toggle buttons, keeping each button's
 * selection in its item's isChecked flag. Binding picks the view by each item's viewType. A click
 * flips the flag, clears any other checked item of the same non-empty group, and redraws the list.
 * A span lookup installed on attach lets each item set how many grid columns it covers.
 */
package app.scanfilter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.scanfilter.ScanFilterFragment.FilterItem
import com.gp.android.prirobex.R
import app.scan.ViewIds
import app.adapter.BaseRecyclerAdapter.BaseViewHolder

class ScanFilterAdapter : BaseAdapter<FilterItem>() {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        when (item.viewType) {
            R.layout.scan_filter_item_button -> {
                with(holder.itemView.findViewById<TextView>(ViewIds.dialog)) {
                    text = item.name
                    isSelected = item.isChecked
                    // Title items get no listener, so only buttons can change isChecked through
                    // the UI.
                    setOnClickListener { onItemClick(item, it) }
                }

            }
            R.layout.scan_filter_item_title -> {
                holder.itemView.findViewById<TextView>(ViewIds.userPass).text = item.name
            }
        }
    }

    private fun onItemClick(item: FilterItem, view: View) {
        val originValue = !item.isChecked
        // Selecting an item clears the other selected item of the same group
        if (item.group.isNotEmpty() && originValue) {
            // The clicked item is still unchecked here, so the search can only find another item;
            // deselecting leaves the group with nothing chosen.
            dataList.firstOrNull { item.group == it.group && it.isChecked }?.isChecked = false
        }
        item.isChecked = originValue
        // The whole list is redrawn so both the newly selected and the cleared button refresh.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The lookup is only installed if a GridLayoutManager is already set when the adapter
        // attaches.
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = getItem(position).spanSize
            }
    }
}
