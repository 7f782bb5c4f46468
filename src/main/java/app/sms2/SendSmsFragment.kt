/*
 * Builds and sends a templated SMS batch to a list of recipients. A child number-selection
 * fragment supplies sequence numbers and a full id used as a prefix, and the chosen template
 * decides through hasOnlyNumberParam whether they are used at all. Recipients come from cached
 * database rows, from the recipients property set before display, from typing an 11-digit mobile
 * number, or from a picker; the last three are written to the database as they are added. The
 * confirm button needs a template and at least one recipient before it shows a confirmation
 * dialog. That dialog's callback asks the repository to send, and the list is cleared once the
 * send's LiveData emits.
 */
package app.sms2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.base.BaseDialogFragment
import app.binding.CodeSearchBinding
import app.binding.PhoneItemBinding
import app.ext.isMobileNumber
import app.model.SmsRecord as SmsData
import app.model.SmsTemplate
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.adapter.BaseRecyclerAdapter

class SendSmsFragment : BaseDialogFragment() {
    private lateinit var binding: CodeSearchBinding
    /**
     * True when the selected template has only a number parameter; it turns on numbering for new
     * records, the number row and the prefix in the header.
     */
    private var simEnabled: Boolean = false
    private var selectedTemplate: SmsTemplate? = null
    private var title = "发送短信"
    private val repository = AppManager.getInstance().createSmsRepository()
    private val numberFragment = SmsNumSelectFragment()
    /**
     * Set by the caller before the fragment is shown; it is read once in onInitView, so later
     * changes are not picked up.
     */
    var recipients: List<SmsData> = mutableListOf()
    private val viewAdapter = RecipientAdapter()

    override fun onInitView() {
        super.onInitView()
        binding = CodeSearchBinding.bind(requireView())
        childFragmentManager.beginTransaction().apply {
            // Number changes from the child fragment only rebuild the header; the value passed to
            // the callback is not used.
            add(R.id.fl, numberFragment.addCallback<String?> {
                onSearchChanged(it)
            })
        }.commit()
        setTitle(title)
        // The last template code from user info preselects a template; a null result leaves
        // nothing selected.
        repository.observeTempByName(this, AppManager.getInstance().userInfo.lastTempCode).observe(this) {
            onTemplateLoaded(binding, it)
        }
        delegate.initRecyclerView(binding.rv)
        binding.rv.adapter = viewAdapter
        viewAdapter.setData(SmsData().findCachedRecords())
        // Recipients handed in are stored as cached rows too, since the send takes the cached rows.
        AppManager.getInstance().database.insertAll(recipients)
        viewAdapter.dataList.addAll(recipients)
        viewAdapter.notifyDataSetChanged()
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Work starts only at exactly 11 characters: shorter input waits, and an invalid
                // 11-character text shows a status message instead of adding a row.
                if (text.length == 11) {
                    if (isMobileNumber(text)) {
                        val record = SmsData().apply {
                            recipientPhone = text
                            serialNumber = buildPrefix()
                            if (simEnabled) {
                                // With numbering on, the record takes a copy of the current number
                                // before refreshNo2 is called on the child fragment after the
                                // insert.
                                sequence = numberFragment.copySmsNum()
                            }
                        }
                        // Typed numbers go to the top of the list.
                        viewAdapter.dataList.add(0, record)
                        viewAdapter.notifyItemInserted(0)
                        if (simEnabled) {
                            numberFragment.refreshNo2()
                        }
                        AppManager.getInstance().database.insertAll(record)
                        // Clearing fires afterTextChanged again with an empty text, which the
                        // length check skips, so no second record is made.
                        s?.clear()
                    } else {
                        setStatusText("请输入正确的电话号码")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Hidden until a template turns numbering on; applyTemplate sets it again each time a
        // template is applied.
        binding.llNo.visibility = if (simEnabled) View.VISIBLE else View.GONE
        setOnClickListeners(listOf(
            binding.tvTempSelect,
            binding.ivScan,
            binding.btnOk,
        )) {
            onButtonClick(binding, it)
        }
    }

    private fun onTemplateLoaded(binding: CodeSearchBinding, temp: SmsTemplate?) {
        if (temp != null) {
            applyTemplate(binding, temp)
        }
    }

    private fun onTemplatePicked(binding: CodeSearchBinding, temp: SmsTemplate) {
        applyTemplate(binding, temp)
    }

    private fun applyTemplate(
        binding: CodeSearchBinding,
        temp: SmsTemplate
    ) {
        selectedTemplate = temp
        binding.tvTempSelect.text = temp.titleWithCount
        // For example, a template whose only parameter is the number sets simEnabled to true,
        // which shows the number row and adds the prefix to the header.
        simEnabled = temp.hasOnlyNumberParam()
        binding.llNo.visibility = if (simEnabled) View.VISIBLE else View.GONE
        updateHeader()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_send)
    }

    override fun onResume() {
        super.onResume()
        // Pushes the current number back into the child's LiveData, but only once the child's view
        // exists.
        if (numberFragment.view != null) numberFragment.numLiveData.value = numberFragment.smsNum
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun sendSms(o: Any?) {
        // The !! relies on the btnOk branch having checked for a template before the confirm
        // dialog was shown.
        repository.sendSmsTemp(selectedTemplate!!, this).observe(this) {
            onSmsSent(it)
        }
    }

    private fun onSmsSent(it: Boolean?) {
        numberFragment.loadDefaultSmsNum()
        // Whatever the send result, the child's default number is reloaded and the list emptied.
        viewAdapter.setData(mutableListOf())
    }

    private fun onRecipientsPicked(result: Any?) {
        // The picker is expected to return a list of SmsData; any other type throws a
        // ClassCastException here.
        result as List<SmsData>
        AppManager.getInstance().database.insertAll(result)
        viewAdapter.dataList.addAll(result)
        viewAdapter.notifyDataSetChanged()
    }

    private fun onButtonClick(
        binding: CodeSearchBinding,
        it: View
    ) {
        // The when is an expression: the tvTempSelect and ivScan branches yield a fragment that
        // the trailing showAsFragment() displays, while btnOk shows its own dialog and returns, as
        // does any other view, so showAsFragment is not reached for them.
        when (it) {
            binding.tvTempSelect -> {
                TempManageFragment().apply { editEnabled = true }.addCallback<SmsTemplate?> {
                    if (it != null) onTemplatePicked(binding, it)
                }
            }

            binding.ivScan -> {
                if (selectedTemplate == null) {
                    setStatusText("请先选择模板")
                    return
                }
                SmsPhoneFragment().apply {
                    smsNum = numberFragment.smsNum
                    // The picker shows the number column only when the template uses numbering.
                    showNumber = selectedTemplate!!.hasOnlyNumberParam()
                }.putCallbackByUuid {
                    onRecipientsPicked(it)
                }
            }

            binding.btnOk -> {
                if (selectedTemplate == null) {
                    setStatusText("请先选择模板")
                    return
                }
                if (viewAdapter.dataList.isEmpty()) {
                    setStatusText("请输入至少一个号码")
                    return
                }
                SendConfirmDialog().apply {
                    mTemp = selectedTemplate!!
                    recipients = viewAdapter.dataList
                }.putCallbackByUuid {
                    sendSms(it)
                }.showAsDialogAuto()
                return
            }

            else -> return
        }.showAsFragment()
    }

    private fun onSearchChanged(it: String?) {
        updateHeader()
    }

    private fun updateHeader() {
        selectedTemplate?.apply {
            if (this@SendSmsFragment.simEnabled) {
                // With numbering on, full id N, title T and a computed length of 20 build the
                // label, then N, '|', T, '(20' and the closing suffix; with it off, only T and the
                // length part remain.
                binding.tvCodeTemp.text = buildString {
                    append("编号:")
                    append(buildPrefix())
                    append('|')
                    append(selectedTemplate?.templateTitle)
                    append('(')
                    append(repository.computeLengthAfterLabels(selectedTemplate?.templateContent, selectedTemplate?.templateContentParams))
                    append("字)")
                }
            } else {
                binding.tvCodeTemp.text = buildString {
                    append(selectedTemplate?.templateTitle)
                    append('(')
                    append(repository.computeLengthAfterLabels(selectedTemplate?.templateContent, selectedTemplate?.templateContentParams))
                    append("字)")
                }
            }
        } ?: run {
            binding.tvCodeTemp.text = null
        }
    }

    /**
     * Returns an empty string when numbering is off, so typed records then get an empty
     * serialNumber.
     */
    private fun buildPrefix(): String {
        val smsNum = numberFragment.getFullId()
        return if (simEnabled)
            smsNum
        else
            ""
    }

    private fun refresh() {
    }

    inner class RecipientAdapter :
        BaseRecyclerAdapter<SmsData>(R.layout.sms_send_list_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val binding = holder.getBinding { PhoneItemBinding.bind(it) }
            var data = getItem(position)
            // Bill codes longer than four characters add their last four in brackets, so a bill
            // code 1234567 shows as the phone followed by (4567); shorter codes show the phone
            // alone.
            binding.phone.text = if (data.billCode.isNotEmpty() && data.billCode.length > 4) {
                "${data.recipientPhone}(${data.billCode.substring(data.billCode.length - 4 until data.billCode.length)})"
            } else {
                data.recipientPhone
            }
            binding.no.text = data.sequence?.fullId
            binding.root.setOnClickListener {}
            binding.delete.setOnClickListener {
                // The row's record is removed, not the slot captured at bind time, which may have
                // moved since.
                removeAt(dataList.indexOf(data))
                data.deleteRecord()
            }
            binding.edit.setOnClickListener {
                PhoneNumEditFragment().apply {
                    // The dialog edits this record; its callback hands back the dialog itself, and
                    // the edited model is read from it.
                    model = data
                    numVisible = this@SendSmsFragment.simEnabled
                    cbChecked = true
                }.addCallback<PhoneNumEditFragment?> {
                    if (it == null) return@addCallback
                    // The position is looked up before data is replaced, because the edited model
                    // may be a different object that indexOf would not find.
                    val index = dataList.indexOf(data)
                    data = it.model
                    data.save()
                    numberFragment.loadDefaultSmsNum()
                    // A record no longer in the list is still saved but no row is redrawn.
                    if (index >= 0) {
                        dataList[index] = data
                        notifyItemChanged(index)
                    }
                }.showAsDialogAuto()
            }
        }
    }
}
