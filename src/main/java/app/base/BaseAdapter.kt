package app.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter

/**
 * List adapter with several row layouts: each item names its own layout as its view type.
 */
abstract class BaseAdapter<T : BaseAdapter.TypedItem> : RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder>() {

    /** An item that knows the layout it is shown with. */
    interface TypedItem {
        val viewType: Int
    }

    val dataList = ArrayList<T>()

    fun getItem(position: Int): T = dataList[position]

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter.BaseViewHolder =
        BaseRecyclerAdapter.BaseViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
}
