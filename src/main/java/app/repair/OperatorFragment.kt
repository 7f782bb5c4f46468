/*
 * Shows the operator this screen works for and lets the user switch it, either from a picker or by
 * a scanned code. onCreate sets the layout. onInitView then fills current from the cached account
 * and asks ItemListCache for the operator list, which is kept in operators and used by both the
 * picker and code lookups. The operator row is shown only when that list has more than one entry.
 * current is a single mutable instance that each switch edits in place.
 */
package app.repair

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialogFragment
import app.scan2.ItemListCache
import account.AccountSelectFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import employee.OperatorInfo
import app.scan.ViewIds

class OperatorFragment: BaseDialogFragment() {

    /**
     * Refilled by loadCurrentOperator's callback, with the logged-in user's entries placed first
     * so they head the picker list.
     */
    private val operators = arrayListOf<OperatorInfo>()
    private val current = OperatorInfo()
    /**
     * Eight digits, a dot, then three digits; for example "12345678.001" matches, while
     * "1234567.001" or "12345678.01" do not.
     */
    private val operatorPattern = Regex("\\d{8}\\.\\d{3}")

    private fun showOperatorPicker() {
        val dlg = AccountSelectFragment()
        dlg.setItems(operators)
        dlg.setCallBack(object : AccountSelectFragment.SelectCallback {
            override fun onAccountSelected(data: OperatorInfo) {
                updateOperator(data.name,data.code)
            }
        })
        dlg.showAsDialog(activity)
    }

    override fun onInitView() {
        super.onInitView()
        loadCurrentOperator()
        bindOperatorView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.operator_layout)
    }

    /**
     * Returns early when the code is unchanged, so re-picking the current operator leaves the
     * label alone; otherwise the label shows the name followed by the code in full-width
     * parentheses.
     */
    private fun updateOperator(name: String,code: String) {
        if(current.code == code){
            return
        }
        current.name = name
        current.code = code
        val operatorText = "${current.name}（${current.code}）"
        view!!.findViewById<TextView>(ViewIds.txtOperator).setText(operatorText)
    }

    /**
     * 根据业务员码异步刷新当前账号。
     */
    fun selectOperatorByCode(employeeCode: String?): Boolean {
        if (employeeCode == null) {
            return false
        }
        if (!employeeCode.contains('.')) {
            return false
        }
        if (!operatorPattern.matches(employeeCode)) {
            return false
        }
        // A code equal to the current one counts as success without any lookup or message.
        if (employeeCode == current.code) {
            return true
        }
        // When the device is offline or the cached login is not valid, returns false and leaves
        // current untouched.
        if(!AppManager.requireInstance().kit.getDeviceInfo().isNetworkConnected(requireContext())){
            return false
        }
        val userInfo = AppManager.requireInstance().pageRepository.getCachedAccount()
        if(!userInfo.isLoginValid){
            return false
        }
        val items = ItemListCache.companion.getForCurrentUser()
        // true is returned below whatever this lookup finds; the match and its message happen only
        // inside the callback, and a list of one entry or none is ignored.
        items.getItems(this){ op ->
            if(op.size > 1) {
                val matched = op.firstOrNull { it.code == employeeCode }
                if(matched!=null) {
                    updateOperator(matched.name, matched.code)
                    AppManager.requireInstance().createSoundPlayer().playDqYwyYqh()
                    showForDuration("当前业务员已切换至“${employeeCode}”", 200)
                }else{
                    showForDuration("未匹配到业务员“${employeeCode}”", 200)
                }
            }
        }
        return true
    }

    /**
     * Returns the live instance, not a copy, so holders also see later switches.
     */
    fun getCurrent(): OperatorInfo{
        return current
    }

    private fun loadCurrentOperator(){
        val manager = AppManager.requireInstance()
        val userInfo = manager.pageRepository.getCachedAccount()
        current.name = userInfo.userName
        current.code = userInfo.userCode
        val operatorText = "${userInfo.userName}（${userInfo.userCode}）"
        view!!.findViewById<TextView>(ViewIds.txtOperator).setText(operatorText)
        val items = ItemListCache.companion.getForCurrentUser()
        // operators is cleared on each delivery; when the list has one entry or none it stays
        // empty and the operator row is hidden.
        items.getItems(this){ op ->
            operators.clear()
            if(op.size > 1) {
                view!!.findViewById<LinearLayout>(ViewIds.layoutOperator).visibility = View.VISIBLE
                operators.addAll(op.filter { it.code == userInfo.userCode })
                operators.addAll(op.filter { it.code != userInfo.userCode })
            }else{
                view!!.findViewById<LinearLayout>(ViewIds.layoutOperator).visibility = View.GONE
            }
        }
    }

    private fun bindOperatorView(){
        val operator = view?.findViewById<View>(ViewIds.layoutOperator)
        setOnClickListeners(listOf(operator)) {
            onOperatorClick(it)
        }
    }

    private fun onOperatorClick(view: View) {
        val operator = this.view?.findViewById<View>(ViewIds.layoutOperator)
        if (view == operator) {
            // The picker opens only when there is more than one operator to choose from.
            if(operators.size > 1) {
                showOperatorPicker()
            }
        }
    }
}
