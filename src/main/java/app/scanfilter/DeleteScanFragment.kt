/*
 * Lets the user delete not-yet-uploaded scan records by scanning a bill code. Five toggle buttons
 * mark which scan types to target. On each scan result, while the fragment is not cancelable,
 * deleteSelected runs inside runAsyncLiveData and onDeleteFinished observes its result.
 * deleteSelected builds one probe record per selected type carrying the scanned code, looks each
 * up in the repository, deletes what it finds and returns the deleted records. onDeleteFinished
 * prepends them to the list and updates the running count. After a delay it disables the options
 * menu that onScanResult enabled.
 */
package app.scanfilter

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseScanFragment
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.toNonNullString
import app.scan.model.ArriveScan
import app.scan.model.BaseScanRecord
import app.scan.model.CombineScan
import app.scan.model.DispatchScan
import app.scan.model.ProblemScan
import app.scan.model.SignRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class DeleteScanFragment : BaseScanFragment() {
    /**
     * One data manager per fragment serves both the lookups and the deletions.
     */
    private val repository = AppManager.getInstance().createDataManager()
    private val tv_arrive get() = requireView().findViewById<TextView>(R.id.tv_arrive)
    private val tv_dispatch get() = requireView().findViewById<TextView>(R.id.tv_dispatch)
    private val tv_combine get() = requireView().findViewById<TextView>(R.id.tv_combine)
    private val tv_sign get() = requireView().findViewById<TextView>(R.id.tv_sign)
    private val tv_problem get() = requireView().findViewById<TextView>(R.id.tv_problem)
    /**
     * Rows only accumulate over the fragment's life: each delete prepends and nothing removes.
     */
    private val adapter = object : BaseRecyclerAdapter<BaseScanRecord<*>>(R.layout.delete_scan_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val data = getItem(position)
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_bill_code)
                    .text = data.billCode.toString()
                // A record without a company is shown as OTHER.
                val company = data.item ?: CourierCompany.OTHER
                // When the icon resolves, the icon is set at the left and the text becomes the
                // code plus the company label on a second line. Otherwise the row keeps just the
                // code set above.
                getIconDrawable(company.iconRes)?.let {
                    kitInstance.resourceKit.setLeftDrawable(findViewById<TextView>(R.id.tv_bill_code), it)

                    findViewById<TextView>(R.id.tv_bill_code).text = ("${data.billCode}\n" +
                            company.label.toNonNullString())
                }
                // tv_total shows the scan type label here, not a number.
                findViewById<TextView>(R.id.tv_total).text = data.scanType.label
            }
        }
    }

    private fun updateDeleteCount() {
        // The count is the adapter's item count, so it totals every deletion since the screen
        // opened: scans deleting 2 and then 1 records show 3.
        view?.findViewById<TextView>(R.id.tvTotalCount)!!
            .text = SpannableStringBuilder()
            .appendColoredText("删除数量:", getColor(R.color.color_666666))
            .appendColoredText(" ${adapter.itemCount} ", getColor(R.color.colorPrimary))
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("扫描删除")
        inflateInputLayout(R.layout.delete_scan)

        delegate.initRecyclerView(view?.findViewById<RecyclerView>(R.id.rv_list))
        view?.findViewById<RecyclerView>(R.id.rv_list)!!.adapter = adapter

        // Shows the initial count before any scan has run.
        updateDeleteCount()

        // Each type button flips its own selected state, and these flags are the only input
        // deleteSelected uses to pick types.
        setOnClickListeners(listOf(
            tv_arrive,
            tv_dispatch,
            tv_combine,
            tv_sign,
            tv_problem
        ),  this::toggleSelected)
    }

    private fun onDeleteFinished(list: java.util.ArrayList<BaseScanRecord<*>>?) {
        // A null result (nothing selected) and an empty one (nothing found) both skip the sound
        // and the list update, but the delayed menu reset below still runs.
        if (!list.isNullOrEmpty()) {
            AppManager.getInstance().createSoundPlayer().playSmCg()
            // Inserting at position 0 and scrolling to the top keeps the newest deletions first
            // and in view.
            adapter.data.addAll(0, list)
            adapter.notifyItemRangeInserted(0, list.size)
            view?.findViewById<RecyclerView>(R.id.rv_list)!!.scrollToPosition(0)
            updateDeleteCount()
        }
        // The menu is disabled 400 ms after every result, whatever the outcome.
        postDelayed( {
            onLoadingDone()
        }, 400)
    }

    private fun onLoadingDone() {
        delegate.setOptionsMenuEnabled(false)
    }

    override fun onScanResult(data: ScanResult) {
        super.onScanResult(data)
        // Scans are acted on only while isCancelable is false; otherwise the result reaches only
        // super. The options menu stays enabled from here until onLoadingDone.
        if (!isCancelable) {
            delegate.setOptionsMenuEnabled(true)
            runAsyncLiveData {
                deleteSelected(data)
            }.observe(asFragment(), this::onDeleteFinished)
        }
    }

    // Deletes the pending records of the selected scan types for the scanned bill code
    private fun deleteSelected(data: ScanResult): java.util.ArrayList<BaseScanRecord<*>>? {
        // Each probe is a fresh record of one type with only billCode set, used as the lookup key
        // for findByKey.
        val predicates = arrayListOf<BaseScanRecord<*>>()
        if (tv_arrive.isSelected) {
            predicates.add(ArriveScan().apply {
                billCode = data.content
            })
        }
        if (tv_dispatch.isSelected) {
            predicates.add(DispatchScan().apply {
                billCode = data.content
            })
        }
        if (tv_combine.isSelected) {
            predicates.add(CombineScan().apply {
                billCode = data.content
            })
        }
        if (tv_sign.isSelected) {
            predicates.add(SignRecord().apply {
                billCode = data.content
            })
        }
        if (tv_problem.isSelected) {
            predicates.add(ProblemScan().apply {
                billCode = data.content
            })
        }

        // With no type selected, the method returns null before touching the repository and posts
        // a prompt.
        if (predicates.isEmpty()) {
            postDelayed({ showForDuration("请至少选择一项要删除的类型", 200) }, 0)
            return null
        }

        val deleted = arrayListOf<BaseScanRecord<*>>()
        // Each probe is looked up on its own, and a type with no stored record is skipped. With
        // arrive and sign selected but only an arrive record stored, one record is deleted and
        // returned.
        predicates.forEach {
            repository.findByKey(it)?.let { scan ->
                repository.deleteItem(scan)
                deleted.add(scan)
            }
        }

        // The prompt naming the bill code appears only when no selected type had a record; an
        // empty list is still returned.
        if (deleted.isEmpty()) {
            postDelayed({ showForDuration("单号${data.content.toNonNullString()}无待传扫描记录", 200) }, 0)
        }

        return deleted
    }

    private fun toggleSelected(v: View) {
        v.isSelected = !v.isSelected
    }
}
