/*
 * Shows a bottom-sheet dialog for editing per-courier dispatch settings and saves them into the
 * user settings. The caller fills entries through setEntries, and onInitView hands that list to
 * the row adapter. Each row's editors write typed text back into the bound DispatchItem's first
 * and second fields. Rows for YTO and JT also get a second field that can be typed or filled from
 * a ScanFragment result. Saving merges every entry's first value into deliveryAreaMap, copies the
 * YTO and JT second values into their own settings, saves, and dismisses.
 */
package app.combine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.base.BaseScanFragment
import app.base.ScanFragment
import app.ext.bindText
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class DispatchSettingDialog : BaseDialogFragment() {

    /**
     * One editable row: kind is matched against CourierCompany ids, first goes into the delivery
     * area map, and second is only read for YTO and JT rows.
     */
    class DispatchItem {
        var kind: Int = 0
        var first: String = ""
        var second: String = ""
    }

    val entries = ArrayList<DispatchItem>()
    private val rv_setting get() = requireView().findViewById<RecyclerView>(R.id.rv_setting)
    private val tv_cancel get() = requireView().findViewById<TextView>(R.id.tv_cancel)
    private val tv_save get() = requireView().findViewById<TextView>(R.id.tv_save)
    private val adapter = object : BaseRecyclerAdapter<DispatchItem>(R.layout.combine_setting_item) {

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val data = getItem(position)
            // A kind that matches no company id falls back to BEX, so such a row shows the BEX
            // icon and hides the second field.
            val company = CourierCompany.values().firstOrNull { it.id == data.kind }
                ?: CourierCompany.BEX
            holder.itemView.findViewById<ImageView>(R.id.iv_company)
                .setImageResource(company.iconRes)

            // The callback stores each edit back into the bound item, with null text stored as an
            // empty string.
            holder.itemView.findViewById<AppCompatEditText>(R.id.et_input).bindText(data.first) {
                data.first = it?.toString() ?: ""
            }

            // Only YTO and JT use the second input
            when (company) {
                CourierCompany.YTO,
                CourierCompany.JT -> {
                    // Visibility is set in both branches because a recycled row view may still
                    // carry the state of a previously bound company.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_dispatch_code).setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<AppCompatEditText>(R.id.et_input_2).bindText(data.second) {
                        data.second = it?.toString() ?: ""
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_scan)
                        .setOnClickListener { onChooseClick(this@DispatchSettingDialog, holder, it) }

                }

                else -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_dispatch_code).setVisibility(View.GONE)
                }
            }
        }

        // The scan result goes into the second field of the holder captured when the button was
        // clicked.
        private fun onChooseClick(dialog: DispatchSettingDialog, holder: BaseViewHolder, it: View) {
            ScanFragment()
                .addCallback<BaseScanFragment.ScanResult?> { setContent2Text(holder, it) }
                .showInContext(dialog.context)
        }

        private fun setContent2Text(holder: BaseViewHolder, it: BaseScanFragment.ScanResult?) {
            // Only the scan's content fills the field; a null result clears it to an empty
            // string.
            holder.itemView.findViewById<AppCompatEditText>(R.id.et_input_2).setText(it?.content ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.dispatch_setting_dialog)
    }

    override fun onInitView() {
        super.onInitView()
        setupList()
        setupButtons()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)

        dialog?.window?.apply {
            // The attributes are assigned back so the window applies the new MATCH_PARENT width;
            // with the decor padding cleared and bottom gravity, the dialog sits as a full-width
            // sheet at the bottom.
            val wl = attributes
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = wl
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialogBottomAnim)
        }
    }

    private fun setupList() {
        delegate.initRecyclerView(rv_setting)
        rv_setting.adapter = adapter
        adapter.setItems(entries)
    }

    private fun setupButtons() {
        tv_cancel.setOnClickListener(this::onCancelClick)
        tv_save.setOnClickListener(this::onSaveClick)
    }

    /**
     * Changes the contents of entries in place, so the list object stays the same one that
     * setupList hands to the adapter.
     */
    fun setEntries(dataList: List<DispatchItem>) {
        entries.clear()
        entries.addAll(dataList)
    }

    private fun onCancelClick(it: View) {
        dismiss()
    }

    private fun onSaveClick(it: View) {
        val settings = AppManager.getInstance().userInfo
        // Works on a mutable copy of the stored map, or a new one when none exists. Each entry
        // then overwrites its kind's key, so stored {1: "A"} with entries (1, "B") and (2, "C")
        // gives {1: "B", 2: "C"}, and with duplicate kinds the last entry wins.
        val oldMap = settings.deliveryAreaMap?.toMutableMap() ?: hashMapOf()
        entries.forEach { oldMap[it.kind] = it.first }

        // With no YTO row the earlier vehicle number is kept; the JT task number below works the
        // same way.
        settings.ytVehicleNumber = entries
            .firstOrNull { it.kind == CourierCompany.YTO.id }?.second ?: settings.ytVehicleNumber

        // For both numbers only the first row of that company is read. A row whose second is empty
        // still overwrites the stored number with an empty string, because the fallback applies
        // only when no row is found.
        settings.jtTaskNumber = entries
            .firstOrNull { it.kind == CourierCompany.JT.id }?.second ?: settings.jtTaskNumber

        // The map and both numbers are set before the single save call.
        settings.deliveryAreaMap = oldMap
        settings.save()

        // The status text is set before the dialog is dismissed.
        setStatusText("保存成功！")
        dismiss()
    }
}
