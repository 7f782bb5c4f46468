/*
 * A dialog that lists problem scans, lets the user choose one problem type in an embedded
 * ProblemTypeDialog, and writes that type onto every listed scan. setProblemList must be called
 * before the view is initialised, or onInitView closes the dialog at once. On submit, edit mode
 * passes the updated scans to a new ProblemBatchFragment, while otherwise a true result is posted.
 * The dialog closes in both cases. Rows can be deleted after confirmation, and each deletion
 * refreshes the count summary.
 */
package app.problem

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.base.BaseDialogFragment
import app.scan.ViewIds
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.toNonNullString
import app.adapter.BaseRecyclerAdapter
import app.scan.model.ProblemScan

class BatchProblemTypeFragment : BaseDialogFragment() {

    /**
     * This one picker instance is mounted in onInitView. Submit reads the chosen type from it, and
     * updateSummary preselects a type in it.
     */
    private val typeSelectFragment = ProblemTypeDialog()
    private var problemList: MutableList<ProblemScan>? = null
    private var editMode = false

    fun setProblemList(list: MutableList<ProblemScan>) {
        problemList = list
    }

    fun setEditMode(value: Boolean) {
        editMode = value
    }

    fun isEditMode() = editMode

    override fun onInitView() {
        super.onInitView()
        // Both a null list and an empty list end here, before any view work, so the non-null
        // assertion passed to showProblems below cannot fail.
        if (problemList.isNullOrEmpty()) {
            dismissFragment()
            return
        }

        setTitle("批量问题件")
        delegate.initRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.recycler))
        requireView().findViewById<RecyclerView>(ViewIds.recycler).adapter = viewAdapter
        bindSubmitButton()
        showProblems(problemList!!)

        childFragmentManager.beginTransaction()
            .replace(R.id.flTypeEdit, typeSelectFragment)
            .commit()

        // The tip is shown only when the repository has not loaded yet, and it is hidden on the
        // first value the LiveData delivers to this fragment.
        if (!AppManager.instance().createProblemItemRepository().isLoaded) {
            showTip("加载中...")
            AppManager
                .instance()
                .createProblemItemRepository()
                .problemsLiveData
                .observe(this) {
                    hideLoading()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is set in onCreate because onCreate runs before the view is created and
        // onInitView runs.
        setLayoutId(R.layout.problem_batch_type)
    }

    private fun bindSubmitButton() {
        val submitButton = view?.findViewById<View>(ViewIds.submitButton)
        setOnClickListeners(listOf(submitButton)) {
            if (it == view?.findViewById<View>(ViewIds.submitButton)) {
                // If every row has been deleted, submit does nothing and gives no message.
                if (viewAdapter.itemCount == 0) {
                    return@setOnClickListeners
                }
                val point = typeSelectFragment.getSelectedPoint()
                if (point == null) {
                    showForDuration("请选择问题件类型", 200L)
                    return@setOnClickListeners
                }
                // An invalid description stops the submit silently, with no message shown from
                // here.
                if (!typeSelectFragment.isDescValid) {
                    return@setOnClickListeners
                }
                // Both the type and its label are written into the adapter's current items, so
                // rows deleted earlier are left out.
                val problems = viewAdapter.dataList
                problems.forEach { p ->
                    p.problemType = point
                    p.description = point.label
                }
                if (editMode) {
                    ProblemBatchFragment().apply {
                        this.problems = problems
                    }.showInContext(requireContext())
                } else {
                    // Outside edit mode the caller only receives a true flag keyed by this
                    // dialog's UUID. The changed scans themselves are not sent.
                    this@BatchProblemTypeFragment.postResultByUuid(true)
                }
                dismissFragment()
            }
        }
    }

    private fun showProblems(problems: MutableList<ProblemScan>) {
        viewAdapter.setItems(problems)
        updateSummary()
    }

    private fun updateSummary() {
        val ref = requireView().findViewById<TextView>(ViewIds.summaryText)
        ref.text = SpannableStringBuilder()
            .appendColoredText("共", getColor(R.color.color_666666))
            .appendColoredText(" ${viewAdapter.itemCount} ", getColor(R.color.colorPrimary))
            .appendColoredText("条数据", getColor(R.color.color_666666))

        // With a single problem, preselect its current type in the editor
        if (viewAdapter.itemCount == 1) {
            val ps = viewAdapter.dataList
            val p = ps.first()
            typeSelectFragment.setPointRef(p)
        }
    }

    private val viewAdapter = object : BaseRecyclerAdapter<ProblemScan>(R.layout.problem_batch_type_item) {

        override fun onBindItem(itemHolder: BaseRecyclerAdapter.BaseViewHolder, pos: Int) {
            val problem = getItem(pos)
            val viewHolder = itemHolder.itemView

            // Rows show only the bill code unless the problem has a courier with a resolvable icon;
            // then the courier label goes on a second line.
            viewHolder.findViewById<TextView>(ViewIds.itemText).text = problem.billCode.toString()

            val point = problem.item
            if (point != null) {
                // When there is no icon, the row keeps just the bill code set above, even if the
                // scan has a courier.
                val drawable = getIconDrawable(point.iconRes)
                if (drawable != null) {
                    kitInstance.resourceKit.setLeftDrawable(viewHolder.findViewById<TextView>(ViewIds.itemText), drawable)
                    viewHolder.findViewById<TextView>(ViewIds.itemText).text =
                        "${problem.billCode}\n${point.label.toNonNullString()}"
                }
            }

            setOnClickListener(viewHolder.findViewById<TextView>(ViewIds.itemLayout)) {
                // Remove the item only once the deletion has been confirmed
                AppManager.instance().createSubmitDialogs().showDeleteConfirm(this@BatchProblemTypeFragment, problem)
                    .observe(this@BatchProblemTypeFragment) { delRes ->
                        if (delRes) {
                            // The index is looked up when the deletion is confirmed, not when the
                            // row was bound, because earlier removals shift positions.
                            // updateSummary then recounts the rows, and it preselects the
                            // remaining scan's type if exactly one is left.
                            removeAt(dataList.indexOf(problem))
                            updateSummary()
                        }
                    }
            }
        }
    }
}
