/*
 * Builds the home screen. It binds the header, shows the current account's name and code from live
 * data, and places three child fragments in their containers. It also refreshes a subscription
 * status line each time the fragment resumes. viewBinding is set in onInitView and read by both
 * the observer and the status callback, so neither may run before it.
 */
package app.home

import app.base.BaseDialogFragment
import app.binding.HomeHeaderBinding
import app.user.UserDataFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo
import android.os.Bundle
import androidx.lifecycle.Observer

class HomeFragment : BaseDialogFragment() {

    /**
     * Assigned in onInitView, and any access before that throws.
     */
    private lateinit var viewBinding: HomeHeaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.home)
    }

    override fun onInitView() {
        super.onInitView()
        viewBinding = HomeHeaderBinding.bind(requireView())

        // Each value emitted by accountLiveData repaints the name and code, and observation is
        // bound to the view lifecycle.
        AppManager.getInstance().pageRepository.accountLiveData
            .observe(viewLifecycleOwner, Observer { showUserInfo(it) })

        // One transaction fills all three containers. Because replace drops whatever fragment a
        // container held, running this again does not stack duplicates.
        childFragmentManager.beginTransaction()
            .replace(R.id.vHomeItemContainer, HomeListFragment())
            .replace(R.id.vHomePendingContainer, ScanHomeFragment())
            .replace(R.id.vHomeBannerContainer, HomeBannerFragment())
            .commit()

        setOnClickListener(viewBinding.userLayout) { view ->
            when (view) {
                viewBinding.userLayout -> {
                    UserDataFragment().showInContext(activity)
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        loadAccountStatus()
    }

    /**
     * The response needs both a type 1 and a type 2 entry with a detail. If either is missing, the
     * callback returns early: the old status text stays and the backup-days value is not saved.
     */
    private fun loadAccountStatus() {
        AppManager.getInstance().settings.subscriptionInfoRequest()
            .enqueueWith(false, asFragment(), { httpApi ->
                val t = httpApi.data ?: return@enqueueWith
                val list = t
                val service1 = list.firstOrNull { it.type == 1 }?.detail ?: return@enqueueWith
                val service2 = list.firstOrNull { it.type == 2 }?.detail ?: return@enqueueWith

                // For example, service2.status 2 with service1.balance 2 gives the second message.
                // Any other combination gives an empty string, which clears the field.
                val str = if (service2.status == 2 && service1.balance == 1) {
                    "服务即将到期"
                } else if (service2.status == 2 && service1.balance == 2) {
                    "余量不足"
                } else {
                    ""
                }
                viewBinding.accountStatus.text = str

                val appSettings = AppManager.getInstance().userInfo
                // The first entry's id is parsed as a Long and stored. A missing or non-numeric id
                // stores null.
                appSettings.setImageBackupAvailableDays(t.firstOrNull()?.id?.toLongOrNull())
                appSettings.save()
            })
    }

    /**
     * A null user clears both fields.
     */
    private fun showUserInfo(userInfo: UserInfo?) {
        viewBinding.userName.text = userInfo?.userName
        viewBinding.userCode.text = userInfo?.userCode
    }
}
