/*
 * Shows the account settings screen: the selected operator's name and code at the top, and below
 * them that operator's courier account bindings followed by a footer row. On setup it fills
 * selected from the cached account if it is still empty. It then enqueues two requests: the site's
 * employee list, which feeds the operator picker, and the bindings for the selected operator.
 * Choosing another operator in AccountSelectFragment calls updateSelected, which reloads the
 * bindings. Tapping a binding opens CourierAccountFragment, whose callback rebinds the same
 * listItems.
 */
package account

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.base.BaseAdapter.TypedItem
import app.base.BaseDialogFragment
import app.ext.findStatusByCode
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import employee.CourierAccount
import employee.OperatorInfo
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.scan.ViewIds

class AccountSettingFragment : BaseDialogFragment() {

    private val accounts = mutableListOf<OperatorInfo>()
    /**
     * Starts empty, and its userCode decides which bindings load. A non-empty code set before view
     * setup is kept instead of the cached account.
     */
    private val selected = OperatorInfo()
    private val adapter by lazy { AccountListAdapter(onSelect) }
    private val onSelect: (AccountItem) -> Unit = { openEditorFor(it.account) }
    private val listItems = mutableListOf<TypedItem>()
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val userName get() = requireView().findViewById<TextView>(R.id.userName)
    private val selectorArrow get() = requireView().findViewById<View>(R.id.selectorArrow)
    private val selectorView get() = requireView().findViewById<View>(R.id.selectorView)

    override fun getTheme(): Int = R.style.AppTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.user_account_setting)
    }

    override fun onInitView() {
        super.onInitView()
        setupAndLoadAccounts()
        setupClicks()
    }

    private fun setupAndLoadAccounts() {
        setHomeAsUpEnabled(true)
        setTitle(getString(R.string.account_setting))
        delegate.initRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        val user = AppManager.getInstance().pageRepository.getCachedAccount()
        if (selected.userCode.isNullOrEmpty()) {
            selected.name = user.userName
            selected.userCode = user.userCode
        }
        // Displayed with full-width brackets, e.g. name "X" and code "1001" show as "X（1001）".
        userName.text = "${selected.name}（${selected.userCode}）"
        AppManager.getInstance().settings
            .dolphinEmployeeQueryRequest(user.siteCode.orEmpty()).enqueue(viewLifecycleOwner) { resp ->
                val list = resp.data ?: return@enqueue
                accounts.clear()
                when {
                    // With zero or one employee the arrow hides and accounts stays empty, so the
                    // selector check below never opens the picker.
                    list.size <= 1 -> {
                        selectorArrow.visibility = View.GONE
                    }

                    else -> {
                        selectorArrow.visibility = View.VISIBLE
                        // Puts entries matching the cached user's code first, then the rest in
                        // server order. For example, codes [B, A, C] with current user A become
                        // [A, B, C].
                        val source = list.toList()
                        source
                            .filter { it.userCode == user.userCode }
                            .let { accounts.addAll(it) }
                        source
                            .filter { it.userCode != user.userCode }
                            .let { accounts.addAll(it) }
                    }
                }
            }
        // Starts right away without waiting for the employee list, since it depends only on
        // selected.
        loadAccountList()
    }

    private fun setupClicks() {
        setOnClickListeners(listOf(selectorView)) { view ->
            when (view) {
                selectorView -> {
                    if (accounts.size > 1) showAccountSelector()
                }
            }
        }
    }

    private fun showAccountSelector() {
        AccountSelectFragment().apply {
            setItems(accounts)
            // Reports the picked operator back; updateSelected ignores it if the code is
            // unchanged.
            setCallBack { op -> updateSelected(op.name, op.userCode) }
            showAsDialog(this@AccountSettingFragment.activity)
        }
    }

    private fun loadAccountList() {
        AppManager.getInstance().settings
            .employeeBindingBySubscriptionRequest(selected.userCode.orEmpty())
            .enqueue(viewLifecycleOwner) { resp ->
                val data = resp.data?.data ?: return@enqueue
                listItems.clear()
                data.toList()
                    .mapTo(listItems) { account ->
                        AccountItem().apply {
                            // The operator's code tags the binding that the editor saves.
                            account.dolphinEmployeeCode = selected.userCode
                            this.account = account
                        }
                    }
                // Appended after all bindings, so the footer is always the last row.
                listItems.add(FooterItem())
                adapter.setItems(listItems)
            }
    }

    fun updateSelected(name: String?, userCode: String?) { // made callable for SubmitDialogs
        // The same code again, including both null, returns early, so nothing reloads.
        if (selected.userCode == userCode) return
        selected.name = name
        selected.userCode = userCode
        // When isStarted is false only the fields change, without touching the label or reloading.
        if (!isStarted) return
        userName.text = "${selected.name}（${selected.userCode}）"
        loadAccountList()
    }

    private fun openEditorFor(account: CourierAccount?) {
        account ?: return
        CourierAccountFragment().apply {
            setAccountData(account)
            setCallBack {
                // Re-submits listItems so every row is bound again after the editor calls back.
                this@AccountSettingFragment.adapter.setItems(listItems)
            }
            showInContext(this@AccountSettingFragment.activity)
        }
    }

    class AccountItem : TypedItem {
        var account: CourierAccount? = null
        /**
         * The layout id doubles as the view type that onBindViewHolder switches on.
         */
        override val viewType: Int = R.layout.user_account_setting_item
    }

    class FooterItem : TypedItem {
        override val viewType: Int = R.layout.user_account_setting_footer
    }

    private class AccountListAdapter(
        val onSelect: (AccountItem) -> Unit
    ) : BaseAdapter<TypedItem>() {

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Only AccountItem rows with the item layout are filled in; the footer keeps its
            // inflated layout.
            val view = holder?.itemView ?: return
            val item = getItem(position) ?: return
            when (item.viewType) {
                R.layout.user_account_setting_item -> {
                    when (item) {
                        is AccountItem -> {
                            val account = item.account ?: return
                            // An unknown corpType falls back to CourierCompany.BEX for the icon.
                            val ds = findStatusByCode(account.corpType) ?: CourierCompany.BEX
                            view.findViewById<ImageView>(ViewIds.companyIcon)
                                .setImageResource(ds.iconRes)
                            val display = account.employeeCode.orEmpty()
                            view.findViewById<TextView>(ViewIds.accountText).text = display
                            // The hint shows when employeeCode is null or empty.
                            view.findViewById<TextView>(ViewIds.emptyHint).visibility =
                                if (display.isEmpty()) View.VISIBLE else View.GONE
                        }

                        else -> {}
                    }
                }

                else -> {}
            }
        }

        override fun onItemClick(holder: BaseViewHolder?, position: Int) {
            // Clicks on the footer or any non-account row are ignored.
            val item = getItem(position) as? AccountItem ?: return
            onSelect(item)
        }
    }

}
