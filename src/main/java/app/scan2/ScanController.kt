/*
 * Checks an arrive-scan bill code and then saves and uploads the scan, asking the user first when
 * an earlier record that has not been uploaded exists. runScanTask gives a LiveData saying whether
 * the scan may go ahead, and it sets item.item and item.parentScan along the way. submitScan reads
 * those fields later, so runScanTask must run first. submitScan chains runScanTask, then
 * queryRecordStatus, then an optional upload-confirm dialog, then saveAndUpload. The chain writes
 * one final Boolean into the LiveData it returns, and every nested observer is bound to the
 * fragment's lifecycle.
 */
package app.scan2

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.scan.model.ArriveScan
import app.scan.model.CombineScan
import com.gp.android.prirobex.core.AppManager
import java.util.concurrent.Callable
import app.ext.isFileCached
import app.ext.isNullOrFinished
import courier.CourierCompany

class ScanController(
    private val appManager: AppManager
) {
    /**
     * The returned LiveData gets false as soon as any stage fails or the user declines. If every
     * stage passes, it gets whatever saveAndUpload reports.
     */
    fun submitScan(fragment: Fragment, item: ArriveScan): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        runScanTask(fragment, item).observe(fragment) {
            when (it) {
                true -> appManager.createScanResultHandler()
.queryRecordStatus(fragment, item) {
                        when (it) {
                            true -> {
                                val userInfo = appManager.userInfo
                                // YTO scans take the user's ytVehicleNumber and JT scans take
                                // jtTaskNumber. Every other company keeps its current
                                // vehicleNumber.
                                when (item.item) {
                                    CourierCompany.YTO -> item.vehicleNumber = userInfo.ytVehicleNumber
                                    CourierCompany.JT -> item.vehicleNumber = userInfo.jtTaskNumber
                                    else -> Unit
                                }
                                // runScanTask sets parentScan when an earlier arrive record exists
                                // for this bill code and is not uploaded. The user must confirm
                                // replacing that record before this scan is saved.
                                if (item.parentScan != null) {
                                    appManager.createSoundPlayer().playAlert()
                                    val uploadHelper = appManager.createSubmitDialogs()
                                    uploadHelper
                                        .showUploadConfirm(fragment, item.parentScan!!)
                                        .observe(fragment) {
                                            when (it) {
                                                true -> {
                                                    item.parentScan?.let {
                                                        // The old record is deleted before the new scan is
                                                        // saved. After a confirmed replacement, only the new
                                                        // scan remains stored for this bill code.
                                                        appManager.createDataManager().deleteItem(it)
                                                    }
                                                    appManager.createDataManager()
.saveAndUpload(fragment, item) {
                                                            result.value = it
                                                        }
                                                }
                                                else -> result.value = false
                                            }
                                        }
                                } else {
                                    // ScanResultCallback passes the upload outcome into result,
                                    // just as the lambda in the confirm branch does.
                                    appManager.createDataManager().saveAndUpload(fragment, item, ScanResultCallback(result))
                                }
                            }
                            else -> result.value = false
                        }
                    }
                else -> result.value = false
            }
        }
        return result
    }

    /**
     * Only the two early returns yield true. Every branch that shows a message falls through to
     * the final false.
     */
    fun runScanTask(fragment: Fragment, item: ArriveScan): LiveData<Boolean> {
        return appManager.kit.toLiveData(Callable {
            if (item.billCode.isNullOrEmpty()) {
                appManager.startSession("请输入单号", 200L)
            } else if (isFileCached(item.billCode)) {
                item.item = appManager.createCompanyResolver().resolveCompany(item.billCode)
                // If isNullOrFinished is false for the resolved company, the scan is refused with
                // the unsupported-parcel message.
                if (item.item.isNullOrFinished()) {
                    // Look for an existing record of this bill code, as arrive scan and as combine scan
                    val record = appManager.createDataManager().findItem(item)
                    val combineRecord = appManager.createDataManager().findItem(
                        CombineScan().apply { billCode = item.billCode }
                    )
                    if (record == null && combineRecord == null) {
                        return@Callable true
                    }
                    // This branch runs when no record found is uploaded. Example: record has
                    // isUploaded false and combineRecord is null, so the branch is taken. A count
                    // of 2 rejects the scan. Otherwise parentScan becomes the arrive record, or
                    // null if only a combine record exists.
                    if (record?.isUploaded != true && combineRecord?.isUploaded != true) {
                        if (item.count == 2) {
                            return@Callable false
                        }
                        item.parentScan = record as? ArriveScan
                        return@Callable true
                    }
                    // This point is reached when at least one found record is uploaded. The scan
                    // is reported as a duplicate.
                    appManager.createSoundPlayer().playAlert()
                    appManager.startSession(
                        "单号重复:${item.billCode}已做${item.scanType.label}扫描",
                        200L
                    )
                } else {
                    appManager.createSoundPlayer().playKdPpBzc()
                    appManager.startSession(
                        "单号:${item.billCode}为【${item.item?.label}】包裹，系统暂不支持上传",
                        200L
                    )
                }
            } else {
                appManager.startSession("单号错误", 200L)
            }

            false
        })
    }
}
