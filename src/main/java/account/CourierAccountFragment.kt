/*
 * Edits one courier account in a dialog. The caller passes in the account with setAccountData and
 * a result listener with setCallBack. onInitView then fills the company row and both fields from
 * that account. save checks the inputs and sends a copy carrying the new code and password; on
 * success it writes the reply back into the caller's object, posts true and closes. onDestroy
 * posts false only when no save went through, so the listener sees one outcome per dialog.
 */
package account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.BaseDialogFragment
import app.ext.findStatusByCode
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import employee.CourierAccount

/**
 * One courier-account binding of an operator: shows the company and lets the user change the
 * bound account and its password, saved through v1/DolphinEmployeeBindingService/Edit. Posts
 * true to its callback after a save, false when it closes without one.
 */
class CourierAccountFragment : BaseDialogFragment() {

    /**
     * onInitView reads this, so setAccountData must run before the view is built; until then it is
     * an empty account.
     */
    private var account = CourierAccount()
    /**
     * Set before the true result is posted, so onDestroy does not also post false.
     */
    private var saved = false

    fun setAccountData(data: CourierAccount) {
        account = data
    }

    fun setCallBack(callback: (Boolean) -> Unit) {
        // Anything other than true reaches the listener as false.
        addCallback<Boolean> { callback(it == true) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.user_account_edit)
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("编辑快递账号")
        setHomeAsUpEnabled(true)
        // A corpType with no matching company falls back to OTHER, so the label and icon are
        // always set.
        val company = account.corpType.findStatusByCode() ?: CourierCompany.OTHER
        findViewById<TextView>(R.id.tvAccountCompany).apply {
            text = company.label
            setCompoundDrawablesWithIntrinsicBounds(company.iconRes, 0, 0, 0)
        }
        findViewById<EditText>(R.id.etAccountCode).setText(account.employeeCode.orEmpty())
        findViewById<EditText>(R.id.etAccountPassword).setText(account.employeePassword.orEmpty())
        setOnClickListener(findViewById<View>(R.id.btnAccountSave)) { save() }
    }

    private fun save() {
        // The code is trimmed, so an input of only spaces counts as empty; the password is kept
        // exactly as typed.
        val code = findViewById<EditText>(R.id.etAccountCode).text.toString().trim()
        val password = findViewById<EditText>(R.id.etAccountPassword).text.toString()
        if (code.isEmpty()) {
            setStatusText("请输入账号")
            return
        }
        if (password.isEmpty()) {
            setStatusText("请输入密码")
            return
        }
        // Works on a copy, so a failed request leaves the caller's account untouched; fields other
        // than code and password carry over.
        val dto = CourierAccount()
        dto.copyFrom(account)
        dto.employeeCode = code
        dto.employeePassword = password
        AppManager.getInstance().settings.employeeBindingEditRequest(dto)
            .enqueue(viewLifecycleOwner) { http ->
                val result = http.data
                if (result == null) {
                    setStatusText(http.describeError())
                } else {
                    // The caller's row shows the edited object, so the saved values go back into it.
                    account.copyFrom(result)
                    saved = true
                    setStatusText("保存成功")
                    postResultToSelf(true)
                    dismissFragment()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!saved) postResultToSelf(false)
    }
}
