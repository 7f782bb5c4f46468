/*
 * Lets the user mark at most one SMS template as the default and stores its code in the user info.
 * sendMode chooses which field is used: defaultTempSignCode when true, defaultTempSendCode when
 * false. The adapter pre-selects the stored default the first time a matching row binds. The OK
 * button then saves the selected template's code, or an empty string if none is selected, and
 * dismisses the dialog.
 */
package app.sms2

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.BaseDialogFragment
import app.binding.AddressItemBinding
import app.binding.OrderListBinding
import app.model.SmsTemplate
import app.scan2.SmsRepository
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class SmsTemplateSettingFragment : BaseDialogFragment() {

    lateinit var binding: OrderListBinding

    private var title = "设置签收模板"
    private val repository: SmsRepository = AppManager.get().createSmsRepository()
    /**
     * This is read in onInitView for the title and in the OK handler and adapter for which code
     * field is used, so it must be set before the view is initialised.
     */
    var sendMode = true
    /**
     * This stays true until a row matching the stored default binds. It then turns false, so later
     * rebinds do not re-select the stored default after the user has picked another template.
     */
    var pendingDefault = true

    private val adapter = TemplateAdapter()

    override fun onInitView() {
        super.onInitView()
        binding = OrderListBinding.bind(requireView())

        if (!sendMode) title = "设置派件模板"
        setTitle(title)

        delegate.initRecyclerView(binding.rv)
        binding.rv.adapter = adapter

        // Load templates
        repository.loadSmsTempList().observe(this) { templates ->
            adapter.setData(templates)
            // The list and the count are shown only when templates exist. Otherwise only the empty
            // hint is visible.
            binding.rv.isVisible = templates.isNotEmpty()
            binding.tvCount.isVisible = templates.isNotEmpty()
            binding.tvCount.text = "共${templates.size}个模板"
            binding.tvDataNone.isGone = templates.isNotEmpty()
        }

        setOnClickListeners(listOf(binding.btnOk)) {
            if (it == binding.btnOk) {
                val user = AppManager.get().userInfo

                // Checking a row clears every other row's isSelected, so after any check this list
                // holds a single template.
                val hasDefault = adapter.dataList.filter { it.isSelected }
                if (hasDefault.isNotEmpty()) {
                    val selectedTemplates: List<SmsTemplate> = adapter.dataList.filter { it.isSelected }

                    // For the selected template, its code goes into the field chosen by sendMode.
                    // The user is saved, a null result is posted, and the dialog closes.
                    selectedTemplates.forEach { item ->
                        if (sendMode) user.defaultTempSignCode = item.templateCode
                        else user.defaultTempSendCode = item.templateCode
                        user.save()
                        postResultByUuid(null)
                        dismissFragment()
                    }
                } else {
                    // With nothing selected, the chosen default field is cleared to an empty
                    // string and saved. No result is posted on this path.
                    if (sendMode) user.defaultTempSignCode = ""
                    else user.defaultTempSendCode = ""
                    user.save()
                    dismissFragment()
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        loadTemplates()
    }

    private fun loadTemplates() {
        repository.loadSmsTempList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_temp_setting)
    }

    private inner class TemplateAdapter : BaseRecyclerAdapter<SmsTemplate>(R.layout.sms_temp_setting_list_item) {
        @SuppressLint("SetTextI18n")
        override fun onBind(holder: BaseViewHolder, position: Int) {
            val b = holder.getBinding { AddressItemBinding.bind(it) }
            val item = getItem(position)

            b.tvTitle.text = item.templateTitle
            b.tvContent.text = item.templateContent
            // 默认模板
            if (pendingDefault && (if (sendMode) AppManager.get().userInfo.defaultTempSignCode == item.templateCode else AppManager.get().userInfo.defaultTempSendCode == item.templateCode)) {
                item.isSelected = true
                pendingDefault = false
            }
            b.tvCountContent.text = item.getCountLabel(true)
            b.cbDefault.text = if (item.isSelected) {
                "已设置为默认模板"
            } else {
                "未设置为默认模板"
            }
            b.cbDefault.isChecked = item.isSelected

            b.cbDefault.setOnClickListener {
                // 仅一个默认
                if (b.cbDefault.isChecked) {
                    // Checking the row at position 2 in a list of four sets isSelected only on
                    // index 2. A full redraw then updates every row's checkbox and label.
                    val tempArray = adapter.dataList
                    for (i in tempArray.indices) {
                        tempArray[i].isSelected = i == position
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    // Unchecking clears only this row and its label. No redraw is needed because
                    // every other row was already unselected.
                    adapter.dataList[position].isSelected = false
                    b.cbDefault.text = "未设置为默认模板"
                }
            }
        }

    }
}
