/*
 * Shows a full-screen list of the descriptions of one ProblemType, filtered by a search box, and
 * returns the chosen result through ProblemCallback. setProblem and setCallBack must be called
 * before the view is built, because both fields are lateinit and are read during setup and
 * selection. Typed text goes to DescAdapter.setSearchWord, which refilters the source list and
 * redraws rows with form placeholders and the search word highlighted. Tapping a row runs
 * onSelect: a description without forms finishes at once, and one with forms goes through
 * ProblemDescDialog, whose result is delivered the same way.
 */
package app.problem

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.BaseDialogFragment
import app.ext.highlightKeyword
import androidx.core.content.ContextCompat
import app.ext.getPixelSize
import app.scan.ViewIds
import app.scan.model.ProblemType
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView

/**
 * 选择问题件描述的对话框
 */
class ProblemSelectDialog : BaseDialogFragment() {

    interface ProblemCallback {
        fun onPicked(problem: ProblemType)
    }

    fun setCallBack(callBack: ProblemCallback) {
        this.callBack = callBack
    }

    /**
     * Read only in deliver, so calling deliver before setCallBack throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callBack: ProblemCallback

    /**
     * 选择问题描述后的处理：无需填写表单时直接返回，否则打开表单对话框
     */
    private val onSelect: (ProblemType.ProblemDescription) -> Unit = { desc ->
        if (desc.forms.isNullOrEmpty()) {
          // With no form to fill, the description's content becomes the label, and null content is
          // stored as an empty label.
          pt.label = desc.content ?: ""
            pt.selectedDescription = desc
            deliver(pt)
        } else {
            // The form dialog gets the same ProblemType instance and the chosen description, and
            // its result goes through deliver, which also closes this dialog.
            val dialog = ProblemDescDialog()
            dialog.setPoint(pt)
            dialog.setDescType(desc)
            dialog.setCallBack(object : ProblemDescDialog.Callback{
                override fun onPicked(pt: ProblemType) {
                    deliver(pt)
                }

            })

            dialog.showAsDialog(activity)
        }
    }

    /**
     * Lazy, so it is built on first use in setupList, after onSelect has been assigned.
     */
    private val adapter: DescAdapter by lazy { DescAdapter(onSelect) }

    /**
     * Must be set with setProblem before onInitView, because setupList reads its descriptions.
     */
    private lateinit var pt: ProblemType

    fun setProblem(pt: ProblemType) {
        this.pt = pt
    }

    private fun deliver(problem: ProblemType) {
        callBack.onPicked(problem)
        dismissFragment()
    }

    override fun onInitView() {
        super.onInitView()

        setupList()

        setupSearch()
    }

    /**
     * Done in onStart because the dialog window exists by then. Clearing the decor padding and
     * using MATCH_PARENT makes the dialog fill the screen.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true)

            val window: Window? = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT

                window.attributes = lp
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.AppTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.problem_desc_list)
    }

    /**
     * 清理搜索栏内容
     */
    private fun onClearClick(view: View) {
        // Clears the search text only when the click came from the input's right-side text. The
        // text change then resets the filter through the watcher.
        val input = this.view?.findViewById<View>(ViewIds.searchInput) as TextInputView
        if (view == input.getRightText()) {
            input.getEditText().setText("")
        }
    }

    /**
     * 设置问题描述列表
     */
    private fun setupList() {
        setHomeAsUpEnabled(true)
        setTitle("选择问题件描述")

        val list = view?.findViewById<RecyclerView>(ViewIds.recyclerView)
        delegate.initRecyclerView(list)
        list!!.adapter = adapter
        list.itemAnimator = null

        // Null descriptions give an empty list, and setItems also applies the current search word.
        adapter.setItems(pt.descriptions?.toList() ?: emptyList())
    }

    /**
     * 设置搜索栏
     */
    private fun setupSearch() {
        val searchInput = view?.findViewById<View>(ViewIds.searchInput) as TextInputView
        setOnClickListeners(
            listOf(searchInput.getRightText()),
            View.OnClickListener { onClearClick(it) }
        )
        searchInput.getEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit refilters the list with the full current text.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                adapter.setSearchWord(text)
            }
        })
    }


    /**
     * 问题描述适配器
     */
    class DescAdapter(private val select: (ProblemType.ProblemDescription) -> Unit) :
        BaseRecyclerAdapter<ProblemType.ProblemDescription>(R.layout.problem_desc_item) {

        //源数据
        private var items = emptyList<ProblemType.ProblemDescription>()

        //搜索词
        private var searchWord = ""

        /**
         * The position refers to the filtered data, not the source list.
         */
        override fun onItemClick(holder: BaseViewHolder?, position: Int) {
            getItem(position)?.let { select(it) }
        }
        //重写父类方法
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val data = getItem(position)
            /**
             * 获取设备宽度
             */
            val stg = AppManager.getInstance().kit.getResourceKit()
            // Limits the row text width to the screen width minus 45 converted by getPixelSize.
            holder.itemView.findViewById<TextView>(ViewIds.tvContent).maxWidth = stg.screenWidth - 45.getPixelSize()

            //描述
                holder.itemView.findViewById<TextView>(ViewIds.tvContent).run {
                    // Form spans are applied first, then the search word is highlighted over them.
                    text = highlightText(data)
                        .highlightKeyword(ContextCompat.getColor(holder.itemView.context, R.color.color_FF2222), searchWord)
                }
            /**
             * 是否需要上传图片
             */
            val needPicture = data.needPicture == true
            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
            holder.itemView.findViewById<ImageView>(ViewIds.ivPicture).run {
                /**
                 * 需要图片时显示图标
                 */
                if(needPicture || data.pictureMinAmount > 0) visibility= View.VISIBLE
                else {visibility = View.INVISIBLE}
            }
            /**
             *  问题标准
             */
            holder.itemView.findViewById<TextView>(ViewIds.tvContentRemark).run {
                text = data.pictureStandard
                // The row is hidden when there is no picture standard.
                visibility = if (data.pictureStandard.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        /**
         * 过滤查找问题标签
         */
        fun applyFilter() {
            // Matching is a case-sensitive substring test on content, and null content is treated
            // as empty text.
            val filtered =
                items.filter { (it.content ?: "").contains(searchWord) }

            // The displayed data is replaced, while items keeps the unfiltered source.
            data.clear()
            data.addAll(filtered)
            notifyDataSetChanged()
        }

        /**
         * 高亮部分文字
         */
        fun highlightText(desc: ProblemType.ProblemDescription): Spannable {
            // The search resumes after the last matched placeholder, so forms are matched in order
            // and each occurrence is used once.
            var start = 0
            val text = desc.content ?: ""
            val spannable = SpannableStringBuilder(text)
            desc.forms?.toList()?.forEach {
                // Once the cursor reaches the end of the text, the remaining forms are skipped.
                if (start >= text.length) return@forEach
                val form = it.text ?: ""
                // For example, with content "Box (broken) with (wet)" and form "broken", the match
                // is at 4, index becomes 5, start becomes 11, and characters 5 to 10 are colored.
                // The next form is searched from 11.
                var index = text.indexOf("(" + form + ")", start)
                if (index != -1) {
                    index += 1
                    start = index + form.length

                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(AppManager.getInstance(), R.color.colorPrimary)), index, start,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }

            return spannable
        }

        /**
         * 设置查找字段
         */
        fun setSearchWord(word: String) {
            searchWord = word

            applyFilter()
        }

        /**
         * 设置源数据
         */
        override fun setItems(baseList: List<ProblemType.ProblemDescription>) {
            // Stores the full list so that later searches filter from it rather than from already
            // filtered data.
            this.items = baseList

            applyFilter()
        }

    }

}
