/*
 * Runs the profile menu: onInitView ties the account name and code, settlement center and balance
 * rows to their data sources for the view's lifecycle and sends every menu click to
 * onMenuItemClick. Most items open a KitFragment in the activity, while refresh, settlement
 * center, balance and about act without one. Logout goes through confirmLogout, which offers to
 * submit pending data first; after the upload, showUploadFailureDialog checks the pending count
 * again. The user is logged out when nothing is pending or when they choose cancel or exit.
 */
package app.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import app.scan.ViewIds
import app.scan2.Repository
import app.statistics.DataStatisticsFragment
import app.ui.UserSettingFragment
import app.order.OrderBillFragment
import app.transfer.RechargeFragment
import app.transfer.TransferFragment
import app.user.UserDataFragment
import app.widget.KitFragment
import account.AccountSettingFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo

class UserFragment : BaseDialogFragment() {

    override fun onInitView() {
        super.onInitView()
        val manager = AppManager.instance
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed; each new
        // UserInfo rewrites the name and code rows.
        manager.pageRepository.getAccountLiveData().observe(viewLifecycleOwner, this::updateAccountInfo)
        // Both rows are loaded here at start-up; the balance is loaded again on every onResume,
        // and tapping either row reloads it.
        observeSettlementCenter()
        observeBalance()
        val root = requireView()
        setOnClickListeners(
            listOf(
                root.findViewById<View>(ViewIds.logout),
                root.findViewById<View>(ViewIds.userData),
                root.findViewById<View>(ViewIds.refresh),
                root.findViewById<View>(ViewIds.accountSetting),
                root.findViewById<View>(ViewIds.userSetting),
                root.findViewById<View>(ViewIds.dataStatistics),
                root.findViewById<View>(ViewIds.recharge),
                root.findViewById<View>(ViewIds.transfer),
                root.findViewById<View>(ViewIds.orderBill),
                root.findViewById<View>(ViewIds.settlementCenter),
                root.findViewById<View>(ViewIds.balance),
                root.findViewById<View>(ViewIds.about)
            ), this::onMenuItemClick
        )
    }

    /**
     * Looks each row up again from the root and compares it to the clicked view by identity; the
     * first match wins. Branches that open a page assign fragment and fall through to
     * showInContext, the others return early, and a view that matches nothing does nothing.
     */
    private fun onMenuItemClick(view: View) {
        val fragment: KitFragment
        val root = requireView()
        if (view == root.findViewById<View>(ViewIds.logout)) {
            confirmLogout()
            return
        } else if (view == root.findViewById<View>(ViewIds.userData)) {
            fragment = UserDataFragment()
        } else if (view == root.findViewById<View>(ViewIds.refresh)) {
            // the re-login is a blocking request, so it runs off the main thread
            runAsyncLiveData(java.util.concurrent.Callable { AppManager.instance.pageRepository.syncAccount() })
            return
        } else if (view == root.findViewById<View>(ViewIds.accountSetting)) {
            fragment = AccountSettingFragment()
        } else if (view == root.findViewById<View>(ViewIds.dataStatistics)) {
            fragment = DataStatisticsFragment()
        } else if (view == root.findViewById<View>(ViewIds.userSetting)) {
            fragment = UserSettingFragment()
        } else if (view == root.findViewById<View>(ViewIds.recharge)) {
            fragment = RechargeFragment()
        } else if (view == root.findViewById<View>(ViewIds.transfer)) {
            fragment = TransferFragment()
        } else if (view == root.findViewById<View>(ViewIds.orderBill)) {
            fragment = OrderBillFragment()
        } else if (view == root.findViewById<View>(ViewIds.settlementCenter)) {
            // Tapping re-runs the same load that filled the row at start-up, refreshing its text
            // in place.
            observeSettlementCenter()
            return
        } else if (view == root.findViewById<View>(ViewIds.balance)) {
            observeBalance()
            return
        } else if (view == root.findViewById<View>(ViewIds.about)) {
            // About is shown through showAsFragment, unlike the pages above, which go through
            // showInContext.
            AboutFragment().showAsFragment()
            return
        } else return
        fragment.showInContext(activity)
    }

    private fun confirmLogout() {
        val manager = AppManager.instance
        val pendingCount = manager.session.getPendingSize()
        // With zero pending items the dialog is skipped and logout runs at once. The dialog cannot
        // be dismissed, so the user must choose submit or cancel, and cancel logs out without
        // submitting.
        if (pendingCount > 0) {
            val builder = manager.createSubmitDialogs().newFragmentDialogBuilder(asFragment())
            builder.setCancelable(false)
            builder.setMessage("当前有待传数据未提交，是否立即提交？")
            builder.setPositiveButton("提交") { _, _ ->
                onSubmitPendingClick()
            }
            builder.setNegativeButton("取消") { _, _ ->
                onCancelPendingClick()
            }
            builder.show()
        } else manager.pageRepository.logout(this)
    }

    /**
     * Runs after the upload finishes. If the upload left nothing pending it logs out directly;
     * otherwise the remaining items are reported as failed, and the user can view records and stay
     * logged in, or exit.
     */
    private fun showUploadFailureDialog() {
        val manager = AppManager.instance
        val pendingCount = manager.session.getPendingSize()
        if (pendingCount > 0) {
            val builder = manager.createSubmitDialogs().newFragmentDialogBuilder(asFragment())
            builder.setCancelable(false)
            builder.setMessage("当前有数据上传失败！")
            builder.setPositiveButton("查看") { _, _ ->
                onViewRecordsClick()
            }
            builder.setNegativeButton("退出") { _, _ ->
                onExitConfirmClick()
            }
            builder.show()
        } else manager.pageRepository.logout(this)
    }

    private fun onViewRecordsClick() {
        // Selects the work-records tab (main tab 1) and leaves the user logged in.
        AppManager.instance.sessionTracker.sendEvent(1)
    }

    private fun onExitConfirmClick() {
        AppManager.instance.pageRepository.logout(this)
    }

    private fun onSubmitPendingClick() {
        // after submitting, check again whether anything is still pending
        AppManager.instance.session.uploadWithDialog(this) { showUploadFailureDialog() }
    }

    private fun onCancelPendingClick() {
        AppManager.instance.pageRepository.logout(this)
    }

    /**
     * requireView() throws if there is no view; because the observer is tied to
     * viewLifecycleOwner, it runs only while the view exists.
     */
    private fun updateAccountInfo(userInfo: UserInfo) {
        requireView().findViewById<TextView>(ViewIds.userName).text = userInfo.userName
        requireView().findViewById<TextView>(ViewIds.userCode).text = userInfo.userCode
    }

    private fun observeSettlementCenter() {
        Repository.getInstance().loadName(viewLifecycleOwner, false) {
            requireView().findViewById<TextView>(ViewIds.settlementCenter).text = "结算中心：$it"
        }
    }

    private fun observeBalance() {
        Repository.getInstance().loadCount(viewLifecycleOwner, false) {
            requireView().findViewById<TextView>(ViewIds.balance).text = "余量：$it"
        }
    }

    /**
     * Reloads the balance each time the page returns to the foreground, for example after closing
     * a page opened from this menu.
     */
    override fun onResume() {
        super.onResume()
        observeBalance()
    }

    /**
     * Sets the layout in onCreate, before the view is created, because onInitView later reads
     * every row through requireView().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.user)
    }
}
