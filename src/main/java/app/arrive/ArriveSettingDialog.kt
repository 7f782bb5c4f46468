/*
 * Lets the user enter and save the YTO vehicle number and the JT task number that arrival uploads
 * need, showing only the fields the caller asked for through setFlags. Each field starts from the
 * stored user info and can be typed or filled by opening a ScanFragment. A field turns red while
 * its text is over 20 characters or not alphanumeric. Saving checks every shown field, stops at
 * the first failing one with a status message, and otherwise writes the values and closes. The
 * dialog sits at the bottom of the screen at full width.
 */
package app.arrive

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseDialogFragment
import app.base.BaseScanFragment
import app.base.ScanFragment
import app.ext.isAlphanumeric
import com.gp.android.prirobex.R
import app.widget.KitFragment
import com.gp.android.prirobex.core.AppManager
import app.scan.ViewIds

private val appManager: AppManager get() = AppManager.requireInstance()

class ArriveSettingDialog : BaseDialogFragment() {

    // Read by bindFields and onSaveClick, so setFlags must be called before the dialog is shown.
    var showPlateField = false

    var showTaskField = false

    // Opens a scan screen as a dialog on the host activity; its result replaces the plate field
    // text.
    private fun onPickPlateClick(view: View) {
        ScanFragment().setOnScanResult(

            ::fillPlateField
        ).open(
            i()
        )

    }

    private fun fillPlateField(
        result: BaseScanFragment.ScanResult?,
    ) {
        // A null result sets an empty field, clearing whatever was there.
        requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_1,
        ).setText(
            result?.content2 ?: ""
        )
    }

    private fun onPickTaskClick(view: View) {
        ScanFragment().setOnScanResult(

            ::fillTaskField
        ).open(
            i()
        )

    }

    private fun fillTaskField(
        result: BaseScanFragment.ScanResult?,
    ) {
        requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_2,
        ).setText(
            result?.content2 ?: ""
        )
    }

    private fun onCancelClick(view: View) {
        U1()
    }

    private fun onSaveClick(view: View) {
        val source = appManager.getUserInfo()

        val inputPlate = requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_1,
        ).text?.toString() ?: ""

        val inputtask = requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_2,
        ).text?.toString() ?: ""

        // A hidden field is neither checked nor saved, so its stored value stays as it was.
        if (showPlateField) {

            when {

                inputPlate.isEmpty() -> {
                    setStatusText("车签号不能为空！")
                    return
                }

                // Matches the live check in bindListeners: at most 20 characters and alphanumeric,
                // so a 21-character code is rejected even when every character is valid.
                inputPlate.length > 20 || !inputPlate.isAlphanumeric() -> {
                    setStatusText("车签号不符合规则！")
                    return
                }

                else -> source.ytVehicleNumber = inputPlate
            }

        }

        // Checked only after the plate passes, so at most one message appears per tap.
        if (showTaskField) {
            when {
                inputtask.isEmpty() -> {
                    setStatusText("任务编号不能为空！")
                    return
                }

                inputtask.length > 20 || !inputtask.isAlphanumeric() -> {
                    setStatusText("任务编号不符合规则！")
                    return
                }

                else -> source.jtTaskNumber = inputtask
            }
        }

        // The user info is saved only when every shown field passed; any earlier return keeps the
        // dialog open with its message.
        source.save()

        setStatusText("保存成功！")

        U1()

    }

    fun setFlags(showPlate: Boolean, showTask: Boolean) {
        showPlateField = showPlate
        showTaskField = showTask
    }

    // Tapping outside closes this dialog, unlike the add dialog. Zero decor padding plus
    // MATCH_PARENT width lets it span the screen edge to edge at the bottom.
    override fun onStart() {
        super.onStart()

        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window ?: return
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params

        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogBottomAnim)
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        setLayoutId(R.layout.arrive_setting_dialog)
    }

    override fun onInitView() {
        super.onInitView()

        bindFields()

        bindListeners()

    }

    // Both inputs are filled from stored values even when hidden, with null shown as empty.
    private fun bindFields() {
        val source = appManager.getUserInfo()

        requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_1,
        ).setText(
            source.ytVehicleNumber ?: ""
        )

        requireView().findViewById<AppCompatEditText>(
            ViewIds.et_input_2,
        ).setText(
            source.jtTaskNumber ?: ""
        )
        requireView().findViewById<ConstraintLayout>(
            ViewIds.clPlate,
        ).visibility =
            if (showPlateField) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(
            ViewIds.clTask,
        ).visibility =
            if (showTaskField) View.VISIBLE else View.GONE

    }

    private fun bindListeners() {
        requireView().findViewById<TextView>(ViewIds.tvScanPlate).setOnClickListener(

            ::onPickPlateClick
        )

        requireView().findViewById<TextView>(ViewIds.tvScanTask).setOnClickListener(

            ::onPickTaskClick
        )

        requireView().findViewById<TextView>(ViewIds.tvCancel).setOnClickListener(

            ::onCancelClick
        )

        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener(

            ::onSaveClick
        )

        // Only the text color reacts while typing; the input itself is not changed or blocked, and
        // the same rule is enforced again on save.
        requireView().findViewById<TextView>(ViewIds.et_input_1).addTextChangedListener(

            object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    val text = editable?.toString() ?: ""

                    requireView().findViewById<AppCompatEditText>(
                        ViewIds.et_input_1,
                    ).setTextColor(

                        if (text.length <= 20 && text.isAlphanumeric()) {
                            getColor(R.color.color_333333)
                        } else {
                            Color.RED
                        }
                    )
                }
            })

        // Applies the same rule as the plate field to the task input.
        requireView().findViewById<TextView>(ViewIds.et_input_2).addTextChangedListener(

            object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    val text = editable?.toString() ?: ""
                    requireView().findViewById<AppCompatEditText>(
                        ViewIds.et_input_2,
                    ).setTextColor(

                        if (text.length <= 20 && text.isAlphanumeric()) {
                            getColor(R.color.color_333333)
                        } else {
                            Color.RED
                        }
                    )
                }
            })
    }
}

// The calls this dialog makes under other names, pointed at the members that exist.
private fun ArriveSettingDialog.i() = activity

/**
 * Closes the dialog; both Cancel and a successful save use it.
 */
private fun ArriveSettingDialog.U1() = dismiss()

/**
 * Adapts a plain callback to the scan fragment's typed callback and passes through a result that
 * may be null.
 */
private fun ScanFragment.setOnScanResult(callback: (BaseScanFragment.ScanResult?) -> Unit) =
    addCallback<BaseScanFragment.ScanResult?> { callback(it) }

private fun KitFragment.open(activity: android.app.Activity?) = showAsDialog(activity)

private val BaseScanFragment.ScanResult.content2 get() = content

private fun AppManager.getUserInfo() = userInfo
