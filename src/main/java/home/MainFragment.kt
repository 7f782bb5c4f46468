/*
 * Runs the main screen: a four-page ViewPager driven by a TabBarFragment, plus observers for app
 * events and account changes. onInitView binds the layout, shows the update dialog as dismissable
 * and then calls setupViews. setupViews links the tab bar to the pager, installs the adapter and
 * starts the observers and startup fetches. Tab choices, whether from a tap or from an integer
 * event, pass through the tab bar's click path to the pager and to TabChangeAction.
 */
package home

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.BaseDialogFragment
import app.base.BaseFragmentPagerAdapter
import app.binding.TabPagerBinding
import app.home.HomeFragment
import app.scan2.ItemListCache
import app.scanfilter.ScanDataFragment
import app.statistics.BusinessStatisticsFragment
import app.ui.UpdateDialogFragment
import app.ui.profile.UserFragment
import app.user.UpdatePasswordFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo

class MainFragment : BaseDialogFragment() {
    lateinit var viewBinding: TabPagerBinding
    private val tabBarFragment = TabBarFragment()

    // Cleared once the weak password warning has been shown
    private var passwordWarningShown = true

    /**
     * One dialog instance is reused by handleEvent, which checks isAdded so that it is never added
     * twice.
     */
    private val progressFragment = UpdateDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.main)
    }

    override fun onInitView() {
        super.onInitView()

        viewBinding = TabPagerBinding.bind(requireView())
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        progressFragment.setDismissEnabled(true)
        progressFragment.showAsDialog(activity)
        setupViews()
    }

    private fun setupViews() {
        AppManager.getInstance().hideSystemUi(requireActivity())
        val pager = viewBinding.pager
        val fragment = tabBarFragment
        // This only stores the pager and start index, because the tab views do not exist until the
        // tab bar's onInitView, which then selects this index.
        fragment.attachViewPager(pager, 0)
        fragment.onTabSelected = TabChangeAction
        delegate.addFragment(R.id.vTabView, tabBarFragment)
        pager.scrollable = false
        pager.smoothScroll = false
        // With four pages, a limit of 3 keeps every page alive whichever tab is current, so
        // switching tabs does not recreate them.
        pager.offscreenPageLimit = 3
        pager.adapter = HomePagerAdapter(childFragmentManager)
        pager.currentItem = 0

        liveEvents.observe(this) { handleEvent(it) }
        AppManager.getInstance().pageRepository.accountLiveData
                .observe(this, this::handleUserState)

        ItemListCache.companion.getForCurrentUser().fetchItems(this) {}
        AppManager.getInstance().createProblemItemRepository().problemTypes()
        AppManager.getInstance().updateUserId()
    }

    /**
     * As a stateless object of the function type, it can be assigned to onTabSelected without
     * holding the fragment. Index 1 is the ScanDataFragment page, so storage is refreshed each
     * time that tab becomes current.
     */
    private object TabChangeAction : Function1<Int, Unit> {
        override fun invoke(index: Int) {
            onTabChanged(index)
        }

        private fun onTabChanged(index: Int) {
            if (index == 1) {
                AppManager.getInstance().storage.refresh(true)
            }
        }
    }

    private fun handleEvent(data: Any?) {
        // Int events switch tabs through selectTab, which ignores out-of-range indices. String
        // events matter only if the session tracker treats them as app update events, and other
        // types are ignored.
        when (data) {
            is Int -> {
                tabBarFragment.selectTab(data)
            }
            is String -> {
                val sessionTracker = AppManager.getInstance().sessionTracker
                if (!sessionTracker.isAppUpdateEvent(data)) return

                // An attached dialog switches to its update check view. Otherwise it is shown
                // again, this time without the option to dismiss.
                if (progressFragment.isAdded) {
                    progressFragment.showUpdateCheckDialog()
                } else {
                    progressFragment.setDismissEnabled(false)
                    progressFragment.showAsDialog(activity)
                }
            }
        }
    }

    private fun handleUserState(user: UserInfo?) {
        if (user != null) {
            // Only users with a stored phone who have not logged out locally are checked. A token
            // error takes precedence, so the weak password prompt waits for a later valid update.
            if (!user.getLocalUdccPhone().isNullOrEmpty() && !user.isLocalLogout()) {
                if (user.isLocalTokenError()) {
                    // The login is no longer valid, ask the user to log in again
                    setStatusText("用户信息过期，请重新登录")
                    AppManager.getInstance().sessionTracker.openLogin(requireContext())
                } else if (passwordWarningShown && user.isWeakPassword()) {
                    passwordWarningShown = false // Only warn once
                    setStatusText("密码是不能包含连续数字/字母的6-8位，请修改密码！")
                    UpdatePasswordFragment().showInContext(activity)
                }
            }
        }
    }

    /**
     * The count of 4 matches the four tab views in TabBarFragment, and any index of 3 or above
     * yields UserFragment.
     */
    private class HomePagerAdapter(fm: FragmentManager) : BaseFragmentPagerAdapter(fm, 4) {

        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> HomeFragment()
                1 -> ScanDataFragment()
                2 -> BusinessStatisticsFragment()
                else -> UserFragment()
            }
        }
    }
}
