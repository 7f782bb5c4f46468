/*
 * Runs a sign-off scanning bottom sheet. Each accepted scan becomes a SignRecord holding the bill
 * code, signer, operator code, device id, an optional photo and an attached SmsRecord. The record
 * is saved through an ExpressOrderHandler and, on success, placed at the top of the SignAdapter
 * list. onInitView attaches the child fragments and must run before any scan, because onScanResult
 * reads those children and the inflated views. One shared busy flag drops scans while the keyword
 * sync, the manual-add dialog, the signer picker or a delete confirmation is open. The private
 * extensions at the end route the names this screen calls onto existing members.
 */
package app.sign

import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.ScanBottomSheetFragment
import app.base.BaseScanFragment.ScanResult
import app.base.BaseScanFragment
import app.binding.ContactItemBinding
import app.bluetooth.BluetoothController
import app.cloud.CloudImageTip
import app.ext.*
import app.model.SequenceId
import app.model.SmsRecord
import app.model.SmsTemplate
import app.scan.model.SignManRecord
import app.scan2.ExpressOrderHandler
import app.widget.FragmentDelegate
import app.widget.KitFragment
import androidx.fragment.app.Fragment
import app.repair.OperatorFragment
import app.repair.RepairSummaryFragment
import app.repair.UploadAllFragment
import app.scan.ViewIds
import app.scan.model.SignRecord
import app.sms.SmsSwitchFragment
import app.sms2.PhoneNumEditFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import courier.CourierCompany
import courier.ParcelStatus

class SignFragment : ScanBottomSheetFragment() {

    /**
     * Returns null before the view is created and after it is destroyed, so every
     * `fragmentView()!!` call below throws outside that window.
     */
    private fun fragmentView(): View? = view

    private val hostFragment get() = this

    @get:JvmName("titleResValue")
    @set:JvmName("titleResAssign")
    private var titleRes: Int
        get() = 0
        set(value) = setTitleRes(value)

    private fun adjustListView(list: View) = setBehaviorPeek(list)

    private fun setLoading(busy: Boolean) = delegate.setOptionsMenuEnabled(busy)

    private fun postDelayed2(task: Runnable, delay: Long) = postDelayed(task, delay)

    private fun hostActivity() = activity


    /**
     * Child fragments are created with the screen and attached into their containers by
     * delegate.addFragment in onInitView.
     */
    private val operatorList = OperatorFragment()


    private val scanSettingView = RepairSummaryFragment()

    private val bottomView = UploadAllFragment()

    private val smsPanel = SmsSwitchFragment()


    private val cloudImageTip = CloudImageTip()

    /**
     * Starts from the user's saved numSelectData; setSmsTemplate replaces it after a successful
     * save or a dialog choice, and each scan copies it into its SmsRecord.
     */
    private var signTemplate: SequenceId = AppManager.getInstance().userInfo.numSelectData

    private val adapter: SignAdapter = SignAdapter()

    /**
     * While true, onScanResult returns early; set by the keyword sync, manual add, signer picker
     * and delete flows and cleared by their callbacks.
     */
    private var busy = false


    override fun onInitView() {
        super.onInitView()
        titleRes = R.string.text_sign
        inflateInputLayout(R.layout.sign)
        adjustListView(fragmentView()!!.findViewById(ViewIds.recyclerView))

        smsPanel.setMode(ParcelStatus.SIGN)

        // The switch reports a nullable Boolean; null is treated the same as off.
        smsPanel.addCallback<Boolean?> {
            onSmsStateChanged(it == true)
        }
        baseScanBinding.tvSmsLabel.setOnClickListener {
            onSmsLabelClicked(it)
        }

        delegate.addFragment(R.id.vSms, smsPanel)
        delegate.addFragment(R.id.flOperator, operatorList)
        delegate.addFragment(R.id.vBottom, bottomView)
        // When the upload panel reports done, setData receives null and the count label is rebuilt
        // from the adapter's itemCount.
        bottomView.setOnDone {
            adapter.setData(null)
            updateScanCount()
        }

        scanSettingView.setMode(ParcelStatus.SIGN)
        delegate.addFragment(
            R.id.flScanSetting,
            scanSettingView
        )


        delegate.addFragment(R.id.flCloudImageTip, cloudImageTip)

        delegate.initRecyclerView(fragmentView()?.findViewById<RecyclerView>(ViewIds.recyclerView))
        fragmentView()!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        updateScanCount()// 数量


        cloudImageTip.bind(
            "生成签收图片",
            AppManager.getInstance().userInfo.scanSignImage
        )
        // Applies the stored photo preference once at start, so scanning matches the toggle state
        // bound just above before any change.
        setConsumeImage(AppManager.getInstance().userInfo.scanSignImage)
        // Each toggle change is applied to scanning and written back to userInfo with save(), so
        // the next opening reads the new value at 119 and 123.
        cloudImageTip.setOnCheckedChange { newValue ->
            setConsumeImage(newValue)
            val info = AppManager.getInstance().userInfo
            info.scanSignImage = newValue
            info.save()
        }
        bindInputTriggers()

        // Raised before the keyword sync starts, so scans are ignored until the sync callback
        // clears it.
        busy = true
        val helper = AppManager.getInstance().createKeywordSyncer()
        helper.syncKeywords(
            hostFragment,
            "同步敏感词中..."
        ) {
            busy = false
        }

        // storage permissions
        delegate.runAsyncLiveData(
            getStoragePermissions(),
            "签收扫描需要存储权限保存拍照签收图片"
        ) {
        }
    }

    override fun stopCameraView() {
        super.stopCameraView()
        fragmentView()?.findViewById<View>(ViewIds.vCameraOverlay)?.visibility = View.GONE
        smsPanel.view?.visibility = View.GONE
    }

    override fun openCameraView() {
        super.openCameraView()
        fragmentView()?.findViewById<View>(ViewIds.vCameraOverlay)?.visibility = View.VISIBLE
        smsPanel.view?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        updateBluetoothStatus()
    }

    /**
     * Shows the connected text only while the Bluetooth scanner reports connected, otherwise
     * clears the label; re-run on resume and after each added item.
     */
    private fun updateBluetoothStatus() {
        fragmentView()!!.findViewById<TextView>(ViewIds.tvBluetoothState).text =
            when {
                BluetoothController.getInstance().isConnected() -> {
                    "蓝牙扫描器已连接"
                }

                else -> {
                    ""
                }
            }
    }

    /**
     * Checks run in order: cancelable sheet, busy flag, then operator codes; a scanned code that
     * selectOperatorByCode accepts switches the operator and creates no record.
     */
    override fun onScanResult(result: ScanResult) {
        super.onScanResult(result)
        // Scans are dropped while this sheet is cancelable, as on the other scan screens.
        if (isCancelable) {
            return
        }
        if (busy) {
            return
        }
        if (operatorList.selectOperatorByCode(result.content)) {
            return
        }
        // Paired with the delayed setLoading(false) that onItemSaved posts 400 ms after the save
        // result arrives.
        setLoading(true)

        val item = SignRecord()
        item.setBillCode(result.content)
        // The scan bitmap is attached only while the photo preference is on; otherwise the record
        // carries no image.
        if (AppManager.getInstance().userInfo.scanSignImage) {
            item.setBitmap(result.bitmap)
        }
        item.setSigner(view!!.findViewById<TextInputView>(ViewIds.vSignMan).text)


        val oh = operatorList.getCurrent()

        // The current operator is read without a null check, so the operator list must already
        // hold a selection when a bill code is scanned.
        item.setScanEmployeeCode(oh.code)
        item.setDeviceId(AppManager.getInstance().deviceId)
        item.setListener(result)
        item.setPosition(getViewBottomOffset(smsPanel.view))

        // sms
        item.setDirty(smsPanel.enabled)

        val sms = SmsRecord()
        // The record gets the copy() result rather than signTemplate itself, so a later
        // setSmsTemplate call reassigns the field without touching this record's sequence.
        sms.setSequence(getSmsTemplate().copy())
        // A null bill code becomes an empty string here; the phone falls back the same way at 215.
        sms.setBillCode(item.billCode ?: "")
        sms.setLabelImage(result.telBitmap)
        sms.setRecipientPhone(result.telContent ?: "")
        sms.setTemplateSource(smsPanel.scanResult)
        item.setLocation(sms)


        // The save result arrives through an observed value bound to this fragment's lifecycle,
        // and onItemSaved handles both success and failure.
        val helper = AppManager.getInstance().createExpressOrderHandler()
        helper.saveRecord(hostFragment, item)
            .observe(hostFragment) { operationResult: Boolean? ->
                onItemSaved(item, operationResult)
            }

    }

    /**
     * Clears and refocuses the bill-code input, then updates the SMS panel from the record. On
     * success it adds the row and reloads the template from userInfo; on failure it marks the
     * record failed and reopens the signer input. Loading is re-enabled 400 ms later.
     */
    private fun onItemSaved(
        item: SignRecord,
        operationResult: Boolean?,
    ) {

        fragmentView()!!.findViewById<TextInputView>(ViewIds.vInputView)
            .setInputText("")
        view!!.findViewById<TextInputView>(ViewIds.vInputView).editText.requestFocus()

        // When the switch was off at scan time (dirty false), autoClickSwitch is called on the
        // panel.
        if (!item.isDirty) {
            smsPanel.autoClickSwitch()

        }
        if (item.location?.templateSource != null) {
            smsPanel.showResult(item.location!!.templateSource!!)
        }
        if (operationResult == true) {
            // scan add success
            addScanItem(item)

            val am = AppManager.getInstance()
            setSmsTemplate(am.userInfo.numSelectData)
            baseScanBinding.tvSmsLabel.setText("短信编号:" + am.userInfo.numSelectData.fullId)

        } else {
            item.markFailed()
            updateInputVisibility()
        }
        // Backup days are shown only when the saved record carries a batch.
        if (item.batch != null) {
            cloudImageTip.setBackupDays(
                item.batch!!.imageBackupAvailableDays
            )
        }

        this@SignFragment.postDelayed2(
            {
                setLoading(false)
            },
            400L
        )
    }

    /**
     * Collapses the signer panel, then inserts the record at the top. An earlier row with the same
     * bill code is removed first, so rescanning B in [A, B] gives [B, A] instead of a duplicate.
     * removeLastIfOver then trims the list, and the count is refreshed.
     */
    fun addScanItem(item: SignRecord) {
        if (fragmentView()!!.findViewById<FrameLayout>(ViewIds.flSignMan).visibility == View.VISIBLE) {
            fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).visibility = View.GONE
            fragmentView()!!.findViewById<FrameLayout>(ViewIds.flSignMan).visibility = View.GONE
            fragmentView()!!.findViewById<ImageView>(ViewIds.ivArrow)
                .setImageResource(R.drawable.ic_baseline_arrow_down_24)
        }
        // drop any earlier entry with the same bill code before inserting on top
        removeMatching(adapter.dataList) { it.billCode == item.billCode }
        updateBluetoothStatus()
        adapter.dataList.add(0, item)
        // A full refresh is used because both a removal and an insertion may have happened.
        adapter.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)

        adapter.removeLastIfOverDefault()
        updateScanCount()
    }

    fun getSmsTemplate(): SequenceId {
        return signTemplate
    }

    /**
     * Builds the label from two colored spans: the caption in grey and the count in the primary
     * color, e.g. three rows give " 3 " after the caption.
     */
    fun updateScanCount() {
        fragmentView()!!.findViewById<TextView>(ViewIds.tvScanCount).text =
            SpannableStringBuilder().appendColoredText(
                    "扫描数量:",
                    getColor(R.color.color_666666)
                ).appendColoredText(
                " " + adapter.itemCount + " ",
                getColor(R.color.colorPrimary)
            )
    }

    /**
     * Switch on moves scanning to telephone mode, off to barcode mode. The number label is shown
     * only when the switch is enabled and the panel's template needsNumber, i.e. it has only a
     * number parameter.
     */
    private fun onSmsStateChanged(newState: Boolean) {
        if (newState) {
            setModeTelephone()
        } else {
            setModeBarcode()
        }

        if (smsPanel.enabled && smsPanel.scanResult?.needsNumber() == true) {
            baseScanBinding.tvSmsLabel.text =
                "短信编号:" + AppManager.getInstance().userInfo.numSelectData.fullId
            baseScanBinding.tvSmsLabel.visibility = View.VISIBLE
        } else {
            baseScanBinding.tvSmsLabel.visibility = View.GONE
        }
        setConsumeImage(AppManager.getInstance().userInfo.scanSignImage)
    }

    /**
     * Opens the number editor as a dialog, preset with the saved numSelectData, with the number
     * field shown and the phone field hidden; the result goes to onSmsTemplateChosen.
     */
    private fun onSmsLabelClicked(label: View) {
        val view = PhoneNumEditFragment()
        val model = SmsRecord()
        model.setSequence(AppManager.getInstance().userInfo.numSelectData)
        view.model = model
        view.numVisible = true
        view.phoneVisible = false
        view
            .addCallback<PhoneNumEditFragment?> {
                onSmsTemplateChosen(it)
            }
            .showAsDialogAuto()
    }

    private fun onSmsTemplateChosen(view: PhoneNumEditFragment?) {
        // An empty SequenceId is used when the dialog returns no value, so signTemplate is
        // never null.
        setSmsTemplate(view?.model?.sequence ?: SequenceId())
        baseScanBinding.tvSmsLabel.setText("短信编号:" + AppManager.getInstance().userInfo.numSelectData.fullId)
    }

    fun setSmsTemplate(template: SequenceId) {
        this.signTemplate = template
    }

    /**
     * Reopens the signer panel only when the signer text is empty and the panel is hidden,
     * flipping the arrow to up; called after failed saves.
     */
    fun updateInputVisibility() {
        if (fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).text.isEmpty()) {
            if (fragmentView()!!.findViewById<FrameLayout>(ViewIds.flSignMan).visibility != View.VISIBLE) {
                fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).visibility = View.VISIBLE
                fragmentView()!!.findViewById<FrameLayout>(ViewIds.flSignMan).visibility = View.VISIBLE
                fragmentView()!!.findViewById<ImageView>(ViewIds.ivArrow)
                    .setImageResource(R.drawable.ic_baseline_arrow_up_24)
            }
        }
    }

    /**
     * Inflates the scan menu before calling super, then lets the helper from createSubmitDialogs
     * configure the menu for the SIGN status.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_scan, menu)

        super.onCreateOptionsMenu(menu, menuInflater)

        val helper = AppManager.getInstance().updateHelper
        helper.setupMenu(
            menu,
            ParcelStatus.SIGN
        )
    }

    /**
     * Any callback value that is not a SignRecord clears busy; a SignRecord is saved and handled
     * by onAddSaved.
     */
    private fun onAddResult(
        result: Any?,
        dlg: SignAddFragment,
    ) {
        if (result is SignRecord) {
            val helper = AppManager.getInstance().createExpressOrderHandler()
            helper.saveRecord(this, result)
                .observe(this) { success ->
                    onAddSaved(result, dlg, success)
                }
        } else {
            busy = false
        }
    }

    /**
     * On success the row is added and resetInput posts an empty string to the dialog; on failure
     * the record is marked failed and the signer input reopens.
     */
    private fun onAddSaved(
        result: Any,
        dlg: SignAddFragment,
        success: Boolean?,
    ) {

        val item = result as SignRecord
        if (success == true) {
            addScanItem(item)
            dlg.resetInput("")
        } else {
            item.markFailed()
            updateInputVisibility()
        }


    }

    /**
     * The add action raises busy, prefills the dialog with the current signer text and shows it on
     * the host activity; other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_scan_add) {

            busy = true

            val dlg = SignAddFragment()
            dlg.signManName = view!!.findViewById<TextInputView>(ViewIds.vSignMan).text
            dlg.putCallbackByUuid {
                onAddResult(it, dlg)
            }
            dlg.showAsDialog(hostActivity())

            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }


    /**
     * A single listener serves three views. The signer field's right text opens the signer picker,
     * and the chosen name fills the field before busy is cleared. The scan count and arrow toggle
     * the signer panel, matching its arrow icon to the new state.
     */
    private fun bindInputTriggers() {
        setOnClickListeners(
            listOf(
                fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).rightText,
                fragmentView()?.findViewById<View>(ViewIds.tvScanCount),
                fragmentView()?.findViewById<View>(ViewIds.ivArrow)
            )
        ) {
            if (it == fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan)
                    .getRightText()
            ) {
                busy = true
                AppManager.getInstance()
                    .createExpressOrderHandler()
                    .selectSignMan(
                        hostFragment
                    ) { extra ->
                        if (extra != null) {
                            fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan)
                                .setInputText(
                                    extra.name
                                )
                        }
                        busy = false
                    }
            } else if (it === fragmentView()?.findViewById<View>(ViewIds.tvScanCount) || it == fragmentView()?.findViewById<View>(
                    ViewIds.ivArrow
                )
            ) {
                if (fragmentView()!!.findViewById<FrameLayout>(ViewIds.flSignMan).visibility == View.VISIBLE) {
                    fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).visibility = View.GONE
                    fragmentView()!!.findViewById<FrameLayout>(
                        ViewIds.flSignMan
                    ).visibility = View.GONE
                    fragmentView()!!.findViewById<ImageView>(ViewIds.ivArrow)
                        .setImageResource(R.drawable.ic_baseline_arrow_down_24)
                } else {
                    fragmentView()!!.findViewById<TextInputView>(ViewIds.vSignMan).visibility = View.VISIBLE
                    fragmentView()!!.findViewById<FrameLayout>(
                        ViewIds.flSignMan
                    ).visibility = View.VISIBLE
                    fragmentView()!!.findViewById<ImageView>(ViewIds.ivArrow)
                        .setImageResource(R.drawable.ic_baseline_arrow_up_24)
                }
            }
        }
    }

    /**
     * Binds each SignRecord to a ContactItemBinding row, with a courier icon, phone, SMS label,
     * first image and a delete button.
     */
    inner class SignAdapter : BaseRecyclerAdapter<SignRecord>(R.layout.sign_item) {
        override fun onBindViewHolder(
            holder: BaseRecyclerAdapter.BaseViewHolder,
            position: Int,
        ) {

            val binding = holder.getBinding { view ->
                ContactItemBinding.bind(view)
            }

            val item = getItem(position)


            binding.text.text = item.billCode.toString()

            // icon
            val logo = getIconDrawable(
                (item.item ?: CourierCompany.OTHER).iconRes
            )
            if (logo != null) {
                binding.icon.setImageDrawable(
                    logo
                )

                binding.text.text =
                    item.billCode.toString()
            }


            // phone
            val phone = item.listener?.phone
            binding.phone.text = phone
            binding.phone.visibility =
                if (!phone.isNullOrEmpty()) View.VISIBLE else View.GONE


            // sms
            binding.sms.text = "短信模板"
            // The SMS label follows the phone row, so rows without a phone show neither.
            binding.sms.visibility =
                if (binding.phone.visibility == View.VISIBLE
                ) View.VISIBLE else View.GONE

            // image
            if (!item.imagePaths.isNullOrEmpty()) {
                binding.image.loadImageDefault(
                    item.imagePaths!![0]
                )
                binding.image.visibility = View.VISIBLE
            } else {
                binding.image.setImageDrawable(
                    null
                )
                binding.image.visibility = View.GONE
            }

            // delete
            binding.delete.visibility =
                if (item.isPending) View.VISIBLE else View.GONE
            setOnClickListener(binding.delete) {
                busy = true
                AppManager.getInstance()
                    .createDataManager()
                    .confirmDelete(hostFragment, item)
                    .observe(hostFragment) { delRes ->
                        if (delRes) {
                            delete(item)
                            updateScanCount()
                        }
                        busy = false
                    }
            }
        }

    }

}

// The calls this screen makes under other names, pointed at the members that exist.
private fun SmsSwitchFragment.setMode(mode: ParcelStatus) {
    // Assigns the panel's mode property directly.
    this.mode = mode
}

private fun CloudImageTip.bind(title: String, checked: Boolean) = setup(title, checked)

private fun CloudImageTip.setOnCheckedChange(listener: (Boolean) -> Unit) = setOnCheckedChangeListener(listener)

private fun FragmentDelegate.runAsyncLiveData(permissions: Array<String>, hint: String, callback: KitFragment.ResultCallback<Boolean>) =
    requestPermissionsWithMessage(permissions, hint, callback)

private fun BluetoothController.isConnected() = isScanerConnected()

private fun ExpressOrderHandler.saveRecord(fragment: Fragment, item: SignRecord) = submitItem(fragment, item)

private fun ExpressOrderHandler.selectSignMan(fragment: Fragment, callback: (SignManRecord) -> Unit) = selectCourier(fragment, callback)

private val TextInputView.editText get() = getEditText()

private val TextInputView.rightText get() = getRightText()

/**
 * Sets the status to a literal string; callers follow this with updateInputVisibility.
 */
private fun SignRecord.markFailed() {
    status = "STATUS_FAILURE"
}

/**
 * Delegates to MutableList.removeAll, which removes every match; the returned Boolean is discarded
 * by addScanItem.
 */
private fun <T> removeMatching(list: MutableList<T>, predicate: (T) -> Boolean) = list.removeAll(predicate)

private fun BaseRecyclerAdapter<*>.removeLastIfOverDefault() = removeLastIfOver()

private fun SmsTemplate.needsNumber() = hasOnlyNumberParam()

private val AppManager.updateHelper get() = createSubmitDialogs()

private fun SignAddFragment.resetInput(text: String) = postLiveEvent(text)


/**
 * Maps name onto scanGuid, which addScanItem's picker callback writes into the signer field.
 */
private val SignManRecord.name get() = scanGuid

private val BaseScanFragment.ScanResult.phone get() = telContent

private fun ImageView.loadImageDefault(path: String) = loadImage(path)

/**
 * Removes by the index found with indexOf, i.e. the first entry equal to the item.
 */
private fun <T> BaseRecyclerAdapter<T>.delete(item: T) = removeAt(dataList.indexOf(item))
