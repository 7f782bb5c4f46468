/*
 * Runs the arrival scanning screen: each scanned or hand-entered bill code is wrapped in an
 * ArriveScan, submitted through the scan controller and, once saved, shown at the top of a list
 * with a running count. The addingItem flag ties the pieces together: it is raised while the add
 * dialog or a delete confirmation is open, and onScanResult ignores scanner input while it is set.
 * A scanned code that matches an operator in scanRecords selects that operator instead of becoming
 * a parcel. When the view is set up, the bound courier accounts decide whether upload settings are
 * required, and a missing setting opens ArriveSettingDialog.
 */
package app.arrive

import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseScanFragment
import app.base.ScanBottomSheetFragment
import app.bluetooth.BluetoothController
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.toJsonString
import app.ext.toNonNullString
import app.repair.OperatorFragment
import app.repair.UploadAllFragment
import app.scan.model.ArriveScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import app.kit.InputMonitor
import app.scan2.AccountManager
import app.scan2.ScanController
import com.gp.android.prirobex.view.widget.TextInputView
import courier.CourierCompany
import courier.ParcelStatus
import app.adapter.BaseRecyclerAdapter
import app.scan.ViewIds

/**
 * Looked up on every access rather than held, so each use reads the instance current at that
 * moment.
 */
private val appManager: AppManager get() = AppManager.requireInstance()

class ArriveFragment : ScanBottomSheetFragment() {

    // True while the add dialog is open or a delete confirmation is pending; onScanResult drops
    // scans while it is set.
    var addingItem = false

    // Set by checkUploadSettings when any bound account has the YTO type code; it drives the
    // vehicle-number requirement, the settings menu and which settings fields are shown.
    var hasYtoItem = false

    // Set the same way for the JT type code; it drives the task-number requirement.
    var hasJtItem = false

    val scanRecords = OperatorFragment()

    val bottomBar = UploadAllFragment()

    val adapter = ArriveAdapter()

    private val kit get() = kitInstance

    private fun setOnClickListener2(view: View, listener: View.OnClickListener) = setOnClickListener(view, listener)

    private fun setupRecyclerView(list: View) = setBehaviorPeek(list)

    private fun setOptionsMenuEnabled(enabled: Boolean) = delegate.setOptionsMenuEnabled(enabled)

    private fun hostActivity() = activity

    // Each row shows a bill code and, for pending items only, a delete action.
    inner class ArriveAdapter : BaseRecyclerAdapter<ArriveScan>(
        R.layout.arrive_item,
    ) {

        override fun onBind(holder: BaseRecyclerAdapter.BaseViewHolder, index: Int) {
            val data = getItem(index)
            val container = holder.itemView

            container.findViewById<TextView>(ViewIds.tvBillCode).text =
                data.billCode.toString()

            // A row with no courier falls back to CourierCompany.OTHER, so the icon and label
            // lookup always has a company.
            val courier = data.item ?: CourierCompany.OTHER

            getIconDrawable(
                courier.iconRes
            )?.let { iconDrawable ->

                kit.resourceKit.setTextIcon(
                    container.findViewById<TextView>(ViewIds.tvBillCode),
                    iconDrawable
                )

                // The courier label goes on a second line only when an icon was found; otherwise
                // the row keeps just the bill code.
                container.findViewById<TextView>(ViewIds.tvBillCode)
                    .text = "${data.billCode}\n${courier.label.toNonNullString()}"
            }

            container.findViewById<TextView>(ViewIds.tvDelete)
                .visibility = if (data.isPending) View.VISIBLE else View.GONE

            setOnClickListener2(
                container.findViewById<TextView>(ViewIds.tvDelete)
            ) {

                // Raising the flag before the confirmation blocks scans until the answer comes
                // back, when it is lowered whichever way the user chose.
                addingItem = true

                logMessage(
                    index,
                    data.toJsonString(),
                )

                appManager.createDataManager().confirmDelete(
                    this@ArriveFragment.asFragment(),
                    data,
                ).observe(asFragment()) { result ->

                    if (result) {
                        removeItem(data)
                        // The count label reads adapter.itemCount, so it is refreshed after the
                        // removal.
                        refreshScanCount()
                    }

                    addingItem = false
                }
            }
        }
    }

    override fun onInitView() {
        super.onInitView()

        this.setTitleRes(
            R.string.text_arrive
        )

        inflateInputLayout(
            R.layout.arrive
        )

        val recyclerView = requireView()
            .findViewById<RecyclerView>(
                ViewIds.recyclerView
            )

        setupRecyclerView(recyclerView)

        delegate.addFragment(
            R.id.flOperator,
            scanRecords,
        )

        delegate.addFragment(
            R.id.vBottom,
            bottomBar,
        )

        // When the bottom bar's completion callback runs, the local list is emptied and the count
        // drops to 0.
        bottomBar.setOnDone {

            adapter.dataList.clear()
            adapter.notifyDataSetChanged()
            refreshScanCount()
        }

        delegate.initRecyclerView(
            recyclerView,
        )

        recyclerView.adapter = adapter

        // Runs while the adapter is still empty, so the screen starts at a count of 0.
        refreshScanCount()

        checkUploadSettings()
    }

    override fun onResume() {
        super.onResume()

        refreshBluetoothStatus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =

        when (item.itemId) {

            R.id.action_scan_add -> {

                addingItem = true

                val dialog = ArriveAddDialog()

                // The callback gets an ArriveScan for each confirm and null when the dialog view
                // is destroyed; only the null case lowers addingItem, so scans stay blocked for as
                // long as the dialog is open.
                dialog.putCallbackByUuid { result ->

                    if (result is ArriveScan) {

                        appManager.createScanController().submit(
                            this,
                            result,
                        ).observe(this) { saved ->

                            if (saved == true) {
                                insertItem(
                                    result
                                )
                                // Posting an empty string clears the dialog's bill-code field only
                                // after a save succeeded; on failure the typed code stays for
                                // another try.
                                dialog.postLiveEvent(
                                    ""
                                )
                            }

                        }
                    } else {
                        addingItem = false
                    }
                }

                dialog.showAsDialog(
                    hostActivity()
                )

                true

            }

            R.id.action_scan_setting -> {

                openSettingDialog()

                true

            }

            else -> super.onOptionsItemSelected(
                item
            )
        }

    // Any entries with the same bill code are removed before the new one goes to index 0, so a
    // repeated code moves to the top instead of appearing twice: with [A, B], inserting B gives
    // [B, A].
    fun insertItem(
        item: ArriveScan,
    ) {

        val data = adapter.dataList

        data.removeMatching {
            it.billCode == item.billCode
        }

        refreshBluetoothStatus()

        data.add(
            0,
            item,
        )

        adapter.notifyDataSetChanged()

        requireView().findViewById<RecyclerView>(
            ViewIds.recyclerView,
        ).scrollToPosition(
            0
        )

        refreshScanCount()
    }

    override fun onScanResult(
        result: BaseScanFragment.ScanResult,
    ) {
        super.onScanResult(result)

        // Scans are ignored while the sheet is cancelable or while an add or delete flow owns the
        // screen.
        if (isCancelable) return
        if (addingItem) return

        // A code that selects an operator is consumed here and never becomes a parcel.
        if (scanRecords.selectOperatorByCode(result.content2)) return

        setOptionsMenuEnabled(true)

        val item = ArriveScan().apply {
            count = result.type
            billCode = result.content2
            // The scan is stamped with the operator selected at this moment, so a later operator
            // change does not alter it.
            val operator = scanRecords.getCurrent()
            scanEmployeeCode = operator.code
            deviceId = appManager.deviceId
        }

        appManager.createScanController().submit(
            this,
            item,
        ).observe(
            asFragment()
        ) { isSuccess ->

            requireView().findViewById<TextInputView>(
                ViewIds.vInputView,
            ).setInputText("")

            // The input is cleared and refocused whether or not the save succeeded, so the next
            // scan can follow at once.
            requireView().findViewById<TextInputView>(
                ViewIds.vInputView,
            ).editText.requestFocus()

            // Only a saved scan is listed; a failed one leaves the list and the count unchanged.
            if (isSuccess == true) {
                insertItem(item)
            }

            // The options menu was enabled when the scan started and is disabled again 400 ms
            // after the submit result arrives.
            postDelayed({
                setOptionsMenuEnabled(
                    false
                )
            }, 400)
        }
    }

    // Builds a two-color label: the caption in grey, then the adapter's item count in the primary
    // color, padded with spaces.
    fun refreshScanCount() {
        val text = SpannableStringBuilder().apply {
            appendColoredText(
                text = "扫描数量:",
                textColor = getColor(
                    R.color.color_666666,
                ),
            )

            appendColoredText(
                text = " ${adapter.itemCount} ",
                textColor = getColor(
                    R.color.colorPrimary,
                ),
            )
        }

        requireView().findViewById<TextView>(
            ViewIds.tvScanCount,
        ).text = text
    }

    fun checkUploadSettings() {
        val accounts = appManager.getPageRepository().getAccountInfo().boundAccountInfoList

        // A null account list counts as no binding, since null == true is false.
        hasYtoItem = accounts?.any {
            it.accountType == CourierCompany.YTO.typeCode
        } == true

        hasJtItem = accounts?.any {
            it.accountType == CourierCompany.JT.typeCode
        } == true

        val defaultSource = appManager.getUserInfo()

        // Only the first missing setting is reported: when the YTO vehicle number is empty, the JT
        // check is skipped and the settings dialog opens once.
        if (hasYtoItem && defaultSource.ytVehicleNumber.isNullOrEmpty()) {

            setStatusText("您的【上传设置】还未设置！\n请先设置再进行扫码上传！")

            openSettingDialog()

            return
        }

        if (hasJtItem && defaultSource.jtTaskNumber.isNullOrEmpty()) {

            setStatusText(
                "您的【上传设置】还未设置！\n请先设置再进行扫码上传！",
            )

            openSettingDialog()

            return
        }
    }

    // The two flags decide which fields the settings dialog shows and validates, so
    // checkUploadSettings must have run first for them to be current.
    fun openSettingDialog() {

        val setting = ArriveSettingDialog()

        setting.setFlags(
            hasYtoItem,
            hasJtItem,
        )

        setting.showAsDialog(
            hostActivity(),
        )
    }

    // An empty string clears the label when no scanner is connected; onResume calls this so the
    // label follows a connection made while the screen was away.
    fun refreshBluetoothStatus() {
        val statusText = if (BluetoothController.getInstance().isScanerConnected()) {
            "蓝牙扫描器已连接"
        } else {
            ""
        }

        requireView().findViewById<TextView>(ViewIds.tvBluetoothStatus).text = statusText
    }

    override fun stopCameraView() {
        super.stopCameraView()

        // The null-safe lookup skips the panel when the view is already gone.
        view?.findViewById<View>(
            ViewIds.vCameraPanel
        )?.visibility = View.GONE
    }

    override fun openCameraView() {
        super.openCameraView()

        view?.findViewById<View>(
            ViewIds.vCameraPanel
        )?.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {

        // The settings menu item appears only when a YTO or JT account is bound.
        if (hasJtItem || hasYtoItem) {
            inflater.inflate(
                R.menu.menu_setting,
                menu
            )
        }

        super.onCreateOptionsMenu(
            menu,
            inflater
        )

        appManager.createSubmitDialogs().setupMenu(
            menu,
            ParcelStatus.ARRIVE,
        )
    }
}

// The calls this screen makes under other names, pointed at the members that exist.
private val BaseScanFragment.ScanResult.content2 get() = content

private fun InputMonitor.setTextIcon(view: TextView, icon: Drawable) = setLeftDrawable(view, icon)

/**
 * Removes the first element equal to item, by its index.
 */
private fun <T> BaseRecyclerAdapter<T>.removeItem(item: T) = removeAt(dataList.indexOf(item))

/**
 * Uses removeAll with the predicate, so every matching element is removed, not just the first.
 */
private fun <T> MutableList<T>.removeMatching(predicate: (T) -> Boolean) = removeAll(predicate)

private fun ScanController.submit(fragment: Fragment, item: ArriveScan) = submitScan(fragment, item)

private val TextInputView.editText get() = getEditText()

private fun SpannableStringBuilder.appendColoredText(text: String, textColor: Int, unused: Unit = Unit) = appendColoredText(text, textColor)

private fun AppManager.getPageRepository() = pageRepository

private fun AppManager.getUserInfo() = userInfo

private fun AccountManager.getAccountInfo() = getCachedAccount()

private val courier.UserInfo.boundAccountInfoList get() = bindAccountInfoList
