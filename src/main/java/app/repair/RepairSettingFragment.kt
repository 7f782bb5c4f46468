/*
 * Bottom-sheet dialog that edits repair options for one ParcelStatus mode. setMode picks the mode
 * before the view is built. onInitView then hides the rows that do not apply and preselects the
 * rest from AppManager's userInfo. Tapping an option only flips its selected state. Save copies
 * the visible options back into userInfo, posts it as this dialog's result, persists it and
 * closes. Cancel closes without writing anything.
 */
package app.repair

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.ParcelStatus
import app.scan.ViewIds

class RepairSettingFragment : BaseDialogFragment() {

    /**
     * Defaults to DISPATCH. Both updateSwitches and the save branch read it, so it has to be set
     * before the view is initialised.
     */
    private var mode: ParcelStatus = ParcelStatus.DISPATCH

    /**
     * Each tap is matched by identity against views in the inflated layout. Cancel and every
     * toggle return early, so only the save button reaches the when below.
     */
    private fun onOptionClick(view: View) {
        if(view==this.view?.findViewById<View>(ViewIds.btnCancel)){
            dismissFragment()
            return
        }
        // Toggles change only the view's selected state; nothing is stored until save.
        if(view == this.view?.findViewById<View>(ViewIds.optionArriveCheck)) {
            view.isSelected = !view.isSelected
            return
        }
        if(view ==  this.view?.findViewById<View>(ViewIds.optionArriveDispatchCheck)){
            view.isSelected =  !view.isSelected
            return
        }
        if(view ==  this.view?.findViewById<View>(ViewIds.optionAutoArrive)) {
            view.isSelected =  !view.isSelected
            return
        }
        if(view ==  this.view?.findViewById<View>(ViewIds.optionAutoDispatch)) {
            view.isSelected =  !view.isSelected
            return
        }
        if(view ==  this.view?.findViewById<View>(ViewIds.optionArriveAgain)) {
            view.isSelected =  !view.isSelected
            return
        }
        if(view != this.view?.findViewById<View>(ViewIds.btnSave)){
            return
        }
        // Each mode writes only the flags whose rows updateSwitches left visible. optionAutoArrive
        // is shared between modes: it is saved as s1AutoArrive in DISPATCH and as s2AutoArrive in
        // SIGN.
        when(mode){
            ParcelStatus.DISPATCH -> {
                val userInfo = AppManager.requireInstance().userInfo
                userInfo.run {
                    s1CheckArrive = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionArriveCheck).isSelected
                    s1AutoArrive = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionAutoArrive).isSelected
                }
                // Posts the edited settings object as this dialog's result before saving it;
                // RepairSummaryFragment registers for an AppSettings result through addCallback to
                // refresh its summary.
                postResultToSelf(userInfo)
                userInfo.save()
            }
            ParcelStatus.SIGN -> {
                val userInfo = AppManager.requireInstance().userInfo
                userInfo.run {
                    checkArriveDispatch = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionArriveDispatchCheck).isSelected
                    s2AutoArrive = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionAutoArrive).isSelected
                    s2AutoDispatch = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionAutoDispatch).isSelected
                }
                postResultToSelf(userInfo)
                userInfo.save()
            }
            ParcelStatus.COMBINE -> {
                val userInfo = AppManager.requireInstance().userInfo
                userInfo.run {
                    arriveAgain = this@RepairSettingFragment.view!!.findViewById<TextView>(ViewIds.optionArriveAgain).isSelected
                }
                postResultToSelf(userInfo)
                userInfo.save()
            }
            else -> {}
        }
        // For any other mode nothing is written, but the success text is still set and the dialog
        // is still dismissed.
        setStatusText("保存成功")
        dismissFragment()
    }

    override fun onInitView() {
        super.onInitView()
        updateSwitches()
        bindOptions()
    }

    override fun onResume() {
        super.onResume()
        // Makes the dialog a full-width sheet anchored at the bottom that closes on an outside
        // tap. Zero decor padding lets the content reach the screen edges.
        dialog?.run {
            setCanceledOnTouchOutside(true)
            window?.run {
                decorView.setPadding(0, 0, 0, 0)
                attributes = attributes.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
                setGravity(Gravity.BOTTOM)//显示在底部
                setWindowAnimations(R.style.dialogBottomAnim)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.repair_setting)
    }

    /**
     * Hides rows that do not belong to the mode and preselects the remaining options from the
     * stored settings. For example, SIGN hides the arrive-check and arrive-again rows, leaving the
     * arrive-dispatch check, auto arrive and auto dispatch. Other modes hide nothing and load
     * nothing.
     */
    private fun updateSwitches(){
        when(mode){
            ParcelStatus.DISPATCH -> {
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveDispatchCheck).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowAutoDispatch).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveAgain).visibility = View.GONE
                val userInfo = AppManager.requireInstance().userInfo
                view!!.findViewById<TextView>(ViewIds.optionArriveCheck).isSelected = userInfo.s1CheckArrive
                view!!.findViewById<TextView>(ViewIds.optionAutoArrive).isSelected = userInfo.s1AutoArrive
            }
            ParcelStatus.SIGN -> {
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveCheck).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveAgain).visibility = View.GONE
                val userInfo = AppManager.requireInstance().userInfo
                view!!.findViewById<TextView>(ViewIds.optionArriveDispatchCheck).isSelected = userInfo.checkArriveDispatch
                view!!.findViewById<TextView>(ViewIds.optionAutoArrive).isSelected = userInfo.s2AutoArrive
                view!!.findViewById<TextView>(ViewIds.optionAutoDispatch).isSelected = userInfo.s2AutoDispatch
            }
            ParcelStatus.COMBINE -> {
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveCheck).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowArriveDispatchCheck).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowAutoArrive).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(ViewIds.rowAutoDispatch).visibility = View.GONE
                val userInfo = AppManager.requireInstance().userInfo
                view!!.findViewById<TextView>(ViewIds.optionArriveAgain).isSelected = userInfo.arriveAgain
            }
            else -> {}
        }
    }

    /**
     * All seven controls are bound in every mode; rows hidden by updateSwitches simply receive no
     * taps.
     */
    private fun bindOptions(){
        val options = listOf(
            view?.findViewById<TextView>(ViewIds.btnCancel),
            view?.findViewById<TextView>(ViewIds.optionArriveCheck),
            view?.findViewById<TextView>(ViewIds.optionArriveDispatchCheck),
            view?.findViewById<TextView>(ViewIds.optionAutoArrive),
            view?.findViewById<TextView>(ViewIds.optionAutoDispatch),
            view?.findViewById<TextView>(ViewIds.optionArriveAgain),
            view?.findViewById<TextView>(ViewIds.btnSave))
        setOnClickListeners(options){
            onOptionClick(it)
        }
    }

    /**
     * Call this before the dialog is shown. Changing it afterwards would save into a different
     * mode's fields than the rows on screen.
     */
    fun setMode(type: ParcelStatus) {
        this.mode = type
    }
}
