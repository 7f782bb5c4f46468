/*
 * Shows a dialog that lists problem scans for batch submission, lets the user select, edit, delete
 * and set problem types on them, and uploads the selected ones. The caller sets the problems list
 * before the view is created. onInitView filters that list in the background and fills the
 * adapter. The adapter's data list and each item's confirmed flag are shared by the row binding,
 * the select-all checkbox, the count text, the type dialog and the upload. After an upload, the
 * current list is filtered again so only items not yet uploaded remain, and the dialog closes once
 * none are left.
 */
package app.problem

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.loadImage
import app.scan.ViewIds
import app.scan.model.ProblemScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import image.ImagePreviewFragment

class ProblemBatchFragment: BaseDialogFragment() {

    /**
     * Every row view is looked up again on each bind, and every listener is set again, so a
     * recycled row never keeps another item's handlers.
     */
    private val viewAdapter = object : BaseRecyclerAdapter<ProblemScan>(R.layout.problem_batch_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
            val item = getItem(i)
            val view = holder.itemView

            // The confirmed flag is the only selection state; the header checkbox, the type dialog
            // and the upload all read it back from the items.
            view.findViewById<CheckBox>(ViewIds.cbItem).isChecked = item.confirmed
            view.findViewById<TextView>(ViewIds.tvBillCode).text = item.getBillCode().toString()
            // When item.item is null the drawable is set to null, which clears any icon left on a
            // recycled row.
            view.findViewById<ImageView>(ViewIds.ivIcon).setImageDrawable(item.item?.let { getIconDrawable(it.getIconRes()) })
            // Without a problem type the title is cleared and the image, hint and count views are
            // hidden, so a recycled row does not show another item's values there.
            item.problemType?.let { problemType ->
                view.findViewById<TextView>(ViewIds.tvProblemType).text = problemType.name + "/" + item.description

                // Only the first path is passed to loadImage; the preview below gets the full list.
                val uri = item.imagePaths?.let { paths -> paths.firstOrNull() }
                if (uri != null) {
                    view.findViewById<ImageView>(ViewIds.ivImage).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.tvImageHint).visibility = View.GONE

                    view.findViewById<TextView>(ViewIds.tvImageCount).visibility = View.VISIBLE
                    // The badge shows the size of the whole list, so three paths show "3" over a
                    // thumbnail of the first one.
                    view.findViewById<TextView>(ViewIds.tvImageCount).text = item.imagePaths!!.size.toString()

                    view.findViewById<ImageView>(ViewIds.ivImage).loadImage(uri)
                    // The listener reads item.imagePaths when it is clicked, so the preview gets
                    // the list as it is at that moment.
                    setOnClickListener(view.findViewById<ImageView>(ViewIds.ivImage)) {
                        ImagePreviewFragment().also { fragment ->
                            fragment.optionsMenuEnabled = false
                            fragment.paths = item.imagePaths
                            fragment.showAsFragment()
                        }
                    }
                } else {
                    // With no image, the hint appears only for problem types whose
                    // isLocalAccountSet is true; otherwise the image area stays empty.
                    if (problemType.isLocalAccountSet) {
                        view.findViewById<ImageView>(ViewIds.ivImage).visibility = View.GONE
                        view.findViewById<TextView>(ViewIds.tvImageHint).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(ViewIds.ivImage).visibility = View.GONE
                        view.findViewById<TextView>(ViewIds.tvImageHint).visibility = View.GONE
                    }

                    view.findViewById<TextView>(ViewIds.tvImageCount).visibility = View.GONE
                }
            } ?: run {
                view.findViewById<TextView>(ViewIds.tvProblemType).text = ""
                view.findViewById<ImageView>(ViewIds.ivImage).setImageDrawable(null)
                // The listener is cleared because the hidden image would otherwise still open the
                // last bound item's preview.
                view.findViewById<ImageView>(ViewIds.ivImage).setOnClickListener(null)
                view.findViewById<ImageView>(ViewIds.ivImage).visibility = View.GONE
                view.findViewById<TextView>(ViewIds.tvImageHint).visibility = View.GONE
                view.findViewById<TextView>(ViewIds.tvImageCount).visibility = View.GONE
            }

            // Picture-count errors take precedence over item.errorMessage, and the error view is
            // hidden only when neither is present.
            val errorCollector = StringBuilder()
            item.imagePaths?.also { paths ->
                if (paths.isNotEmpty()) {
                    val problemType = item.problemType
                    // A message is added only when the count is below pictureMinAmount or above
                    // pictureMaxAmount; for example, a minimum of 2 with 1 path gives the minimum
                    // message. This check is skipped for null or empty path lists.
                    if (problemType != null && problemType.isPictureCountInvalid(item.imagePaths)) {
                        if (item.imagePaths!!.size < problemType.pictureMinAmount) {
                            errorCollector.append("至少需要" + problemType.pictureMinAmount + "张图片")
                        } else if (item.imagePaths!!.size > problemType.pictureMaxAmount) {
                            errorCollector.append("不能超过" + problemType.pictureMaxAmount + "张图片")
                        }
                    }
                }
            }
            if (errorCollector.isNotEmpty()) {
                view.findViewById<TextView>(ViewIds.tvError).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.tvError).text = errorCollector
            } else if (!item.errorMessage.isNullOrEmpty()) {
                view.findViewById<TextView>(ViewIds.tvError).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.tvError).text = item.errorMessage
            } else {
                view.findViewById<TextView>(ViewIds.tvError).visibility = View.GONE
            }

            // A click listener is used instead of a check-change listener, so setting isChecked
            // during bind does not write back to the item.
            view.findViewById<CheckBox>(ViewIds.cbItem).setOnClickListener {
                onItemCheckChanged(item, view, it)
            }

            // A tap opens the single-item editor, and a long press asks whether to delete;
            // returning true consumes the long press so no tap follows it.
            setOnClickListener(view) {
                onItemClick(item, it)
            }
            view.setOnLongClickListener {
                onItemLongClick(item, it)
                true
            }
        }
    }

    /**
     * By the time the click arrives the checkbox has already toggled, so its new state is copied
     * into the item before the header is recomputed.
     */
    private fun onItemCheckChanged(item: ProblemScan, view: View, v: View) {
        item.confirmed = view.findViewById<CheckBox>(ViewIds.cbItem).isChecked
        refreshSelection()
    }

    private fun refreshSelection() {
        updateSelectState()
    }

    private fun onItemClick(item: ProblemScan, view: View) {
        onItemEdit(item)
    }

    private fun onItemEdit(item: ProblemScan) {
        showProblemEditor(item)
    }

    /**
     * Must be set before onInitView runs; if it is null the list stays empty.
     */
    var problems: List<ProblemScan>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is set here because the base class inflates it after onCreate.
        setLayoutId(R.layout.problem_batch)
    }

    override fun onInitView() {
        super.onInitView()

        setTitle("批量提交")

        // The adapter is attached before reloadProblems, so the filtered result has a list to
        // fill.
        delegate.initRecyclerView(requireView().findViewById(ViewIds.rvList))
        requireView().findViewById<RecyclerView>(ViewIds.rvList).adapter = viewAdapter

        reloadProblems()
        bindActionButtons()
    }

    private fun reloadProblems() {
        val source = problems ?: return
        loadProblems(source)
    }

    /**
     * With no rows, false lets the default back handling run. Otherwise a confirm dialog is shown
     * and true consumes the back press.
     */
    override fun handleBack(): Boolean {
        if (viewAdapter.itemCount == 0) {
            return false
        }

        AppManager.getInstance().createSubmitDialogs().newFragmentDialogBuilder(asFragment())
            .setMessage("当前有编辑数据是否返回？")
            .setPositiveButton("返回") { dialog, which ->
                dismissFragment()
            }
            .setNegativeButton("取消") {_,_ ->
            }
            .show()
        return true
    }

    // Keeps only items not yet uploaded, or, before upload, items whose bill code is not stored yet
    private fun loadProblems(source: List<ProblemScan>, isUploadCompleted: Boolean = false) {
        // The filtering runs through runAsyncLiveData, and its result is delivered to the observer
        // tied to this fragment's lifecycle.
        runAsyncLiveData {
            source.let { problems ->
                val newProblems = ArrayList<ProblemScan>()
                if (isUploadCompleted) {
                    for (problem in problems) {
                        if (!problem.isUploaded) {
                            newProblems.add(problem)
                        }
                    }
                } else {
                    // Stored scans are queried by the scanType key of a fresh ProblemScan, and the
                    // batch is then compared with them by bill code.
                    val scans = ProblemScan().let { AppManager.getInstance().database.queryValues(it, "column_type = ?", it.scanType.key) }

                    val tmpNames = scans.map { it.billCode }

                    for (item in problems) {
                        if (!tmpNames.contains(item.billCode)) {
                            newProblems.add(item)
                        }
                    }
                }
                newProblems
            }
        }.observe(this) {
            viewAdapter.setItems(it)
            updateCountText()
            updateSelectState()

            // This difference counts items dropped by the filter; for example, 10 in the source
            // and 7 kept gives a status of 3.
            val amountDifference = source.size - viewAdapter.itemCount
            if (amountDifference > 0) {
                setStatusText("$amountDifference" + "条数据已做问题件")
            }

            // After an upload, an empty list means everything was sent, so the dialog closes.
            if (isUploadCompleted && viewAdapter.itemCount == 0) {
                dismissFragment()
            }
        }
    }

    private fun openPackDialog() {
        // Only confirmed items are given to the type dialog, which receives them as a new mutable
        // list.
        val selectedItems = viewAdapter.dataList.filter { it.confirmed }
        if (selectedItems.isEmpty()) {
            setStatusText("请选择包裹")
            return
        }
        val fragment = BatchProblemTypeFragment()
        fragment.putCallbackByUuid { data ->
            onDataChanged(data)
        }
        fragment.setProblemList(selectedItems.toMutableList())
        fragment.showInContext(requireContext())
    }

    private fun onDataChanged(data: Any?) {
        // Only a result equal to true rebinds every row, so newly assigned problem types appear;
        // any other result is ignored.
        if (data == true) {
            viewAdapter.notifyDataSetChanged()
        }
    }

    private fun showProblemEditor(item: ProblemScan) {
        ProblemSingleTypeFragment().also { fragment ->
            fragment.problem = item
            // The editor opens in editable mode, and its result comes back through onEditResult
            // with the codes listed above.
            fragment.viewOnly = false
            fragment.putCallbackByUuid { data ->
                onEditResult(item, data)
            }
            fragment.showInContext(requireContext())
        }
    }

    // 1: problem edited, 2: problem removed
    private fun onEditResult(problem: ProblemScan, data: Any?) {
        if (data == 1) {
            // Every row is rebound, not just the edited one.
            viewAdapter.notifyItemRangeChanged(0, viewAdapter.itemCount)
        } else if (data == 2) {
            removeProblem(problem)
        }
    }

    private fun onItemLongClick(item: ProblemScan, view: View): Boolean {
        confirmDelete(item)
        return true
    }

    private fun removeProblem(item: ProblemScan) {
        // The dialog closes as soon as the last row is removed; the count and header are still
        // refreshed afterwards.
        viewAdapter.removeAt(viewAdapter.dataList.indexOf(item))

        if (viewAdapter.itemCount == 0) {
            dismissFragment()
        }

        updateCountText()
        updateSelectState()
    }

    private fun updateSelectState() {
        val selectedItems = viewAdapter.dataList.filter { it.confirmed }
        // The header counts as fully checked when every item is confirmed; 5 of 5 gives the full
        // label with (5), 2 of 5 gives the partial label with (2), and none gives the plain label.
        // An empty list also counts as fully checked, with (0).
        requireView().findViewById<CheckBox>(ViewIds.cbSelectAll).isChecked = selectedItems.size == viewAdapter.dataList.size

        val text = requireView().findViewById<CheckBox>(ViewIds.cbSelectAll)
        val selectAllText = if (selectedItems.size == viewAdapter.dataList.size) {
            "全选(${selectedItems.size})"
        } else if (selectedItems.isEmpty()) {
            "全选"
        } else {
            "已选(${selectedItems.size})"
        }
        text.text = selectAllText
    }

    private fun updateCountText() {
        // The text is built from three colored spans; with 12 items the middle span " 12 " uses
        // colorPrimary and the words around it use the grey color.
        requireView().findViewById<TextView>(ViewIds.tvTotalCount).text = SpannableStringBuilder().also { ssb ->
            ssb.appendColoredText(
                "共",
                getColor(R.color.color_666666)
            )
            ssb.appendColoredText(
                " ${viewAdapter.itemCount} ",
                getColor(R.color.colorPrimary)
            )
            ssb.appendColoredText(
                "条数据",
                getColor(R.color.color_666666)
            )
        }
    }

    private fun confirmDelete(item: ProblemScan) {
        showDeleteDialog(item)
    }

    private fun bindActionButtons() {
        // The checkbox's new state is applied to every item and all rows are rebound; the label is
        // set here directly rather than through updateSelectState.
        requireView().findViewById<CheckBox>(ViewIds.cbSelectAll).setOnClickListener {
            if (requireView().findViewById<CheckBox>(ViewIds.cbSelectAll).isChecked) {
                for (item in viewAdapter.dataList) {
                    item.confirmed = true
                }
                viewAdapter.notifyDataSetChanged()
                val size = viewAdapter.dataList.size

                requireView().findViewById<CheckBox>(ViewIds.cbSelectAll).text = "全选(${size})"
            } else {
                for (item in viewAdapter.dataList) {
                    item.confirmed = false
                }
                viewAdapter.notifyDataSetChanged()

                requireView().findViewById<CheckBox>(ViewIds.cbSelectAll).text = "全选"
            }
        }
        // One handler serves both buttons and decides what to do by comparing the clicked view
        // with each button.
        setOnClickListeners(listOf(
            requireView().findViewById<TextView>(ViewIds.tvBatchType),
            requireView().findViewById<TextView>(ViewIds.tvSubmit),
        )) {
            if (it == requireView().findViewById<View>(ViewIds.tvBatchType)) {
                openPackDialog()
            } else if (it == requireView().findViewById<View>(ViewIds.tvSubmit)) {
                uploadSelected()
            }
        }
    }

    private fun showDeleteDialog(item: ProblemScan) {
        AppManager.getInstance().createSubmitDialogs().newFragmentDialogBuilder(asFragment())
            .setMessage("是否删除${item.getBillCode()}？")
            .setPositiveButton("删除") { dialog, which ->
                removeProblem(item)
            }.setNegativeButton("取消") {_,_->

            }.show()
    }

    private fun uploadSelected() {
        val selectedItems = viewAdapter.dataList.filter { it.confirmed }
        if (selectedItems.isEmpty()) {
            setStatusText("请选择提交包裹")
            return
        }
        // Only items that have a problem type and a valid picture count are sent; for example,
        // with 4 selected and 1 lacking a type, 3 are uploaded.
        val uploadItems = selectedItems.filter {
            if (it.problemType != null && !it.problemType!!.isPictureCountInvalid(it.imagePaths)) {
                true
            } else false
        }
        if (uploadItems.isEmpty()) {
            // Rebinding makes each row show its picture-count error, so the user can see why
            // nothing was sent.
            viewAdapter.notifyItemRangeChanged(0, viewAdapter.itemCount)
            setStatusText("问题件图片待确认")
            return
        }

        AppManager.getInstance().createProblemItemRepository().upload(this, uploadItems).observe(this) {
            // A message is shown when some selected items were held back.
            if (uploadItems.size != selectedItems.size) {
                setStatusText("问题件图片待确认")
            }
            // The current adapter list is filtered again with isUploadCompleted set, which keeps
            // only items not yet marked as uploaded.
            loadProblems(viewAdapter.dataList, true)
        }
    }
}
