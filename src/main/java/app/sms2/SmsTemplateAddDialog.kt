/*
 * Builds two text fields prefilled from the given template and a save button. Saving checks both
 * fields, writes them into that template or into a new one, and submits it. Only a true result
 * refreshes the template list, posts the template and closes the dialog; any other answer leaves
 * it open.
 */
package app.sms2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.base.BaseDialogFragment
import app.model.SmsTemplate
import com.gp.android.prirobex.core.AppManager

/**
 * Adds a template, or edits the one given through [withTemplate], and submits it to the server.
 * On success the template list is loaded again and the saved template is posted (addCallback).
 */
class SmsTemplateAddDialog : BaseDialogFragment() {
    private val repository = AppManager.getInstance().createSmsRepository()
    private var template: SmsTemplate? = null
    private lateinit var etTitle: EditText
    private lateinit var etContent: EditText
    private lateinit var btnOk: Button

    fun withTemplate(temp: SmsTemplate): SmsTemplateAddDialog {
        template = temp
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(32, 32, 32, 32)
        // With no template, setText gets null and the field starts empty.
        etTitle = EditText(context).apply { hint = "模板名称"; setText(template?.templateTitle) }
        etContent = EditText(context).apply { hint = "模板内容，可用{编号}、{电话号码}"; setText(template?.templateContent) }
        btnOk = Button(context).apply { text = "保存" }
        root.addView(etTitle)
        root.addView(etContent)
        root.addView(btnOk)
        return root
    }

    override fun onInitView() {
        super.onInitView()
        setTitle(if (template == null) "新增模板" else "编辑模板")
        setOnClickListener(btnOk) {
            // Both inputs are trimmed, so text made only of spaces counts as empty.
            val title = etTitle.text.toString().trim()
            val content = etContent.text.toString().trim()
            // The title is checked first, so only one message shows at a time even when both
            // fields are empty.
            if (title.isEmpty()) {
                setStatusText("请输入模板名称")
                return@setOnClickListener
            }
            if (content.isEmpty()) {
                setStatusText("请输入模板内容")
                return@setOnClickListener
            }
            // When editing, the setters write into the passed template itself, so the caller's
            // object holds the new text as soon as save is tapped.
            val dto = template ?: SmsTemplate()
            dto.setTemplateTitle(title)
            dto.setTemplateContent(content)
            repository.submitSmsTemp(dto, this).observe(this) { ok ->
                if (ok == true) {
                    // An empty cache makes the next load post the server's list to every screen
                    // that shows the templates.
                    AppManager.getInstance().putCacheValue("smsTempList", mutableListOf<SmsTemplate>())
                    repository.loadSmsTempList()
                    // The posted value is the same object that was submitted.
                    postResultToSelf(dto)
                    dismissFragment()
                }
            }
        }
    }
}
