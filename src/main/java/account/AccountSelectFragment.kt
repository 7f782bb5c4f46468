/*
 * Shows a bottom dialog that lists operators with a search box. Typing filters the list by name or
 * code and highlights the matches. Tapping a row passes that operator to the SelectCallback and
 * then dismisses the dialog. The host calls setItems and setCallBack before showing it.
 * setupRecyclerView hands the fragment's items list to the adapter, which keeps it as the
 * unfiltered source and rebuilds its own dataList from it on every keyword change.
 */
package account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialogFragment
import app.ext.highlightKeyword
import app.ext.setDialogBottom
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import employee.OperatorInfo
import app.adapter.BaseRecyclerAdapter
import app.scan.ViewIds

class AccountSelectFragment : BaseDialogFragment() {

    /**
     * The adapter holds this same list through setBaseList. If setItems runs after the view is set
     * up, it changes the source, but the shown rows only change on the next keyword change.
     */
    private val items = mutableListOf<OperatorInfo>()
    private val adapter by lazy { AccountSelectAdapter(onSelect) }
    /**
     * Must be set through setCallBack before any row is tapped, because onSelect reads it without
     * a check.
     */
    private lateinit var callBack: SelectCallback

    /**
     * Each getter looks the view up again through requireView, so these work only while the view
     * exists.
     */
    private val recyclerView get() = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
    private val searchInput get() = requireView().findViewById<TextInputView>(ViewIds.searchInput)
    private val closeButton get() = requireView().findViewById<View>(ViewIds.closeButton)

    private val onSelect: (OperatorInfo) -> Unit = {
        callBack.onAccountSelected(it)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.layout.user_account_select)
    }

    fun setItems(data: List<OperatorInfo>) {
        items.clear()
        items.addAll(data)
    }

    override fun onInitView() {
        super.onInitView()
        setupRecyclerView()
        setupSearchInput()
    }

    override fun onStart() {
        super.onStart()
        setDialogBottom()
    }

    private fun setupRecyclerView() {
        delegate.initRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        // Runs the first filter with an empty keyword, which keeps every item.
        adapter.setBaseList(items)
    }

    private fun setupSearchInput() {
        setOnClickListeners(listOf(searchInput.rightText, closeButton), ::onViewClick)
        // 搜索监听
        searchInput.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty keyword, which shows every item again.
                adapter.setKeyword(s?.toString().orEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    // 点击事件统一分发
    private fun onViewClick(view: View) {
        when {
            view == closeButton -> dismiss()
            view == searchInput.rightText -> clearSearch()
        }
    }

    private fun clearSearch() {
        // Setting empty text fires afterTextChanged, so the filter resets to the full list.
        searchInput.editText.setText("")
    }

    fun setCallBack(callBack: SelectCallback) {
        this.callBack = callBack
    }

    // 回调接口
    fun interface SelectCallback {
        fun onAccountSelected(entity: OperatorInfo)
    }

    internal class AccountSelectAdapter(
        private val onSelect: (OperatorInfo) -> Unit
    ) : BaseRecyclerAdapter<OperatorInfo>(R.layout.user_account_select_item) {

        private var items: List<OperatorInfo> = emptyList()
        private var keyword: String = ""

        // NOTE: 记录当前用户
        private val currentUser = AppManager.requireInstance().pageRepository.getCachedAccount()


        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val entity = getItem(position)
            // The tag shows only on rows whose code equals the cached account's userCode.
            holder.itemView.findViewById<TextView>(ViewIds.currentUserTag).visibility =
                if (currentUser.userCode == entity.code) View.VISIBLE else View.GONE

            holder.itemView.findViewById<TextView>(ViewIds.userName).text = entity.name.orEmpty().highlightKeyword(
                ContextCompat.getColor(holder.itemView.context, R.color.color_FF2222),
                keyword
            )

            holder.itemView.findViewById<TextView>(ViewIds.userCode).text = entity.code.orEmpty().highlightKeyword(
                ContextCompat.getColor(holder.itemView.context, R.color.color_FF2222),
                keyword
            )
        }

        override fun onItemClick(holder: BaseViewHolder?, position: Int) {
            val item = getItem(position) ?: return
            onSelect(item)
        }

        private fun applyFilter() {
            val filteredList = items.filter {
                val name = it.name.orEmpty()
                val code = it.code.orEmpty()
                // contains is case-sensitive, and an empty keyword matches every item. For
                // example, keyword "12" keeps code "A123" but drops a row whose name and code both
                // lack "12".
                name.contains(keyword) || code.contains(keyword)
            }
            // Replaces the whole shown list, and notifyDataSetChanged rebinds every row, so the
            // highlights follow the new keyword.
            dataList.clear()
            dataList.addAll(filteredList)
            notifyDataSetChanged()
        }

        fun setKeyword(keyword: String) {
            this.keyword = keyword
            applyFilter()
        }

        fun setBaseList(baseList: List<OperatorInfo>) {
            this.items = baseList
            applyFilter()
        }
    }
}

// The calls this dialog makes under other names, pointed at the members that exist.
private fun AccountSelectFragment.setTheme(layout: Int) = setLayoutId(layout)

private val TextInputView.editText get() = getEditText()

private val TextInputView.rightText get() = getRightText()
