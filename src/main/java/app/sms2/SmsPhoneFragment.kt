/*
 * Collects recipient phone numbers from a camera tel scan into a list of SmsRecord rows, or
 * returns a single number when singleSelect is set. onTelResult filters each scan and appends a
 * row holding a copy of the current sequence from AppManager's user info, advancing smsNum when
 * numbers are shown. The adapter lets each row be deleted or edited through dialogs. The confirm
 * menu item posts the whole list back by UUID and closes the fragment. smsNum must be assigned
 * before the view is initialised, since onInitView reads it.
 */
package app.sms2

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.adapter.BaseRecyclerAdapter
import app.base.AlertDialogFragment
import app.base.TelScanFragment
import app.binding.PhoneItemBinding2
import app.binding.SmsPhoneScanBinding
import app.ext.isMobileNumber
import app.model.SequenceId
import app.model.SmsRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class SmsPhoneFragment : TelScanFragment() {
    private lateinit var binding: SmsPhoneScanBinding
    /**
     * Must be set before onInitView, which shows its fullId in the header; it is advanced after
     * each accepted scan when showNumber is true, and replaced with the user-info selection after
     * an edit.
     */
    lateinit var smsNum: SequenceId
    var showNumber = false
    /**
     * When true, no options menu is created and the first valid mobile number is posted back on
     * its own instead of building a list.
     */
    var singleSelect = false
    private var title = "发送短信"
    private val appManager: AppManager

    init {
        // The SMS repository is created on the shared AppManager instance at construction, before
        // any view or scan callback runs.
        AppManager.getInstance().createSmsRepository()
        appManager = AppManager.getInstance()
    }

    /**
     * Each row shows phone, label bitmap and serial, and its listeners capture the bound record,
     * so a click acts on that record rather than on the position it had when bound.
     */
    private val viewAdapter = object : BaseRecyclerAdapter<SmsRecord>(R.layout.sms_phone_scan_list_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val binding = holder.getBinding(PhoneItemBinding2::bind)
            var data = getItem(position)

            binding.tvPhone.text = data.recipientPhone
            binding.ivPhone.setImageBitmap(data.labelImage)
            binding.tvNum.text = data.serialNumber
            binding.tvNum.visibility = if (showNumber) View.VISIBLE else View.INVISIBLE

            binding.root.setOnClickListener {} // empty listener on the item root

            binding.ivDel.setOnClickListener {
                // Deletion happens only from the dialog's negative button, which removes the
                // captured record at its current index in dataList and then refreshes the scanned
                // count.
                AlertDialogFragment()
                    .setTitle("确定要删除吗")
                    .setPositiveButton("取消") { _, _ -> }
                    .setNegativeButton("确定") { _, _ ->
                        removeAt(dataList.indexOf(data))
                        updateCount()
                    }
                    .showAsDialogAuto()
            }
            binding.ivEdit.setOnClickListener {
                PhoneNumEditFragment().apply {
                    model = data
                    numVisible = showNumber
                    cbChecked = true
                }.addCallback<PhoneNumEditFragment?> {
                    if (it == null) return@addCallback
                    // The row is looked up now, as earlier rows may have been deleted since bind.
                    val index = dataList.indexOf(data)
                    data = it.model.copy()
                    // The header sequence is reloaded from the user info rather than taken from
                    // the edited model, so it follows whatever selection is stored there after the
                    // edit.
                    smsNum = appManager.userInfo.numSelectData
                    this@SmsPhoneFragment.binding.tvNum.text = smsNum.fullId
                    if (index >= 0) notifyItemChanged(index)
                }.showAsDialogAuto()
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        // The analysis region is a square whose side is the screen width, starting at the
        // top-left corner.
        cameraView.setAnalysisRegion(0, 0, kitInstance.resourceKit.screenWidth, kitInstance.resourceKit.screenWidth, 0)
        // The OK menu is offered only in multi-select mode, because single select returns as soon
        // as one number is scanned.
        setHasOptionsMenu(!singleSelect)
        binding = SmsPhoneScanBinding.inflate(layoutInflater)
        addViewBinding(binding)
        setTitle(title)
        binding.apply {
            tvNum.visibility = if (showNumber) View.VISIBLE else View.GONE
            tvNum.text = smsNum.fullId
            kitInstance.resourceKit.setupRecyclerView(recyclerView, true)
            recyclerView.adapter = viewAdapter
            // Tapping the sequence label opens the number editor through onAddClick.
            setOnClickListeners(listOf(tvNum), ::onAddClick)
        }
    }

    private fun onAddClick(view: View) {
        if (view == binding.tvNum) {
            // The editor receives a fresh record carrying only the current sequence, with the
            // phone field hidden, so only the number part can be changed.
            PhoneNumEditFragment().apply {
                model = SmsRecord().apply { sequence = smsNum }
                numVisible = showNumber
                phoneVisible = false
            }.addCallback<PhoneNumEditFragment?> { onNumberAdded(it) }.showAsDialogAuto()
        }
    }

    private fun onNumberAdded(df: PhoneNumEditFragment?) {
        // A null result means the dialog closed without a result, so the header stays as it was.
        if (df == null) return
        // The new sequence is read back from the user info and shown in the header.
        smsNum = appManager.userInfo.numSelectData
        binding.tvNum.text = smsNum.fullId
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_ok) {
            // Every collected record is handed back to the caller in one list before the fragment
            // closes.
            postResultByUuid(viewAdapter.dataList)
            dismissFragment()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_ok, menu)
    }

    override fun onTelResult(result: TelResult) {
        // Scans that are not mobile numbers are dropped without any feedback.
        if (!isMobileNumber(result.telContent)) return

        if (singleSelect) {
            postResultToSelf(result.telContent)
            dismissFragment()
            return
        }

        // A number already in the list is rejected with a brief notice shown for 200, so each
        // recipient appears once.
        if (viewAdapter.dataList.any { result.telContent.equals(it.recipientPhone) }) {
            showForDuration("重复", 200)
            return
        }

        val smsRecord = SmsRecord().apply {
            // The record takes a copy of the selected sequence, so it keeps the value the sequence
            // had at scan time.
            sequence = AppManager.getInstance().userInfo.numSelectData.copy()
            labelImage = result.telBitmap
            recipientPhone = result.telContent!!
        }

        viewAdapter.dataList.add(smsRecord)
        viewAdapter.notifyDataSetChanged()

        // With numbers shown, smsNum is advanced and displayed so the header previews the sequence
        // for the next scan; for example, three accepted scans call nextId three times.
        if (showNumber) {
            smsNum.nextId()
            binding.tvNum.text = smsNum.fullId
        }
        updateCount()
    }

    fun updateCount() {
        binding.tvCount.text = "已扫描数量：${viewAdapter.dataList.size}"
    }
}
