/*
 * Shows orders and trade records as two tabs of a ViewPager inside a dialog fragment, with one
 * swipe-to-refresh shared by both. The layout is set in onCreate, then onInitView builds the pager
 * adapter before wiring the tabs, because setupWithViewPager fills the tabs from the pager's
 * adapter. A pull reloads only the page at the current index and stops the spinner in the
 * completion callback.
 */
package app.order

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.base.BaseDialogFragment
import app.base.BaseFragmentPagerAdapter
import app.ext.syncRefreshOnPage
import com.google.android.material.tabs.TabLayout
import com.gp.android.prirobex.R
import app.scan.ViewIds

/**
 * 订单和收支
 */
class OrderBillFragment : BaseDialogFragment() {

    /**
     * Lazy single instances are shared by the adapter and the refresh handler, so a reload acts on
     * the page actually shown.
     */
    val orderPage by lazy { OrderListFragment() }
    val billPage by lazy { TradeListFragment() }

    override fun onInitView() {
        super.onInitView()
        setupPager()
        setupTabsAndRefresh()
    }

    /**
     * 下拉刷新时根据当前选中 tab 只重载对应页，完成后停止转圈
     */
    private fun onPullRefresh() {
        // Index 0 means the order page because setupPager lists orderPage first; any other index
        // goes to the bill page.
        val currentIndex = requireView().findViewById<ViewPager>(ViewIds.vpContent).currentItem
        if (currentIndex == 0) {
            // The isStarted check guards the callback, which may run after the fragment stops;
            // requireView throws if the view is gone.
            orderPage.reload { if (isStarted) requireView().findViewById<SwipeRefreshLayout>(ViewIds.rlRefresh).isRefreshing = false }
        } else {
            billPage.loadIfAttached { if (isStarted) requireView().findViewById<SwipeRefreshLayout>(ViewIds.rlRefresh).isRefreshing = false }
        }
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the view is created, since onInitView looks up views in this layout.
        setLayoutId(R.layout.business)
    }

    fun setupPager() {
        setTitle(getString(R.string.order_and_bill))
        // This list's order fixes tab positions and must match the titles list below.
        val pages = arrayListOf(orderPage, billPage)
        requireView().findViewById<ViewPager>(ViewIds.vpContent).adapter = TabPagerAdapter(
            pages,
            childFragmentManager,
            pages.size,
            arrayListOf("订单", "收支")
        )
    }

    fun setupTabsAndRefresh() {
        requireView().findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(requireView().findViewById(ViewIds.vpContent))
        requireView().findViewById<ViewPager>(ViewIds.vpContent).syncRefreshOnPage(requireView().findViewById(ViewIds.rlRefresh))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.rlRefresh).setOnRefreshListener {
            onPullRefresh()
        }
    }

    class TabPagerAdapter(
        private val pages: List<BaseDialogFragment>,
        fragmentManager: FragmentManager,
        count: Int,
        titles: List<String>
    ) : BaseFragmentPagerAdapter(fragmentManager, count, titles) {

        override fun getItem(position: Int): Fragment {
            // Returns the prebuilt instance for the position instead of creating a new fragment.
            return pages[position]
        }
    }
}
