/*
 * A dialog fragment that shows one checkbox and a backup-days line from the cloud_image_tip
 * layout. setup, setOnCheckedChangeListener and setBackupDays may be called before or after the
 * view exists. They store their values and touch the view only if it is there, and onInitView
 * applies the stored values.
 */
package app.cloud

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R

/**
 * Panel on the scan screens that switches the parcel-image capture on or off and tells how many
 * days the cloud keeps the backup images.
 */
class CloudImageTip : BaseDialogFragment() {

    private var title: String = ""
    private var checked = false
    private var backupDays: Long = 0
    private var onCheckedChange: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.cloud_image_tip)
    }

    override fun onInitView() {
        super.onInitView()
        val box = requireView().findViewById<CheckBox>(R.id.cbCloudImage)
        box.text = title
        // Set before the listener is attached, so restoring the stored state does not call
        // onCheckedChange.
        box.isChecked = checked
        box.setOnCheckedChangeListener { _, isChecked ->
            checked = isChecked
            onCheckedChange?.invoke(isChecked)
        }
        showBackupDays()
    }

    fun setup(title: String, checked: Boolean) {
        this.title = title
        this.checked = checked
        view?.findViewById<CheckBox>(R.id.cbCloudImage)?.let {
            it.text = title
            // Once the view exists the listener is attached, so a change made here also invokes
            // onCheckedChange.
            it.isChecked = checked
        }
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        onCheckedChange = listener
    }

    fun setBackupDays(days: Long) {
        backupDays = days
        showBackupDays()
    }

    private fun showBackupDays() {
        // Zero or less blanks the line; 7 shows it with 7 days.
        view?.findViewById<TextView>(R.id.tvBackupDays)?.text =
            if (backupDays > 0) "云端图片保存${backupDays}天" else ""
    }
}
