/*
 * Runs a dispatch scanning screen: each scan result either selects an operator or becomes a
 * DispatchScan holding the bill code, operator code, device id, an optional image and an
 * SmsRecord. The scan helper processes that item before it is inserted at the top of the list.
 * onInitView attaches the SMS, operator, scan-setting, upload and cloud-tip panels, and later
 * steps read views and smsPanel state that it sets up. The adding flag is shared by the delete
 * button, the manual-add menu action and onScanResult, which ignores scans while it is set.
 * smsTemplate supplies the sequence for each new SmsRecord and is reset from user settings after
 * every successful scan.
 */
package vc

import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.sms.SmsSwitchFragment
import app.sms2.PhoneNumEditFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import app.binding.ContactItemBinding
import app.base.ScanBottomSheetFragment
import app.base.BaseScanFragment.ScanResult
import app.combine.DispatchSettingDialog
import app.scan.ViewIds
import app.bluetooth.BluetoothController
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.getStoragePermissions
import app.ext.getViewBottomOffset
import app.ext.loadImage
import courier.CourierCompany
import courier.ParcelStatus
import app.cloud.CloudImageTip
import app.adapter.BaseRecyclerAdapter
import app.scan.model.DispatchScan
import app.repair.OperatorFragment
import app.repair.RepairSummaryFragment
import app.repair.UploadAllFragment
import app.model.SequenceId
import app.model.SmsRecord
import app.widget.FragmentDelegate
import app.widget.KitFragment

class DispatchFragment : ScanBottomSheetFragment() {

    /**
     * Set while a delete confirmation or the manual-add dialog is open; onScanResult drops scans
     * while it is true.
     */
    var adding = false
    /**
     * Cleared and refilled on each showSettingDialog call, one entry per main courier company.
     */
    val scanSettings = ArrayList<DispatchSettingDialog.DispatchItem>()
    val operatorPanel = OperatorFragment()
    val scanSettingPanel = RepairSummaryFragment()
    val bottomPanel = UploadAllFragment()
    val smsPanel = SmsSwitchFragment()
    val cloudTipPanel = CloudImageTip()
    /**
     * Sequence for each scan's SmsRecord; the number editor callback replaces it, and it is reset
     * to the user's numSelectData after a successful scan.
     */
    var smsTemplate = AppManager.getInstance().userInfo.numSelectData
    val viewAdapter = DispatchAdapter()

    /**
     * Lets code inside the inner adapter pass this fragment as the lifecycle owner.
     */
    private val fragment get() = this

    private fun setProgress(busy: Boolean) = delegate.setOptionsMenuEnabled(busy)

    private fun getColorInt(colorRes: Int) = getColor(colorRes)

    inner class DispatchAdapter :
        BaseRecyclerAdapter<DispatchScan>(R.layout.dispatch_item) {

        // Binds one dispatch row: bill code, courier icon, phone, SMS line, first image and a
        // delete button that only pending rows show.
        override fun onBind(holder: BaseViewHolder, position: Int) {
            // The binding is created once per holder by the lambda and cast back, so the layout
            // must stay bindable as ContactItemBinding.
            val h = holder.bind { v ->
                ContactItemBinding.bind(v)
            } as ContactItemBinding
            val data = getItem(position)
            h.text.text = data.billCode.toString()
            // A null courier falls back to CourierCompany.OTHER, and the icon is set only when a
            // drawable is found for it.
            val item = data.item ?: CourierCompany.OTHER
            val icon = getIconDrawable(item.iconRes)
            if (icon != null) {
                h.icon.setImageDrawable(icon)
                h.text.text = data.billCode.toString()
            }
            val telContent = data.scanResult?.telContent
            h.phone.text = telContent
            // Phone text is hidden when null or empty, and the SMS line below takes the same
            // visibility.
            h.phone.isVisible = !telContent.isNullOrEmpty()
            // The suffix comes from this row's SMS record, but the title comes from the SMS
            // panel's current result.
            h.sms.text =
                "${data.smsRecord?.sequence?.suffix}  ${this@DispatchFragment.smsPanel.scanResult?.templateTitle}"
            h.sms.isVisible = h.phone.isVisible

            // Only the first image path is shown; a null or empty list clears and hides the image
            // so a recycled row shows no old picture.
            if (data.imagePaths.isNullOrEmpty()) {
                h.image.setImageDrawable(null)
                h.image.isVisible = false
            } else {
                h.image.loadImage(data.imagePaths!![0])
                h.image.isVisible = true
            }
            h.delete.isVisible = data.isPending
            // The delete button shows only for pending rows; adding stays true until the
            // confirmation answers, blocking scans meanwhile.
            this@DispatchFragment.setOnClickListener(h.delete) { v ->
                this@DispatchFragment.adding = true
                AppManager.getInstance().createDataManager()
                    .confirmDelete(this@DispatchFragment.fragment, data)
                    .observe(this@DispatchFragment.fragment) { delRes ->
                        if (delRes) {
                            // indexOf runs when the confirmation arrives, so the position accounts
                            // for rows added or removed since this row was bound.
                            removeAt(dataList.indexOf(data))
                            this@DispatchFragment.refreshScanCount()
                        }
                        // Reset whether or not the delete was confirmed, so scanning resumes
                        // either way.
                        this@DispatchFragment.adding = false
                    }
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setTitleRes(R.string.text_dispatch)
        inflateInputLayout(R.layout.dispatch)
        // The bottom sheet's peek behaviour is tied to the recycler view.
        setBehaviorPeek(requireView().findViewById<RecyclerView>(ViewIds.recyclerView))
        smsPanel.mode = ParcelStatus.DISPATCH
        // Runs when the SMS switch changes: true switches input to telephone mode, anything else
        // to barcode mode; the SMS number label shows only when SMS is on and the template takes
        // just a number parameter.
        smsPanel.addCallback<Boolean?> {
            if (it == true) setModeTelephone() else setModeBarcode()
            if (smsPanel.enabled && smsPanel.scanResult?.hasOnlyNumberParam() == true) {
                baseScanBinding.tvSmsLabel.text =
                    "短信编号:${AppManager.getInstance().userInfo.numSelectData.suffix}"
                baseScanBinding.tvSmsLabel.visibility = View.VISIBLE
            } else {
                baseScanBinding.tvSmsLabel.visibility = View.GONE
            }
            setConsumeImage(AppManager.getInstance().userInfo.scanDispatchImage)
        }
        delegate.addFragmentTo(R.id.vSms, smsPanel)
        delegate.addFragmentTo(R.id.flOperator, operatorPanel)
        delegate.addFragmentTo(R.id.vBottom, bottomPanel)
        // After a bulk upload completes, the list is emptied and the count shown again.
        bottomPanel.setOnDone {
            viewAdapter.setData(null)
            refreshScanCount()
        }
        scanSettingPanel.setMode(ParcelStatus.DISPATCH)
        delegate.addFragmentTo(R.id.flScanSetting, scanSettingPanel)
        delegate.addFragmentTo(R.id.flCloudImageTip, cloudTipPanel)
        delegate.setRecyclerView(requireView().findViewById(ViewIds.recyclerView))
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = viewAdapter
        refreshScanCount()
        cloudTipPanel.setup("生成派件图片", AppManager.getInstance().userInfo.scanDispatchImage)
        setConsumeImage(AppManager.getInstance().userInfo.scanDispatchImage)
        // A toggle updates image capture at once and saves the choice, which onScanResult later
        // reads to decide whether to keep the bitmap.
        cloudTipPanel.setOnCheckedChangeListener {
            setConsumeImage(it)
            AppManager.getInstance().userInfo.apply {
                scanDispatchImage = it
                save()
            }
        }
        // Opens an editor preloaded with the user's current sequence; the callback stores the
        // returned sequence in smsTemplate, or a new SequenceId when nothing comes back, and
        // rebuilds the label from userInfo.numSelectData.
        baseScanBinding.tvSmsLabel.setOnClickListener {
            PhoneNumEditFragment().apply {
                model = SmsRecord().apply {
                    sequence = AppManager.getInstance().userInfo.numSelectData
                }
                numVisible = true
                phoneVisible = false
            }.addCallback<PhoneNumEditFragment?> {
                smsTemplate = it?.model?.sequence ?: SequenceId()
                baseScanBinding.tvSmsLabel.text =
                    "短信编号:${AppManager.getInstance().userInfo.numSelectData.suffix}"
            }.showAsDialogAuto()
        }
        // The grant callback is empty, so the request is the only effect here.
        requestPermissionsWithMessage(
            getStoragePermissions(),
            "派件扫描需要存储权限保存派件包裹图片"
        ) {
        }
    }

    override fun onResume() {
        super.onResume()
        // The Bluetooth scanner can connect or drop while the screen is paused, so its status is
        // read again on every resume.
        refreshBluetoothStatus()
    }

    /**
     * Scans are ignored while the sheet is cancelable or adding is set.
     */
    override fun onScanResult(data: ScanResult) {
        super.onScanResult(data)
        if (!isCancelable && !adding) {
            // A code that matches an operator only switches the operator and is not recorded as a
            // parcel.
            if (operatorPanel.selectOperatorByCode(data.content)) return
            setProgress(true)
            val item = DispatchScan()
            item.count = data.type
            item.billCode = data.content
            // The bitmap is kept only when dispatch images are enabled in user settings.
            if (AppManager.getInstance().userInfo.scanDispatchImage) {
                item.bitmap = data.bitmap
            }
            operatorPanel.getCurrent().let {
                item.scanEmployeeCode = it.code
                item.deviceId = AppManager.getInstance().deviceId
            }
            item.scanResult = data
            item.position = getViewBottomOffset(smsPanel.view)
            item.signSendSms = smsPanel.enabled
            item.smsRecord = SmsRecord().apply {
                sequence = this@DispatchFragment.smsTemplate.copy()
                billCode = item.billCode ?: ""
                labelImage = data.telBitmap
                recipientPhone = data.telContent ?: ""
                templateSource = smsPanel.scanResult
            }
            // Whatever the result, the input is cleared and refocused for the next scan; the item
            // is added to the list only when the result is true.
            AppManager.getInstance().createScanHelper().scan(this, item)
                .observe(this) { result ->
                    requireView().findViewById<TextInputView>(ViewIds.vInputView).setInputText("")
                    requireView().findViewById<TextInputView>(ViewIds.vInputView).editText.requestFocus()
                    if (!item.signSendSms) {
                        smsPanel.autoClickSwitch()
                    }
                    if (item.smsRecord?.templateSource != null) {
                        smsPanel.showResult(item.smsRecord!!.templateSource!!)
                    }
                    if (result == true) {
                        addDispatchItem(item)
                        // After a successful add, smsTemplate and the label both go back to the
                        // user's stored numSelectData.
                        smsTemplate = AppManager.getInstance().userInfo.numSelectData
                        baseScanBinding.tvSmsLabel.text =
                            "短信编号:${AppManager.getInstance().userInfo.numSelectData.suffix}"
                    }
                    // When the scan produced a batch, its image backup days are passed to the
                    // cloud tip.
                    item.batch?.let {
                        cloudTipPanel.setBackupDays(it.imageBackupAvailableDays)
                    }
                    // Hide the progress indicator shortly after the scan has been handled.
                    postDelayed({ setProgress(false) }, 400L)
                }
        }
    }

    /**
     * Manual add sets adding to block hardware scans while the dialog is open; a DispatchScan
     * returned from the dialog goes through the same scan helper, and any other value clears
     * adding.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scan_add -> {
                adding = true
                val addFragment = AddDispatchFragment()
                addFragment.putCallbackByUuid { data ->
                    if (data is DispatchScan) {
                        AppManager.getInstance().createScanHelper().scan(this, data)
                            .observe(this) { result ->
                                if (result == true) {
                                    addDispatchItem(data)
                                    // After a successful add, an empty live event is posted back
                                    // to the dialog.
                                    addFragment.postLiveEvent("")
                                }
                            }
                    } else {
                        adding = false
                    }
                }
                addFragment.showAsDialog(activity)
            }

            R.id.action_scan_setting -> {
                showSettingDialog()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled actions consume the event; unknown ids go to the superclass.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        AppManager.getInstance().createSubmitDialogs().setupMenu(menu, ParcelStatus.DISPATCH)
    }

    /**
     * The camera panel and the SMS panel are hidden together with the camera.
     */
    override fun stopCameraView() {
        super.stopCameraView()
        view?.findViewById<View>(ViewIds.vCameraPanel)?.isVisible = false
        smsPanel.view?.isVisible = false
    }

    /**
     * The camera panel and the SMS panel are shown again together with the camera.
     */
    override fun openCameraView() {
        super.openCameraView()
        view?.findViewById<View>(ViewIds.vCameraPanel)?.isVisible = true
        smsPanel.view?.isVisible = true
    }

    fun refreshScanCount() {
        // Builds the count line from a grey label followed by the adapter's itemCount in the
        // primary colour; three rows give the label then " 3 ".
        requireView().findViewById<TextView>(ViewIds.tvScanCount)
            .text = SpannableStringBuilder()
            .appendColoredText(
                "扫描数量:",
                getColorInt(R.color.color_666666)
            )
            .appendColoredText(
                " ${viewAdapter.itemCount} ",
                getColorInt(R.color.colorPrimary)
            )
    }

    /**
     * Keeps one row per bill code, newest first: rescanning a code that sits in row 5 removes that
     * row and puts the new item at the top.
     */
    fun addDispatchItem(repair: DispatchScan) {
        // Drop any existing entry with the same bill code before inserting at the top.
        viewAdapter.dataList.removeAll {
            it.billCode == repair.billCode
        }
        refreshBluetoothStatus()
        viewAdapter.dataList.add(0, repair)
        // A full refresh is used because dataList is edited directly, with no per-item
        // notifications.
        viewAdapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)
        refreshScanCount()
    }

    /**
     * Shows the connected text only when the controller reports the scanner as connected, and
     * clears it otherwise.
     */
    fun refreshBluetoothStatus() {
        requireView().findViewById<TextView>(ViewIds.tvBluetoothStatus).text =
            if (BluetoothController.getInstance().isScanerConnected) {
                "蓝牙扫描器已连接"
            } else ""
    }

    /**
     * Builds one entry per main company from user settings: first is that company's delivery area,
     * second is the YTO vehicle number or JT task number, and missing values or other companies
     * give empty strings.
     */
    fun showSettingDialog() {
        val settings = AppManager.getInstance().userInfo
        scanSettings.clear()
        CourierCompany.getMainCompanies().forEach { company ->
            scanSettings += DispatchSettingDialog.DispatchItem().apply {
                kind = company.id
                first = settings.deliveryAreaMap?.get(company.id) ?: ""
                second = when (company) {
                    CourierCompany.YTO -> settings.ytVehicleNumber ?: ""
                    CourierCompany.JT -> settings.jtTaskNumber ?: ""
                    else -> ""
                }
            }
        }
        DispatchSettingDialog().apply {
            setEntries(scanSettings)
        }.showAsDialog(activity)
    }
}

// The calls this screen makes under other names, pointed at the members that exist.
private fun FragmentDelegate.addFragmentTo(containerViewId: Int, fragment: KitFragment) = addFragment(containerViewId, fragment)

/**
 * Forwards to initRecyclerView.
 */
private fun FragmentDelegate.setRecyclerView(recyclerView: RecyclerView?) = initRecyclerView(recyclerView)

/**
 * Exposes getEditText() as a property.
 */
private val TextInputView.editText get() = getEditText()

/**
 * Reads and writes the scan result through DispatchScan's listener property.
 */
private var DispatchScan.scanResult
    get() = listener
    set(value) { listener = value }

/**
 * Reads and writes the SMS switch state through isDirty.
 */
private var DispatchScan.signSendSms
    get() = isDirty
    set(value) { isDirty = value }

/**
 * Reads and writes the SMS record through location.
 */
private var DispatchScan.smsRecord
    get() = location
    set(value) { location = value }
