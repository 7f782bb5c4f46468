/*
 * Template management screen that lists SMS templates and, when the caller sets editEnabled, lets
 * a row tap pick one. The repository's template LiveData fills TempListAdapter and switches the
 * list, count and empty-state views. Picking a row stores it in selectedTemplate, posts it to the
 * fragment itself, saves its code as the user's last template and dismisses. onStop then posts
 * selectedTemplate by uuid. The add button and the options menu open screens for creating
 * templates and for setting defaults.
 */
package app.sms2

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.binding.MessageItemBinding2
import app.binding.RecordListBinding2
import app.model.SmsTemplate
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class TempManageFragment : BaseDialogFragment() {

    private var title = "模板管理"

    lateinit var binding: RecordListBinding2
    private val viewModel = AppManager.getInstance().createSmsRepository()
    private val adapter = TempListAdapter()
    /**
     * Defaults to false, and while it is false row taps do nothing; the edit icon works either
     * way.
     */
    var editEnabled = false

    /**
     * Stays null unless a row is picked, so the onStop result is null when the screen closes
     * without a choice.
     */
    var selectedTemplate: SmsTemplate? = null

    override fun onInitView() {
        super.onInitView()

        binding = RecordListBinding2.bind(requireView())
        setHasOptionsMenu(true)


        setTitle(title)



        with(delegate) {


            initRecyclerView(binding.recyclerView)

            binding.recyclerView.adapter = adapter

            viewModel.loadSmsTempList().observe(this@TempManageFragment) {
                adapter.setNewData(it)
                binding.recyclerView.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvCount.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvCount.text = "共${it.size}个模板"
                binding.tvDataNone.visibility = if (it.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }

        fun onAddClick(v: View) {
            if (v == binding.btnOk) {
                SmsTemplateAddDialog().showAsFragment()
            }
        }

        setOnClickListeners(listOf(binding.btnOk)) { v: View ->
            onAddClick(v)
        }
    }

    private fun reloadData() {
        viewModel.loadSmsTempList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        reloadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_temp_manage)

    }

    private inner class TempListAdapter : BaseRecyclerAdapter<SmsTemplate>(R.layout.sms_temp_manage_list_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, pos: Int) {
            val binding = holder.getBinding { MessageItemBinding2.bind(it) }
            val data = getItem(pos)


            binding.tvTitle.text = data.templateTitle
            // When the template has no parameters, an empty list is passed for highlighting.
            binding.tvContent.text = viewModel.highlightLabels(data.templateContent, data.templateContentParams ?: emptyList())
            binding.tvCountContent.text = data.getCountLabel(true)


            // The badges mark templates whose codes match the user's stored default send and sign
            // codes; both badges can show on one row.
            binding.sbSend.visibility = if (data.templateCode == AppManager.getInstance().userInfo.defaultTempSendCode) View.VISIBLE else View.GONE
            binding.sbSign.visibility = if (data.templateCode == AppManager.getInstance().userInfo.defaultTempSignCode) View.VISIBLE else View.GONE


            fun onSendConfirmed(v: View) {
                if (editEnabled) {
                    selectedTemplate = data
                    postResultToSelf(selectedTemplate)

                    // The pick is persisted by writing lastTempCode and calling save on the user
                    // info.
                    AppManager.getInstance().userInfo.apply {
                        lastTempCode = data.templateCode
                        save()
                    }

                    dismissFragment()
                }
            }

            binding.root.setOnClickListener(::onSendConfirmed)

            fun onEditClick(v: View) {
                SmsTemplateAddDialog().withTemplate(data).showAsFragment()
            }


            binding.ivEdit.setOnClickListener(::onEditClick)


            // Delete is always hidden, and edit shows only for templateType 1.
            binding.ivDel.visibility = View.GONE
            binding.ivEdit.visibility = if (data.templateType == 1) View.VISIBLE else View.GONE

        }
    }

    override fun onStop() {
        super.onStop()
        // This runs every time the fragment stops, so the caller gets the current selection, which
        // may be null.
        postResultByUuid(selectedTemplate)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_msg_temp_manage, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_temp_default) {
            fun onTypeSelected(type: String) {
                fun onTemplateSaved(data: Any?) {
                    reloadData()
                }
                // sendMode is true only when the first option, 签收模板, was chosen; a saved setting
                // triggers reloadData.
                SmsTemplateSettingFragment().apply {
                    this.sendMode = type == "签收模板"
                }.putCallbackByUuid(::onTemplateSaved).showAsFragment()
            }
            // This is a two-step flow: the list dialog returns the chosen label, which then opens
            // the settings screen.
            SmsStatusDialog().setTitleAndItems("选择要设置的模板", listOf("签收模板", "派件模板")).addCallback(::onTypeSelected).showAsDialogAuto()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
