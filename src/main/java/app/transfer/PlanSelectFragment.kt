/*
 * A bottom-anchored dialog that lists meal packages and reports the one the user taps. The caller
 * fills the list with setPlans before the view is built, because initRecyclerView hands plans to
 * the adapter only once. A tapped row goes from PlanAdapter.onItemClick through itemClick to
 * onSelect, and then the dialog is dismissed. The close button only dismisses.
 */
package app.transfer

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialogFragment
import app.ext.formatWithComma
import app.ext.setDialogBottom
import com.gp.android.prirobex.R
import model.MealPackage
import app.adapter.BaseRecyclerAdapter
import app.scan.ViewIds

class PlanSelectFragment : BaseDialogFragment()
{
    val plans = ArrayList<MealPackage>()
    /**
     * Must be assigned before any row is tapped; only itemClick reads it.
     */
    lateinit var onSelect : (MealPackage) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.transfer_plan_select)
    }

    override fun onInitView() {
        super.onInitView()
        initRecyclerView()
        bindConfirmButton()
    }

    override fun onStart() {
        super.onStart()
        setDialogBottom()
    }

    private fun initRecyclerView() {
        delegate.initRecyclerView(view?.findViewById(ViewIds.recyclerView))
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)) . adapter = adapter
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)) . itemAnimator = null
        adapter.setData(plans)
    }

    private fun bindConfirmButton() {
        val button = view?.findViewById<View>(ViewIds.closeButton)
        setOnClickListeners(listOf(button)) { view ->
            onConfirmClick(view)
        }
    }

    fun setPlans(list : List<MealPackage>) {
        // Replaces the contents in place; the adapter receives this list only in initRecyclerView.
        plans.clear()
        plans.addAll(list)
    }

    private fun onConfirmClick(view:View?) {
        if (view == this.view?.findViewById<View>(ViewIds.closeButton)) {
            dismiss()
        }
    }

    /**
     * Reports the chosen plan before dismiss runs, so onSelect always sees the dialog still present.
     */
    private val itemClick : (MealPackage) ->Unit = {
        onSelect(it)
        dismiss()
    }

    /**
     * Lazy, so itemClick is already initialised when the adapter is first built during onInitView.
     */
    private val adapter by lazy {
        PlanAdapter(itemClick) 
    }

    class PlanAdapter(select: (MealPackage) -> Unit) : BaseRecyclerAdapter<MealPackage>(R.layout.transfer_plan_select_item) {

        private val selectListener = select
        override fun onBindItem(holder: BaseViewHolder, i: Int) {
            val info = getItem(i)
            (holder.itemView.findViewById<TextView>((ViewIds.nameText))) .setText((info.name?:"") + (info.type?:""))
            val text = "余：" + (info.balance?.let { formatWithComma(it) }) + (info.unit?:"")
            (holder.itemView.findViewById<TextView>((ViewIds.balanceText))) .setText(text)
        }

        override fun onItemClick(holder: BaseViewHolder?, i: Int) {
            // Rows with no item are ignored instead of reaching the listener.
            val info = getItem(i) ?: return
            selectListener.invoke(info)
        }
    }
}
