/*
 * Shows a dialog for entering a sign-off record with a bill code, a signer and at most one picked
 * image. On submit it packs these into a `SignRecord` and posts it with `postResultByUuid`; every
 * stop of the fragment also posts null. Bill codes can arrive as String events on `liveEvents`,
 * and the signer can be picked through the express-order handler's courier selection.
 */
package app.sign

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.base.BaseDialogFragment
import app.ext.setUpperCaseFilter
import app.scan.model.SignRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import image.MultiImagePickerFragment
import app.scan.ViewIds

class SignAddFragment : BaseDialogFragment() {
    val imageFragment = MultiImagePickerFragment()
    var signManName: String? = null
    /**
     * Each view getter calls `requireView()` on every access, so these work only between view
     * creation and destruction.
     */
    private val vBillCode get() = requireView().findViewById<TextInputView>(ViewIds.vBillCode)
    private val vSignMan get() = requireView().findViewById<TextInputView>(ViewIds.vSignMan)
    private val vClose get() = requireView().findViewById<View>(R.id.vClose)
    private val vSubmit get() = requireView().findViewById<View>(R.id.vSubmit)

    /**
     * A new bill code arriving as a String clears the picked images; other event types are
     * ignored.
     */
    private fun onBillCodeResult(value: Any?) {
        if (value is String) {
            vBillCode.setInputText(value)
            imageFragment.clearViews()
        }
    }

    private fun onActionClick(view: View) {
        when (view) {
            vClose -> {
                dismissFragment()
            }
            // Clicking the signer field's right-hand text opens courier selection; a non-null
            // result fills the signer with its `scanGuid`.
            vSignMan.getRightText() -> {
                val s = AppManager.getInstance().createExpressOrderHandler()
                s.selectCourier(this) {
                    if (it != null) {
                        vSignMan.setInputText(it.scanGuid)
                    }
                }
            }
            vSubmit -> {
                val sign = SignRecord()
                sign.billCode = vBillCode.text
                sign.signer = vSignMan.text
                // The selected paths are copied into a new list, so later picker changes don't
                // alter the posted record.
                sign.imagePaths = ArrayList(imageFragment.selectedPaths)
                postResultByUuid(sign)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sign_add)
    }

    override fun onStop() {
        super.onStop()
        // Posts null on each stop, including after a submit, because submit does not dismiss.
        postResultByUuid(null)
    }

    override fun onInitView() {
        super.onInitView()
        vBillCode.getEditText().setUpperCaseFilter()
        vSignMan.setInputText(signManName)
        liveEvents.observe(this) {
            onBillCodeResult(it)
        }
        // The picker is limited to one image before it is attached into `vImage`.
        imageFragment.maxCount = 1
        childFragmentManager.beginTransaction().replace(R.id.vImage, imageFragment).commit()
        setOnClickListeners(listOf(vClose, vSubmit, vSignMan.getRightText())) {
            onActionClick(it)
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
            val window: Window = dialog!!.window!!
            window.attributes.apply {
                // The dialog spans 98% of the screen width, e.g. 1080 px × 0.98 = 1058.4,
                // truncated to 1058 px.
                width = (resources.displayMetrics.widthPixels * 0.98).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }.run {
                window.attributes = this
            }
        }
    }
}
