/*
 * Edits the `scanGuid` text of a `SignManRecord` in a dialog and posts the result with
 * `postResultByUuid`. Saving checks the trimmed text with the express-order handler's
 * `isSafeReceiverName`. It then writes the text into the given record, or into a new one, and
 * posts it. The delete menu item posts null instead. A live counter shows the typed length against
 * 50.
 */
package app.sign

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.toNonNullString
import app.scan.model.SignManRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import android.widget.EditText
import android.widget.TextView

class SignTemplateEditFragment : BaseDialogFragment() {
    var signMan: SignManRecord? = null
    private val edEdit get() = requireView().findViewById<EditText>(R.id.edEdit)
    private val vText get() = requireView().findViewById<TextView>(R.id.vText)
    private val vSubmit get() = requireView().findViewById<View>(R.id.vSubmit)

    /**
     * Delete is reported as a null result, then the dialog closes.
     */
    private fun onDeleteClick(item: MenuItem): Boolean {
        postResultByUuid(null)
        dismissFragment()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sign_man_eidt)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The delete item shows only when an existing record was passed in, since a new template
        // has nothing to delete.
        menu.add("删除").setVisible(signMan != null).setOnMenuItemClickListener {
            onDeleteClick(it)
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("编辑签收模板")
        setHasOptionsMenu(true)
        edEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter uses the untrimmed length, e.g. "abc " shows "4/50".
                val n = (s ?: "").length
                vText.text = SpannableStringBuilder()
                    .appendColoredText("" + n, getColor(R.color.colorPrimary))
                    .appendColoredText("/50", getColor(R.color.color_666666))
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The listener is added before the initial `setText`, so the counter shows the starting
        // length at once.
        edEdit.setText(signMan?.scanGuid.toNonNullString())
        setOnClickListener(vSubmit) {
            onSaveClick(it)
        }
    }

    private fun onSaveClick(v: View) {
        val s = AppManager.getInstance().createExpressOrderHandler()
        // If the name fails the check, save silently does nothing and the dialog stays open.
        if (!s.isSafeReceiverName(edEdit.text.toString().trim())) {
            return
        }
        // An existing record is changed in place rather than copied, so the caller's instance
        // already holds the new text.
        val signMan = this.signMan ?: SignManRecord()
        signMan.scanGuid = edEdit.text.toString().trim()
        postResultByUuid(signMan)
        dismissFragment()
    }
}
