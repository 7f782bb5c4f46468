/*
 * Edits one user preference, whether the operator code is scanned. The toggle view's selected
 * state mirrors userInfo.scanOperatorCode, and every tap saves it at once.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.scan.ViewIds

class UserSettingFragment : BaseDialogFragment() {
    private fun <T : View> v(id: Int): T = findViewById(id)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.user_setting)
    }

    override fun onInitView() {
        super.onInitView()
        val userInfo = AppManager.getInstance().userInfo
        v<TextView>(ViewIds.scanOperatorCode).isSelected = userInfo.scanOperatorCode
        setOnClickListener(v<View>(ViewIds.scanOperatorCode)) { view ->
            val scanOperatorCode = v<TextView>(ViewIds.scanOperatorCode)
            // Each tap flips the selected state and copies the new value into userInfo, then saves
            // it, so the view and the setting never differ.
            scanOperatorCode.isSelected = !scanOperatorCode.isSelected
            userInfo.scanOperatorCode = v<TextView>(ViewIds.scanOperatorCode).isSelected
            userInfo.save()


        }


    }

}
