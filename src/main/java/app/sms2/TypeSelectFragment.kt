/*
 * Shows the templates as tappable rows once the repository delivers them. A tap resends the
 * prepared records with that template and closes the dialog after posting the outcome.
 * prepareNumbers must be called before the view is set up, because the title counts those records.
 */
package app.sms2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseDialogFragment
import app.model.SmsRecord
import app.model.SmsTemplate
import com.gp.android.prirobex.core.AppManager

/**
 * "Change template" of the resend screen: the user picks a template and the prepared records are
 * sent again with it (after the balance check). The send result is posted by uuid.
 */
class TypeSelectFragment : BaseDialogFragment() {
    private val repository = AppManager.getInstance().createSmsRepository()
    private var entityList: MutableList<SmsRecord> = mutableListOf()
    private lateinit var list: LinearLayout

    fun prepareNumbers(entityList: MutableList<SmsRecord>): TypeSelectFragment {
        // The caller's list is kept as it is, not copied.
        this.entityList = entityList
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(32, 32, 32, 32)
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onInitView() {
        super.onInitView()
        // Example: five prepared records put 5 in the title.
        setTitle("选择模板（${entityList.size}个号码）")
        repository.loadSmsTempList().observe(this) { templates -> showTemplates(templates) }
    }

    private fun showTemplates(templates: List<SmsTemplate>) {
        // Cleared first so that a new emission of the template list replaces the rows instead of
        // adding to them.
        list.removeAllViews()
        val views = templates.map { temp ->
            TextView(requireContext()).apply {
                text = "${temp.titleWithCount}\n${temp.templateContent}"
                setPadding(0, 24, 0, 24)
                // The tag carries the template to the click handler below.
                tag = temp
            }
        }
        views.forEach { list.addView(it) }
        setOnClickListeners(views) {
            repository.resendRecordList(it.tag as SmsTemplate, entityList, this).observe(this) { ok ->
                postResultByUuid(ok)
                // Closes on any result, false included.
                dismissFragment()
            }
        }
    }
}
