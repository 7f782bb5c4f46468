/*
 * Reuses BaseRecyclerAdapter's click wiring and binding chain but inflates per view type instead
 * of from one fixed layout, which is why 0 is passed as layoutRes.
 */
package app.base

import android.view.LayoutInflater
import android.view.ViewGroup
import app.adapter.BaseRecyclerAdapter

/**
 * List adapter for rows of several kinds: each item names its row layout as its view type.
 */
open class BaseAdapter<T : BaseAdapter.TypedItem> : BaseRecyclerAdapter<T>(0) {

    override fun getItemViewType(position: Int): Int {
        // A position with no item maps to 0.
        return getItem(position)?.viewType ?: 0
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    interface TypedItem {
        /** The layout id of the row that shows this item. */
        val viewType: Int
    }
}
