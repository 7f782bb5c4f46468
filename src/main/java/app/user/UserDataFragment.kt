/*
 * Shows the signed-in user's profile, site details, bound-account icons and a subscription notice,
 * and lets the user copy details, open settings, change the password or reach the scanner screen.
 * Lookups run in onInitView. They wire live account data, two repository loads and a notice
 * request into the layout. When each source delivers, it writes its own views. Four tappable views
 * share one click handler, which tells them apart by view identity, while the options menu handles
 * password changes separately.
 */
package app.user

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ext.appendImage
import app.ext.findStatusByCode
import app.ext.getPixelSize
import app.scan.ScanFragment
import scanner.ScanManager
import app.scan2.Repository
import app.scan.ViewIds
import app.widget.KitFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo
import logview.LogViewFragment

class UserDataFragment : KitFragment() {
    // repeated taps on the user code enable logging
    private var clickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.user_data)
    }

    override fun onInitView() {
        super.onInitView()

        setTitleRes(R.string.user_data)
        setHasOptionsMenu(true)

        // Observing with viewLifecycleOwner ties delivery to the view's lifetime, and every new
        // account value rewrites all profile fields through showUserInfo.
        AppManager.getInstance().pageRepository.getAccountLiveData().observe(viewLifecycleOwner) {
            showUserInfo(it)
        }

        // When no scanner is available the scan entry is not touched, so it keeps whatever
        // visibility the layout gives it.
        if (ScanManager.getInstance().isScannerAvailable) {
            requireView().findViewById<View>(ViewIds.scanDeviceView).also {
                it.visibility = View.VISIBLE
                setOnClickListener(it, ::onScanDeviceClick)
            }
        }

        // Both loads deliver through viewLifecycleOwner, so their callbacks can use requireView to
        // fill the name and count labels.
        Repository.getInstance().loadName(viewLifecycleOwner, true) {
            requireView().findViewById<TextView>(ViewIds.nameView).text = it
        }

        Repository.getInstance().loadCount(viewLifecycleOwner, true) {
            requireView().findViewById<TextView>(ViewIds.countView).text = it
        }

        // The handler receives the tapped view and compares it by reference with fresh lookups of
        // these same IDs.
        setOnClickListeners(
            listOf<View>(
                requireView().findViewById(ViewIds.userCodeView),
                requireView().findViewById(ViewIds.settingsButton),
                requireView().findViewById(ViewIds.copyInfoButton),
                requireView().findViewById(ViewIds.copyLoginButton)
            ),
            ::onCopyClick
        )

        loadNotice()
    }

    private fun showUserInfo(userInfo: UserInfo) {
        requireView().findViewById<TextView>(ViewIds.userNameView).text = userInfo.userName
        requireView().findViewById<TextView>(ViewIds.userCodeView).text = userInfo.userCode
        requireView().findViewById<TextView>(ViewIds.phoneView).text = userInfo.phone.orEmpty()

        requireView().findViewById<TextView>(ViewIds.siteNameView).text = userInfo.siteName
        requireView().findViewById<TextView>(ViewIds.siteCodeView).text = userInfo.siteCode

        // The device ID is written only in this branch, so the copy-info button, also shown only
        // here, always has it available.
        if (kitInstance.getAppHelper().isAppInstalled("com.geenk.zto.sys")) {
            requireView().findViewById<LinearLayout>(ViewIds.bindAccountLayout).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.copyInfoButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.deviceIdView).text =
                AppManager.getInstance().deviceId
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.bindAccountLayout).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.copyInfoButton).visibility = View.GONE
        }

        val textBuilder = SpannableStringBuilder()
        // Icons are drawn square at 20 units converted by getPixelSize.
        val width = getPixelSize(20)
        val height = width
        // A null list leaves the builder empty, which clears the bound-accounts label; account
        // types with no matching status are skipped.
        userInfo.bindAccountInfoList?.forEach { accountInfo ->
            val status = findStatusByCode(accountInfo.accountType) ?: return@forEach
            textBuilder.appendImage(status.iconRes, width, height)
        }

        requireView().findViewById<TextView>(ViewIds.loginNameView).text =
            AppManager.getInstance().getUserSession().getLocalUdccPhone()
        requireView().findViewById<TextView>(ViewIds.boundAccountsView).text = textBuilder
    }

    private fun loadNotice() {
        // The callback reads view with a safe call because the response may arrive after the view
        // has changed.
        AppManager.getInstance().settings.subscriptionInfoRequest().enqueueWith(false, asFragment()) { httpApi ->
            val noticeView = view?.findViewById<TextView>(ViewIds.noticeView)

            // Any missing data or missing type-1 or type-2 entry returns here without changing the
            // notice's current visibility.
            val items = httpApi.data ?: return@enqueueWith
            val siteWrapper = items.firstOrNull { it.type == 1 }?.detail ?: return@enqueueWith
            val userWrapper = items.firstOrNull { it.type == 2 }?.detail ?: return@enqueueWith
            // the notice is shown only when the type-2 entry has status 2
            if (userWrapper.status != 2) {
                noticeView!!.visibility = View.GONE
                return@enqueueWith
            }
            // The type-1 entry's source picks whose content is shown: source 1 uses the type-1
            // entry's content and source 2 uses the type-2 entry's content. A null content leaves
            // only the prefix; any other source hides the notice.
            noticeView!!.text = when (siteWrapper.source) {
                1 -> "注：" + (siteWrapper.content ?: "")
                2 -> "注：" + (userWrapper.content ?: "")
                else -> {
                    noticeView.visibility = View.GONE
                    return@enqueueWith
                }
            }
            noticeView.visibility = View.VISIBLE
        }
    }

    private fun onScanDeviceClick(view: View) {
        ScanFragment().showInContext(activity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_update_password) {
            openUpdatePassword()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_update_password, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun openUpdatePassword() {
        // 修改密码
        UpdatePasswordFragment().showInContext(activity)
    }

    private fun openSettings() {
        UpdateNameFragment().showInContext(activity)
    }

    private fun onCopyClick(view: View) {
        val text: CharSequence
        if (view === this.view?.findViewById<View>(ViewIds.userCodeView)) {
            // The post-increment compares the old count, so without initialization the first tap
            // that passes is the 12th, when the count before it is 11. Every later tap also
            // passes.
            if (clickCount++ > 10 || AppManager.getInstance().isInitialized) {
                kitInstance.getLogger().setDebugEnabled(true)
                setStatusText("log")
                LogViewFragment.newInstance(activity)
            }
            return
        } else if (view === this.view?.findViewById<View>(ViewIds.settingsButton)) {
            openSettings()
            return
        } else if (view === this.view?.findViewById<View>(ViewIds.copyInfoButton)) {
            // The copied text puts the user code and device ID on two lines, read from the labels
            // rather than from the account data.
            val userCode =
                requireView().findViewById<TextView>(ViewIds.userCodeView).text
            val deviceId =
                requireView().findViewById<TextView>(ViewIds.deviceIdView).text
            text = "用户编号：$userCode\n设备号：$deviceId"
        } else if (view === this.view?.findViewById<View>(ViewIds.copyLoginButton)) {
            text = requireView().findViewById<TextView>(ViewIds.loginNameView).text
        } else {
            return
        }
        // Only the copy-info and copy-login branches reach this point, since the other branches
        // return early.
        kitInstance.getDeviceInfo().copyToClipboard(text)
        setStatusText("信息已复制")
    }
}
