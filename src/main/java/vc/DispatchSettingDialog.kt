/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists one editable text
 * field per SettingEntry, each with a courier icon chosen by the entry's key. setupRecycler hands
 * the settings list to the adapter, so typed values are written straight into those entry objects.
 * Save merges every key and value into the user's deliveryAccountTipMap, saves the user info,
 * shows a tip and closes the dialog.
 */
package vc

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.base.BaseDialogFragment
import gb.ViewIds
import app.ext.setUpperCaseFilter
import courier.CourierCompany
import y3.BaseRecyclerAdapter

class DispatchSettingDialog : BaseDialogFragment() {

    /**
     * The adapter is given this same list, so edits in the rows land in these entries.
     */
    private val settings = ArrayList<SettingEntry>()
    val settingsAdapter = SettingAdapter()

    class SettingEntry {

        private var key: Int = 0
        private var value: String = ""

        fun getKey(): Int {
            return key
        }

        fun getValue(): String {
            return value
        }

        fun setValue(value: String) {
            this.value = value
        }
    }

    class SettingAdapter : BaseRecyclerAdapter<SettingEntry>(R.layout.dispatch_setting_item) {

        override fun onBind(holder: BaseViewHolder, position: Int) {
            val settings = getItem(position)
            // Uses the icon of the CourierCompany whose key equals the entry's key; with no match
            // the BEX icon is shown.
            CourierCompany.values().find { it.key == settings.getKey() }
                ?.let { holder.itemView.findViewById<ImageView>(ViewIds.ivCompany).setImageResource(it.iconRes) }
                ?: kotlin.run { holder.itemView.findViewById<ImageView>(ViewIds.ivCompany) }
                .setImageResource(CourierCompany.BEX.iconRes)
            // The field starts with the stored value, and each change passes the upper-case filter
            // and is written back, with null stored as an empty string.
            holder.itemView.findViewById<AppCompatEditText>(ViewIds.et_input).setUpperCaseFilter(
                settings.getValue()
            ) {
                settings.setValue(it?.toString() ?: "")
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setupRecycler()
        setupListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.dispatch_setting_dialog)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true)
            val window = dialog.window
            if (window != null) {
                // Stretch to the full width of the screen.
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = lp

                // Bottom gravity plus the bottom animation style make the dialog slide up from the
                // lower edge.
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.dialogBottomAnim)
            }
        }
    }

    private fun setupRecycler() {
        delegate.setRecyclerView(requireView().findViewById(ViewIds.rvSettings))
        requireView().findViewById<RecyclerView>(ViewIds.rvSettings).adapter = settingsAdapter
        settingsAdapter.setData(settings)
    }

    /**
     * Copies the entries into the existing list object rather than replacing it, because the
     * adapter holds that same list.
     */
    fun setSettings(dataList: List<SettingEntry>) {
        this.settings.clear()
        this.settings.addAll(dataList)
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            AppManager.getInstance().userInfo.apply {
                // Starts from a mutable copy of the stored map, so keys this dialog does not list
                // keep their values; when two entries share a key, the later one wins.
                val tipMap = deliveryAccountTipMap?.toMutableMap() ?: HashMap()
                this@DispatchSettingDialog.settings.forEach {
                    tipMap[it.getKey()] = it.getValue()
                }
                deliveryAccountTipMap = tipMap
                save()
            }
            showTip("保存成功！")
            this@DispatchSettingDialog.dismiss()
        }
    }
}
