/*
 * Shows a full-screen dialog for picking a problem type, with one pager page of common types or,
 * when filter is set, a second page of types matching the filter's corpType. Both pages use the
 * same layout, each with its own ProblemAdapter, and the repository's observed problem types are
 * split between them by localAccountType. Tapping an item with children drills one level down,
 * pushing the current level onto a stack and showing a breadcrumb that steps back when tapped. A
 * leaf goes to onSelect, which reports it either directly or after a description is chosen in
 * ProblemSelectDialog. The search field's text is pushed to both adapters, which filter only their
 * current level.
 */
package app.problem

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.getPixelSize
import app.ext.highlightKeyword
import app.scan.model.ProblemScan
import app.scan.model.ProblemType
import com.google.android.material.tabs.TabLayout
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import java.util.LinkedList
import java.util.Stack

@SuppressLint("InflateParams")
class ProblemSelectFragment : BaseDialogFragment() {

    /**
     * Read in loadProblemTypes: null gives the single common page, while non-null adds the detail
     * page and fills the brand logo, brand name and bill code from it.
     */
    var filter: ProblemScan? = null
    /**
     * Must be assigned before any leaf is picked, because onItemSelected calls it without a check
     * and then dismisses the dialog.
     */
    lateinit var callBack: Callback

    /**
     * Each page inflates its own copy of the layout with no parent, so each page has its own
     * rvAllCompany and tvRank1. ProblemPagerAdapter attaches them later.
     */
    private val commonView by lazy {
        LayoutInflater.from(context).inflate(R.layout.problem_select_pager, null)
    }
    private val detailView by lazy {
        LayoutInflater.from(context).inflate(R.layout.problem_select_pager, null)
    }
    /**
     * Both adapters share onSelect, so a leaf picked on either page reaches the same callback.
     */
    private val commonAdapter by lazy { ProblemAdapter(onSelect) }
    private val detailAdapter by lazy { ProblemAdapter(onSelect) }

    override fun getTheme(): Int = R.style.AppTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.problem_select)
    }

    override fun onInitView() {
        super.onInitView()
        loadProblemTypes()
        setupSearch()
    }

    private fun loadProblemTypes() {
        setHomeAsUpEnabled(true)
        setTitle("选择问题件类型")
        if (filter == null) {
            val pagerAdapter = ProblemPagerAdapter(listOf(commonView), listOf("通用问题类型"))
            view!!.findViewById<ViewPager>(R.id.vpViewPager).setAdapter(pagerAdapter)
            // With only one page, the tab strip and the logo row are hidden.
            view!!.findViewById<TabLayout>(R.id.tab2).setVisibility(View.GONE)
            view!!.findViewById<LinearLayout>(R.id.llLogo).setVisibility(View.GONE)
            setupRecycler(commonView, commonAdapter)
            AppManager.instance.createProblemItemRepository().problemTypes()
                .apply {
                    observe(this@ProblemSelectFragment, Observer {
                        // Common types are the ones whose localAccountType is -1. The same rule is
                        // used in the filtered branch.
                        commonAdapter.data(it.filter { item -> item.localAccountType == -1 })
                    })
                }
        } else {
            val pagerAdapter = ProblemPagerAdapter(arrayListOf(commonView, detailView), arrayListOf("通用问题类型", "详细问题类型"))
            view!!.findViewById<ViewPager>(R.id.vpViewPager).setAdapter(pagerAdapter)
            view!!.findViewById<TabLayout>(R.id.tab2).apply {
                setupWithViewPager(view!!.findViewById(R.id.vpViewPager))
            }
            setupRecycler(commonView, commonAdapter)
            setupRecycler(detailView, detailAdapter)
            filter!!.item?.let {
                view!!.findViewById<ImageView>(R.id.ivBrandLogo).setImageResource(it.iconRes)
                view!!.findViewById<TextView>(R.id.tvBrandName).text = it.label
            }
            view!!.findViewById<TextView>(R.id.tvBillCode).text = filter!!.billCode ?: ""
            AppManager.instance.createProblemItemRepository().problemTypes()
                .apply {
                    observe(this@ProblemSelectFragment, Observer {
                        commonAdapter.data(it.filter { item -> item.localAccountType == -1 })
                        // Holds the filter's corpType. The detail adapter keeps only types with
                        // that localAccountType and stores the value so leaves picked there get it
                        // stamped in onItemClick.
                        val billCode = filter?.corpType
                        detailAdapter.data(it.filter { it.localAccountType == billCode }, billCode)
                    })
                }
        }
        // Runs on each init alongside the type loading, and its completion block does nothing.
        AppManager.instance.createKeywordSyncer().syncKeywords(this, "同步敏感词中...") {}
    }

    private fun setupSearch() {
        view!!.findViewById<TextInputView>(R.id.tilSearch).getRightText().apply {
            setOnClickListeners(listOf(this)) {
                // Tapping the field's right-hand text empties the edit text, and through the
                // watcher below this resets both adapters' keyword.
                if (it == view!!.findViewById<TextInputView>(R.id.tilSearch).getRightText()) {
                    view!!.findViewById<TextInputView>(R.id.tilSearch).getEditText().setText("")
                }
            }
        }
        view!!.findViewById<TextInputView>(R.id.tilSearch).getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty keyword, and an empty keyword matches
                // every name, because contains("") is true.
                val keywords = s?.toString() ?: ""
                commonAdapter.searchKeyword = keywords
                detailAdapter.searchKeyword = keywords
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Leaves without descriptions are reported at once. Otherwise only ProblemSelectDialog's
     * onPicked result is reported, so closing that dialog without a pick leaves this fragment
     * open.
     */
    private val onSelect: (ProblemType) -> Unit = { problemType ->
        problemType.label = null
        if (problemType.descriptions.isNullOrEmpty()) {
            onItemSelected(problemType)
        } else {
            ProblemSelectDialog().apply {
                setProblem(problemType)
                setCallBack(object : ProblemSelectDialog.ProblemCallback {
                    override fun onPicked(problemType: ProblemType) {
                        onItemSelected(problemType)
                    }
                })
            }.showAsDialog(activity)
        }
    }

    private fun onItemSelected(problemType: ProblemType) {
        callBack.onPicked(problemType)
        dismissFragment()
    }

    /**
     * The window exists by onStart. Zero decor padding plus MATCH_PARENT for width and height make
     * the dialog fill the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.setCanceledOnTouchOutside(true)
            it.window?.let { window ->
                window.decorView.setPadding(0, 0, 0, 0)
                val attributes = window.attributes
                attributes.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = attributes
            }
        }
    }

    /**
     * Wires one page's list and breadcrumb view to the adapter. setRank1View must run before any
     * item with children is tapped, because onItemClick writes to rank1View.
     */
    private fun setupRecycler(
        rootView: View,
        adapter: ProblemAdapter
    ) {
        rootView.findViewById<RecyclerView>(R.id.rvAllCompany).apply {
            delegate.initRecyclerView(this)
            this.adapter = adapter
            this.itemAnimator = null
        }
        adapter.setRank1View(rootView.findViewById(R.id.tvRank1))
    }

    interface Callback {
        fun onPicked(problemType: ProblemType)
    }

    /**
     * Pages are prebuilt views and each view is its own page key, so isViewFromObject compares by
     * identity and destroyItem only detaches the view. A position beyond titleList gives a null
     * title.
     */
    class ProblemPagerAdapter(private val viewList: List<View>, private val titleList: List<String>) : PagerAdapter() {

        override fun getCount() = viewList.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(viewList[position])
        }

        override fun getPageTitle(position: Int) = titleList.getOrNull(position)
    }

    /**
     * dataSource is the level being shown, parentStack holds the levels above it, and titleList
     * holds the names along the path. refresh copies the keyword-filtered dataSource into items.
     */
    class ProblemAdapter(private val onSelect: (ProblemType) -> Unit) : BaseRecyclerAdapter<ProblemType>(R.layout.problem_select_item) {

        private lateinit var rank1View: TextView
        private var baseData: List<ProblemType> = emptyList()
        private var dataSource: List<ProblemType> = emptyList()
        private val titleList = LinkedList<String>()
        private val parentStack = Stack<List<ProblemType>>()
        private var billCode: Int? = null
        /**
         * Setting the keyword refilters the current level right away. The keyword persists through
         * drill-down and back steps.
         */
        var searchKeyword = ""
            set(value) {
                field = value
                refresh()
            }


        /**
         * Replaces the shown level with the given list and keeps billCode for leaves picked later.
         */
        fun data(data: List<ProblemType>, billCode: Int? = null) {
            this.baseData = data
            this.dataSource = data
            this.billCode = billCode
            refresh()
        }

        // 按关键字过滤当前层级并刷新列表
        fun refresh() {
            // Matching is a case-sensitive substring test on name, with a null name treated as
            // empty. For example, keyword "ab" keeps "cab" but not "AB".
            val filtered = dataSource.filter {
                (it.name?:"").contains(searchKeyword)
            }
            items.clear()
            items.addAll(filtered)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tvProblemName).apply {
                // Caps the name width at the screen width minus getPixelSize of 45.
                maxWidth = AppManager.instance.kit.getResourceKit().screenWidth - 45.getPixelSize()
            }
            val name = SpannableStringBuilder(item.name?:"")
            holder.itemView.findViewById<TextView>(R.id.tvProblemName)
                .text = name.highlightKeyword(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary), searchKeyword)
            // The remark and icon apply only to leaves with no selected description. INVISIBLE
            // keeps the icon's space, and the remark is GONE when pictureStandard is empty.
            if (item.children.isNullOrEmpty() && item.getSelectedDescription() == null) {
                holder.itemView.findViewById<TextView>(R.id.tvContentRemark).apply {
                    setText(item.pictureStandard)
                    if (item.needsPicture()) {
                        holder.itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.INVISIBLE
                    }
                    visibility = if (item.pictureStandard.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.INVISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvContentRemark).visibility = View.GONE
            }
            // line1 shows only for items with children, that is, items whose tap opens a sublevel.
            holder.itemView.findViewById<View>(R.id.line1).visibility = if (item.children.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

        override fun onItemClick(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val problemType = getItem(position) ?: return
            problemType.label = null
            // Both paths below start from an item with no label or selected description left over
            // from an earlier pick.
            problemType.setSelectedDescription(null)
            if (problemType.children.isNullOrEmpty()) {
                // Only the detail adapter has a billCode. Leaves from the common adapter keep
                // their own localAccountType.
                billCode?.let { problemType.localAccountType = it }
                onSelect(problemType)
            } else {
                // 打开子类列表
                rank1View.visibility = View.VISIBLE
                titleList.addLast(problemType.name ?: "")
                // The titles ["A", "B"] give "[A, B]", which becomes "A\ B" once the brackets are
                // dropped and the comma is replaced.
                rank1View.text = titleList.toString().replace("[", "").replace("]", "").replace(",", "\\")
                // The current level is pushed before it is replaced, so the breadcrumb's back step
                // can restore it.
                parentStack.push(dataSource)
                dataSource = problemType.children?.toList() ?: emptyList()
                refresh()
            }
        }

        fun setRank1View(view: TextView) {
            rank1View = view
            // 返回上一级
            view.setOnClickListener {
                // Drops the last title and restores the level above. The breadcrumb hides once the
                // stack is empty, which means the top level is showing again.
                titleList.removeLast()
                view.text = titleList.toString().replace("[", "").replace("]", "").replace(",", "\\")
                dataSource = parentStack.pop()
                view.visibility = if (parentStack.isEmpty()) View.GONE else View.VISIBLE
                refresh()
            }
        }
    }
}
