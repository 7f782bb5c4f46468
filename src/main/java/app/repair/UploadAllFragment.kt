/*
 * A dialog with one upload button that runs the session's upload with its own progress dialog. The
 * button is disabled while the upload runs. It is re-enabled, and the optional onDone hook is
 * called, inside the callback passed to uploadWithDialog.
 */
package app.repair

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.scan.ViewIds

class UploadAllFragment: BaseDialogFragment() {

    private fun onUploadClick(view: View){
        if(view == this.view?.findViewById<View>(ViewIds.btnUpload)){
            // Disabling the button stops a second tap from starting another upload while this one
            // is running.
            this.view!!.findViewById<TextView>(ViewIds.btnUpload).isEnabled = false
            AppManager.requireInstance().session.uploadWithDialog(this){
                this.view!!.findViewById<TextView>(ViewIds.btnUpload).isEnabled = true
                onDone?.invoke()
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        val uploadBtn = view?.findViewById<View>(ViewIds.btnUpload)
        setOnClickListeners(listOf(uploadBtn)){ onUploadClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.upload_all)
    }

    /**
     * Stays null unless setOnDone is called; in that case the upload callback only re-enables the
     * button.
     */
    private var onDone: (() -> Unit)? = null

    fun setOnDone(callBack: () -> Unit){
        onDone = callBack
    }

}
