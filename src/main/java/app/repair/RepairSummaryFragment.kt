/*
 * Shows a one-line summary of the repair options for the current ParcelStatus mode. The summary is
 * filled from AppManager's userInfo on init. Tapping the settings row opens RepairSettingFragment
 * in the same mode and listens for its AppSettings result, which rewrites the summary.
 * describeSettings is the single place where flags become text, so the initial text and the
 * refreshed text always match.
 */
package app.repair

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import app.ext.AppSettings
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.ParcelStatus
import app.scan.ViewIds

class RepairSummaryFragment: BaseDialogFragment() {

    private var mode: ParcelStatus = ParcelStatus.DISPATCH

    private fun onSettingsClick(view: View) {
        val settings = this.view?.findViewById<View>(ViewIds.layoutSetting)
        if (view == settings) {
            openSettings()
        }
    }

    /**
     * Uses the object delivered by the settings dialog rather than reading AppManager again.
     */
    private fun onSettingsChanged(data: AppSettings) {
        val txtSetting =  view!!.findViewById<TextView>(ViewIds.txtSettingSummary)
        txtSetting.text = describeSettings(data)
    }

    override fun onInitView() {
        super.onInitView()
        refreshSummary()
        bindSummaryView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.repair_setting_layout)
    }

    /**
     * Joins the enabled options with "|" and falls back to a fixed "closed" sentence when none are
     * on. In DISPATCH with both flags set, the result is the arrive-check phrase, then "|", then
     * the auto-arrive phrase. Any mode other than the three handled ones yields an empty string.
     */
    private fun describeSettings(userInfo: AppSettings): String {
        var describe: StringBuilder
        when(mode){
            ParcelStatus.DISPATCH -> {
                describe = StringBuilder("")
                if (userInfo.s1CheckArrive) {
                    describe.append("开启到件校验")
                }
                if (userInfo.s1AutoArrive) {
                    if(describe.isNotEmpty()){
                        describe.append("|")
                    }
                    describe.append("开启自动补到件")
                }
                if(describe.isEmpty()){
                    describe.append("到件校验|自动补到件 已关闭")
                }
            }
            ParcelStatus.SIGN -> {
                describe = StringBuilder("")
                // SIGN phrases end with a space, so check on plus auto arrive only gives the check
                // phrase, a space, "|", then the auto-arrive phrase with a trailing space.
                if(userInfo.checkArriveDispatch){
                    describe.append("开启到派件校验 ")
                }
                // Both auto flags together produce one combined phrase instead of two separate
                // ones; the else-if branches cover only one flag being set.
                if(userInfo.s2AutoArrive && userInfo.s2AutoDispatch){
                    if(describe.isNotEmpty()){
                        describe.append("|")
                    }
                    describe.append("开启自动补到派件 ")
                }else if(userInfo.s2AutoArrive){
                    if(describe.isNotEmpty()){
                        describe.append("|")
                    }
                    describe.append("开启自动补到件 ")
                }else if(userInfo.s2AutoDispatch){
                    if(describe.isNotEmpty()){
                        describe.append("|")
                    }
                    describe.append("开启自动补派件 ")
                }
                if(describe.isEmpty()){
                    describe.append("到派件校验|自动补到派件 已关闭")
                }
            }
            ParcelStatus.COMBINE -> {
                describe = StringBuilder("")
                // COMBINE always shows exactly one of two fixed sentences, so the empty fallback
                // is never needed here.
                describe.append( if(userInfo.arriveAgain){
                    "允许重复到件已开启"
                }else{
                    "允许重复到件已关闭"
                })
            }
            else -> {
                return ""
            }
        }
        return describe.toString()
    }

    private fun refreshSummary() {
        val userInfo = AppManager.requireInstance().userInfo
        val txtSetting =  view!!.findViewById<TextView>(ViewIds.txtSettingSummary)
        txtSetting.text = describeSettings(userInfo)
    }

    private fun bindSummaryView(){
        val settings = view?.findViewById<View>(ViewIds.layoutSetting)
        setOnClickListeners(listOf(settings)) {
            onSettingsClick(it)
        }
    }

    fun setMode(mode: ParcelStatus){
        this.mode = mode
    }

    /**
     * Passes the same mode on, so the dialog edits exactly the flags this summary describes.
     */
    private fun openSettings() {
        val repairSettingFragment = RepairSettingFragment()
        repairSettingFragment.setMode(mode)
        repairSettingFragment.addCallback<AppSettings> { data ->
            onSettingsChanged(data)
        }
        repairSettingFragment.showAsDialog(activity)
    }
}
