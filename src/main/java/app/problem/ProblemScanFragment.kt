/*
 * Collects scanned problem bills in a list before submission. A scan goes first to the operator
 * panel, then is checked in order for empty input, a code that isFileCached rejects, and a
 * duplicate row. A new bill becomes a ProblemScan, which is added only after queryRecordStatus
 * answers true; while that check runs, busy drops further scans. The adapter's dataList is the
 * single store: rows are added at the top and leave through their delete button, the type page or
 * upload, and each change refreshes the count line.
 */
package app.problem

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseScanFragment
import app.base.ScanBottomSheetFragment
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.isFileCached
import app.repair.OperatorFragment
import app.scan.ViewIds
import app.scan.model.ProblemScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import courier.CourierCompany

/**
 * Problem-parcel scan screen (问题件): each scanned bill passes the server check and becomes a
 * ProblemScan row; a row opens ProblemSingleTypeFragment to pick its type, description and photos,
 * and 批量提交 hands the rows to ProblemBatchFragment for upload.
 */
class ProblemScanFragment : ScanBottomSheetFragment() {

    /**
     * Set while a record check is pending; cleared in its callback whatever the answer.
     */
    private var busy = false

    private val operatorPanel = OperatorFragment()

    private val adapter = object : BaseRecyclerAdapter<ProblemScan>(R.layout.arrive_item) {
        override fun onBind(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val text = holder.itemView.findViewById<TextView>(ViewIds.tvBillCode)
            // A bill with no resolved company still gets the OTHER icon.
            val company = item.item ?: CourierCompany.OTHER
            getIconDrawable(company.iconRes)?.let { kitInstance.resourceKit.setLeftDrawable(text, it) }
            text.text = "${item.billCode}\n${item.problemType?.name ?: "未选择问题件类型"}"
            val delete = holder.itemView.findViewById<TextView>(ViewIds.tvDelete)
            delete.text = "删除"
            setOnClickListener(delete) { removeItem(item) }
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            val item = getItem(position) ?: return
            ProblemSingleTypeFragment().also { fragment ->
                fragment.problem = item
                fragment.viewOnly = false
                // A result of 2 removes the row; any other result only redraws it, which shows a
                // newly chosen type.
                fragment.putCallbackByUuid { result ->
                    if (result == 2) removeItem(item) else notifyDataSetChanged()
                }
            }.showInContext(requireContext())
        }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("问题件")
        inflateInputLayout(R.layout.problem_scan)
        val list = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        setBehaviorPeek(list)
        delegate.addFragment(R.id.flOperator, operatorPanel)
        delegate.initRecyclerView(list)
        list.adapter = adapter
        setOnClickListener(requireView().findViewById<View>(R.id.tvSubmit)) { openBatch() }
        refreshScanCount()
        // The type tree is loaded now, so the type pickers find it ready.
        AppManager.getInstance().createProblemItemRepository().problemTypes()
    }

    override fun onResume() {
        super.onResume()
        // Rows uploaded from the batch screen leave this list.
        if (adapter.dataList.removeAll { it.isUploaded }) {
            // Redraw and recount only when removeAll actually dropped a row.
            adapter.notifyDataSetChanged()
            refreshScanCount()
        }
    }

    override fun onScanResult(data: BaseScanFragment.ScanResult) {
        super.onScanResult(data)
        // Scans are ignored while the page is cancelable or a check is pending.
        if (isCancelable || busy) return
        // A scan that matches an operator code switches the operator and is not treated as a bill.
        if (operatorPanel.selectOperatorByCode(data.content)) return
        val code = data.content?.trim().orEmpty()
        when {
            code.isEmpty() -> showForDuration("请输入单号", 200L)
            !isFileCached(code) -> showForDuration("单号错误", 200L)
            // Duplicates are matched on the trimmed code against the rows listed now, so a deleted
            // bill can be scanned again.
            adapter.dataList.any { it.billCode == code } -> {
                AppManager.getInstance().createSoundPlayer().playDhCf()
                showForDuration("单号重复:$code", 200L)
            }
            else -> checkAndAdd(ProblemScan().apply {
                // The scan type is kept in count, and the current operator's code and the device
                // id go with the row.
                count = data.type
                billCode = code
                item = AppManager.getInstance().createCompanyResolver().resolveCompany(code)
                scanEmployeeCode = operatorPanel.getCurrent().code
                deviceId = AppManager.getInstance().deviceId
            })
        }
    }

    private fun checkAndAdd(item: ProblemScan) {
        busy = true
        AppManager.getInstance().createScanResultHandler().queryRecordStatus(this, item) { ok ->
            busy = false
            // The input is cleared for any answer; only true adds the row, while false or null
            // drops it.
            view?.findViewById<TextInputView>(ViewIds.vInputView)?.setInputText("")
            if (ok == true) {
                // Newest first, and the list scrolls to the top to show it.
                adapter.dataList.add(0, item)
                adapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)
                refreshScanCount()
            }
        }
    }

    private fun removeItem(item: ProblemScan) {
        adapter.dataList.remove(item)
        adapter.notifyDataSetChanged()
        refreshScanCount()
    }

    private fun openBatch() {
        if (adapter.itemCount == 0) {
            setStatusText("请先扫描问题件")
            return
        }
        ProblemBatchFragment().also {
            // A copy, so rows later removed here stay in the batch page's list.
            it.problems = adapter.dataList.toList()
        }.showInContext(requireContext())
    }

    private fun refreshScanCount() {
        view?.findViewById<TextView>(ViewIds.tvScanCount)?.text = SpannableStringBuilder()
            .appendColoredText("扫描数量:", getColor(R.color.color_666666))
            .appendColoredText(" ${adapter.itemCount} ", getColor(R.color.colorPrimary))
    }
}
