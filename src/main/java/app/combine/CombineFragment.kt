/*
 * Runs the combined scan screen. Each scanned or hand-typed code becomes a CombineScan that is
 * saved through the scan controller and, on success, shown at the top of a capped list with a
 * running count. Child panels for courier, SMS template, upload, scan summary and image capture
 * are attached in onInitView and read back while each record is built. The isAdding flag blocks
 * onScanResult while a delete or a manual add is in progress. The SMS panel's state decides
 * whether the sequence label is shown and which template goes with each record. Extension helpers
 * at the end map the names used here onto existing members.
 */
package app.combine

import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.ScanBottomSheetFragment
import app.base.BaseScanFragment.ScanResult
import app.binding.ContactItemBinding
import app.bluetooth.BluetoothController
import app.cloud.CloudImageTip
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.getStoragePermissions
import app.ext.getViewBottomOffset
import app.ext.loadImage
import app.ext.removeLastIfOver
import app.scan2.DataManager
import app.scan2.ScanController2
import app.widget.KitFragment
import androidx.fragment.app.Fragment
import app.model.SequenceId
import app.model.SmsRecord
import app.repair.OperatorFragment
import app.repair.RepairSummaryFragment
import app.repair.UploadAllFragment
import app.scan.ViewIds
import app.scan.model.CombineScan
import app.sms.SmsSwitchFragment
import app.sms2.PhoneNumEditFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import courier.CourierCompany
import courier.ParcelStatus

class CombineFragment : ScanBottomSheetFragment() {

    //正在添加标志
    var isAdding = false
    //设置项
    private val settingItems = ArrayList<DispatchSettingDialog.DispatchItem>()

    //快递公司
    private val operatorPanel = OperatorFragment()
    /**
     * Its done hook clears the list and resets the count after an upload-all.
     */
    private val bottomPanel = UploadAllFragment()
    private val scanSettingPanel = RepairSummaryFragment()
    private val smsPanel = SmsSwitchFragment()
    /**
     * Its checkbox state is saved to userInfo.scanCombineImage, which decides whether each scan
     * keeps its bitmap.
     */
    private val cloudImageTip = CloudImageTip()

    //短信编号
    var currentUser: SequenceId = AppManager.getInstance().userInfo.numSelectData
    /**
     * Holds the shown records newest first. addItem removes rows with the same bill code before
     * inserting.
     */
    private val viewAdapter = CombineAdapter()

    /**
     * Reads and writes the delegate's menu flag. onScanResult turns it on before a save and turns
     * it off 400 ms after the save result arrives.
     */
    private var optionsMenuEnabled: Boolean
        get() = delegate.isOptionsMenuEnabled
        set(value) = delegate.setOptionsMenuEnabled(value)

    private fun postDelayed2(task: Runnable, delay: Long) = postDelayed(task, delay)

    private fun setOnClickListener2(view: View, listener: View.OnClickListener) = setOnClickListener(view, listener)

    private fun setupBottomOffset(list: View) = setBehaviorPeek(list)

    private fun getColorCompat(colorRes: Int) = getColor(colorRes)

    private fun hostActivity() = activity

    /**
     * Binds one CombineScan per row and wires its delete button. The row is removed only after the
     * data manager reports true.
     */
    private inner class CombineAdapter : BaseRecyclerAdapter<CombineScan>(
        R.layout.combine_item
    ) {

        override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val b = holder.getBinding { v -> ContactItemBinding.bind(v) }
            val model = getItem(position)
            b.text.text = model.billCode.toString()
            // A record without a courier shows the OTHER icon.
            val iconRes = (model.item ?: CourierCompany.OTHER).iconRes
            getIconDrawable(iconRes)?.let { draw ->
                b.icon.setImageDrawable(draw)
                b.text.text = model.billCode.toString()
            }
            // The phone comes from the ScanResult stored as listener. A null or empty value hides
            // the phone row.
            val phone = model.listener?.telContent
            b.phone.text = phone
            b.phone.visibility = if (phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            //短信可见性
            b.sms.text = "短信模板"
            // The template label is shown exactly when the phone row is shown.
            b.sms.visibility = if (b.phone.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            val images = model.imageUrls
            val iv = b.image
            // Only the first image path is previewed. With no images the view is cleared, so a
            // recycled row does not keep an old picture.
            if (!images.isNullOrEmpty()) {
                iv.loadImageDefault(images[0])
                iv.visibility = View.VISIBLE

            } else {
                iv.setImageDrawable(null)
                iv.visibility = View.GONE
            }
            //待上传
            b.delete.visibility =
                if (model.isPending) View.VISIBLE else View.GONE
            //删除点击事件
            setOnClickListener2(b.delete) {
                // Scans stay blocked until the delete result arrives, and the flag is cleared
                // whether or not the delete succeeded.
                isAdding = true
                AppManager.getInstance().createDataManager().delete(asFragment(), model)
                    .observe(asFragment()) {
                        if (it == true) {
                            // remove finds the row by indexOf, so it matches CombineScan by
                            // equals.
                            remove(model)
                            updateScanCount()
                        }
                        isAdding = false
                    }
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setTitleRes(R.string.text_combine)
        //融合模式
        inflateInputLayout(R.layout.combine)
        setupBottomOffset(view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!)
        //初始化短信面板
        this.smsPanel.mode = ParcelStatus.DISPATCH
        // A true value switches input to telephone mode, and any other value switches it to
        // barcode mode. The sequence label is then shown only when SMS is on and the current
        // template takes only a number parameter.
        this.smsPanel.addCallback<Any?> {
            if (it == true) {
                setModeTelephone()
            } else {
                setModeBarcode()
            }
            if (this.smsPanel.enabled) {
                val model = this.smsPanel.scanResult
                if (model != null && model.hasOnlyNumberParam()) {
                    baseScanBinding.tvSmsLabel.text = "短信编号:${AppManager.getInstance().userInfo.numSelectData.fullId}"
                    baseScanBinding.tvSmsLabel.visibility = View.VISIBLE
                } else {
                    baseScanBinding.tvSmsLabel.visibility = View.GONE
                }
            } else {
                baseScanBinding.tvSmsLabel.visibility = View.GONE
            }
            this.setConsumeImage(AppManager.getInstance().userInfo.scanCombineImage)
        }
        //点击选择短信
        baseScanBinding.tvSmsLabel.setOnClickListener {
            // Opens the sequence editor with only the number field visible. On return, currentUser
            // takes the chosen sequence, or a blank SequenceId when none comes back.
            PhoneNumEditFragment().also {
                it.model = SmsRecord().also {
                    it.sequence = AppManager.getInstance().userInfo.numSelectData
                }
                it.numVisible = true
                it.phoneVisible = false
                it.addCallback<PhoneNumEditFragment?> { fragment ->
                    currentUser = fragment?.model?.sequence ?: SequenceId()
                    baseScanBinding.tvSmsLabel.text = "短信编号:${AppManager.getInstance().userInfo.numSelectData.fullId}"
                }.showAsDialogAuto()
            }
        }
        delegate.addFragment(R.id.vSms, smsPanel)
        delegate.addFragment(R.id.flOperator, operatorPanel)
        delegate.addFragment(R.id.vBottom, bottomPanel)
        // After an upload-all finishes, the list is emptied and the count drops to 0.
        bottomPanel.setOnDone {
            viewAdapter.setData(null)// 清空界面
            updateScanCount()
        }
        // The summary panel gets COMBINE mode before it is attached.
        scanSettingPanel.setMode(ParcelStatus.COMBINE)
        delegate.addFragment(R.id.flScanSetting, scanSettingPanel)
        //开启图片拍摄
        delegate.addFragment(R.id.flCloudImageTip, cloudImageTip)
        delegate.initRecyclerView(view?.findViewById<RecyclerView>(ViewIds.recyclerView))
        view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter = viewAdapter
        // Shows 0 at this point, since the adapter starts empty.
        updateScanCount()
        cloudImageTip.setup("生成派件图片", AppManager.getInstance().userInfo.scanCombineImage)
        this.setConsumeImage(AppManager.getInstance().userInfo.scanCombineImage)
        // A toggle takes effect at once and is saved, so onScanResult and the next launch both
        // read the new choice.
        cloudImageTip.setOnCheckedChangeListener { consume ->
            this.setConsumeImage(consume)
            //更新到本地存储
            AppManager.getInstance().userInfo.also {
                it.scanCombineImage = consume
                it.save()
            }
        }
        // The callback is empty, so the screen carries on whether or not the permissions are
        // granted.
        requestPermissionsWithMessage(
            getStoragePermissions(),
            "到派扫描需要存储权限保存派件包裹图片"
        ) {}
    }

    override fun onResume() {
        super.onResume()
        // Scanner connection state is refreshed on each resume.
        updateBluetoothStatus()
    }

    /**
     * Removes every row with the same bill code, inserts b at the top and scrolls there, then
     * trims the list with removeLastIfOver. For example, [A, B, C] plus a new B gives [B, A, C].
     */
    fun addItem(
        b: CombineScan
    ) {
        val list = viewAdapter.dataList
        list.removeMatching { it.billCode == b.billCode }
        updateBluetoothStatus()
        //更新ui
        viewAdapter.dataList.add(0, b)
        viewAdapter.notifyDataSetChanged()
        //滚到顶部
        view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!.scrollToPosition(0)
        // 超过上限,移除最后一个
        viewAdapter.removeLastIfOverDefault()
        updateScanCount()
    }

    override fun onScanResult(data: ScanResult) {
        super.onScanResult(data)
        // Scans are ignored while the sheet is cancelable or while a delete or manual add is
        // pending.
        if (isCancelable || isAdding) {
            return
        }
        //扫描快递公司
        if (operatorPanel.selectOperatorByCode(data.content2)) {
            return
        }
        this.optionsMenuEnabled = true
        //开始添加
        CombineScan().also { b ->
            b.count = data.type
            b.billCode = data.content2
            // The bitmap is kept only when image capture is switched on.
            if (AppManager.getInstance().userInfo.scanCombineImage) {
                b.bitmap = data.bitmap
            }
            // Courier code and device id are taken from the courier currently selected in the
            // operator panel.
            operatorPanel.getCurrent().also { company ->
                b.scanEmployeeCode = company.code
                b.deviceId = AppManager.getInstance().deviceId
            }
            // The whole scan result is kept, and the row later reads its telContent as the phone.
            b.listener = data
            b.position = getViewBottomOffset(smsPanel.view)
            //短信开启
            b.isDirty = smsPanel.enabled
            // The SMS record takes a copy of currentUser, so later reassignments do not change it.
            // A null bill code or phone becomes an empty string.
            b.location = SmsRecord().also { model ->
                model.sequence = currentUser.copy()
                model.billCode = b.billCode ?: ""
                model.labelImage = data.telBitmap
                model.recipientPhone = data.telContent ?: ""
                //模版内容
                model.templateSource = smsPanel.scanResult
            }
            // Runs on every save result: the input is cleared and refocused and the template is
            // redisplayed. Only a true result adds the row and resets currentUser to the stored
            // sequence.
            AppManager.getInstance().createScanController2().save(this, b).observe(this) {
                view?.findViewById<TextInputView>(ViewIds.vInputView)!!.setText("")
                view?.findViewById<TextInputView>(ViewIds.vInputView)!!.editText.requestFocus()
                if (!b.isDirty) {
                    smsPanel.autoClickSwitch()
                }
                if (b.location?.templateSource != null) {
                    smsPanel.showResult(b.location!!.templateSource!!)
                }
                if (it == true) {
                    addItem(b)
                    currentUser = AppManager.getInstance().userInfo.numSelectData
                    baseScanBinding.tvSmsLabel.text = "短信编号:${AppManager.getInstance().userInfo.numSelectData.fullId}"

                }
                // When the save attached a batch, its image backup days are shown on the tip.
                b.batch?.let {
                    cloudImageTip.setBackupDays(it.imageBackupAvailableDays)
                }
                postDelayed2({
                    optionsMenuEnabled = false
                }, 400)
            }
        }
    }

    /**
     * 设置
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_scan_setting -> {
                openScanSettings()
                true
            }
            R.id.action_scan_add -> {
                // isAdding stays true while the dialog is open, which stops scans. A result that
                // is not a CombineScan, such as the null the dialog posts when its view is
                // destroyed, clears it. Each successful save adds the row and posts an empty
                // string, so the dialog clears its field for another code.
                isAdding = true
                CombineAddDialog().also { afragment ->
                    afragment.putCallbackByUuid { model ->
                        if (model is CombineScan) {
                            AppManager.getInstance().createScanController2().save(this, model)
                                .observe(this) {
                                    if (it == true) {
                                        addItem(model)
                                        afragment.postLiveEvent("")
                                    }
                                }
                        }else {
                            isAdding = false
                        }
                    }
                }.showAsDialog(
                    hostActivity()
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * 蓝牙设备
     */
    private fun updateBluetoothStatus() {
        // With no scanner connected the status text is empty.
        val status = if (BluetoothController.getInstance().isScanerConnected) "蓝牙扫描器已连接" else ""
        view?.findViewById<TextView>(ViewIds.tvBluetoothStatus)!!.text = status
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        AppManager.getInstance().createSubmitDialogs().setupMenu(menu, ParcelStatus.COMBINE)
    }

    /**
     * 扫描设置
     */
    private fun openScanSettings() {
        // Items are rebuilt on each open, so the dialog shows the values saved at that moment.
        fillSettingItems()
        DispatchSettingDialog().also {
            it.setEntries(settingItems)
            it.showAsDialog(
                hostActivity()
            )
        }
    }

    /**
     * One row per main courier, filled from the saved delivery areas and YTO/JT numbers.
     */
    private fun fillSettingItems() {
        val settings = AppManager.getInstance().userInfo
        settingItems.clear()
        // A missing area or number becomes an empty string. Couriers other than YTO and JT always
        // get an empty second value.
        CourierCompany.getMainCompanies().forEach { company ->
            settingItems += DispatchSettingDialog.DispatchItem().apply {
                kind = company.id
                first = settings.deliveryAreaMap?.get(company.id) ?: ""
                second = when (company) {
                    CourierCompany.YTO -> settings.ytVehicleNumber ?: ""
                    CourierCompany.JT -> settings.jtTaskNumber ?: ""
                    else -> ""
                }
            }
        }
    }

    /**
     * 扫描数量
     */
    private fun updateScanCount() {
        // With three rows the text is the grey label followed by " 3 " in the primary color. The
        // number is the adapter's itemCount.
        val ssb = SpannableStringBuilder()
        ssb.appendColoredText(
            "扫描数量:",
            color = getColorCompat(R.color.color_666666)
        ).appendColoredText(
            " ${viewAdapter.itemCount} ",
            color = getColorCompat(R.color.colorPrimary)
        )
        view?.findViewById<TextView>(ViewIds.tvScanCount)!!.text = ssb
    }

    /**
     * The SMS panel is hidden and shown together with the camera panel.
     */
    override fun stopCameraView() {
        super.stopCameraView()
        view?.findViewById<View>(ViewIds.vCameraPanel)?.visibility = View.GONE
        smsPanel.view?.visibility = View.GONE
    }

    override fun openCameraView() {
        super.openCameraView()
        view?.findViewById<View>(ViewIds.vCameraPanel)?.visibility = View.VISIBLE
        smsPanel.view?.visibility = View.VISIBLE
    }

}

// The calls this screen makes under other names, pointed at the members that exist.
private val ScanResult.content2 get() = content

private val CombineScan.imageUrls get() = imagePaths

private fun ImageView.loadImageDefault(path: String) = loadImage(path)

/**
 * Delete goes through confirmDelete. Its result is observed for true before the row is removed.
 */
private fun DataManager.delete(fragment: Fragment, item: CombineScan) = confirmDelete(fragment, item)

/**
 * Save goes through scanItem. Callers observe its result for true before showing the record.
 */
private fun ScanController2.save(fragment: Fragment, item: CombineScan) = scanItem(fragment, item)

private fun TextInputView.setText(text: String) = setInputText(text)

private val TextInputView.editText get() = getEditText()


/**
 * Removes all matching elements, so every duplicate bill code goes, not just the first.
 */
private fun <T> MutableList<T>.removeMatching(predicate: (T) -> Boolean) = removeAll(predicate)

private fun BaseRecyclerAdapter<*>.removeLastIfOverDefault() = removeLastIfOver()

/**
 * Removes the row at the position of the first item in dataList equal to the given one.
 */
private fun <T> BaseRecyclerAdapter<T>.remove(item: T) = removeAt(dataList.indexOf(item))
