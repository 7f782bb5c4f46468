/*
 * A dialog that asks for a password and passes a non-empty entry to the onConfirm callback before
 * closing. onCreate sets the layout. onInitView then focuses the password field and wires the
 * cancel and confirm buttons to one shared click handler, which tells them apart by looking each
 * view up again. The caller must assign onConfirm before the confirm button is pressed.
 */
package app.transfer

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView
import app.scan.ViewIds

class PasswordConfirmFragment : BaseDialogFragment()
{
    /**
     * Must be set before a non-empty confirm, or reading this lateinit property throws.
     */
    lateinit var onConfirm : (String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.transfer_confirm)
    }

    override fun onInitView() {
        super.onInitView()
        setupFocus()
        setupClickListeners()
        requireView().findViewById<TextView>(ViewIds.confirmButton)
                .filters = arrayOf(InputFilter.LengthFilter(32))
    }

    private fun setupFocus() {
        // Posting waits to focus until the input view has been laid out.
        requireView().findViewById<TextInputView>(ViewIds.passwordInput).post {
            focusPasswordField()
        }
    }

    private fun focusPasswordField() {
        delegate.bindEditText(requireView().findViewById<TextInputView>(ViewIds.passwordInput).getEditText())
    }

    private fun setupClickListeners() {
        val view0 = view?.findViewById<TextView>(ViewIds.cancelButton)
        val view1 = view?.findViewById<TextView>(ViewIds.confirmButton)
        setOnClickListeners(listOf(view0, view1)) {
            onButtonClick(it)
        }
    }

    private fun onButtonClick(view: View?) {
        when (view) {
            this.view?.findViewById<View>(ViewIds.cancelButton) -> {
                dismiss()
            }
            this.view?.findViewById<View>(ViewIds.confirmButton) -> {
                val pass = requireView().findViewById<TextInputView>(ViewIds.passwordInput).text

                // An empty password shows a status message and keeps the dialog open.
                if (pass.isEmpty()) {
                    setStatusText("请输入密码！")
                    return
                }

                // The password is handed over before dismiss runs.
                onConfirm.invoke(pass)
                dismiss()
            }
        }
    }
}
