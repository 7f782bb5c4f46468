/*
 * Shows a three-tab pager of delivery lists that all read from the shared network object held by
 * AppManager. Pull-to-refresh, the search box, the time dialog and outside refresh signals all go
 * through requestRefresh. The sort and filter dialogs first change state on that shared object,
 * then run updateTabData or rebuildData instead of a reload. requestRefresh cancels a one-minute
 * timer, loads data and restarts the timer only when the load finishes, so refreshes repeat while
 * the view lives. The timer is cancelled in onDestroyView, and the shared refresh result is
 * cleared in onDestroy.
 */
package app.delivery

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.base.BaseDialogFragment
import app.base.BaseFragmentPagerAdapter
import app.ext.syncRefreshOnPage
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gp.android.prirobex.view.widget.TextInputView

/**
 * 派件任务
 */
class DeliveryFragment : BaseDialogFragment() {

    /**
     * Set through setTabIndex before the view exists. onInitView applies it only if it lies within
     * 0 until tabCount, so with three tabs a value of 3 is ignored and the first page stays
     * selected.
     */
    private var tabIndex: Int = 0
    /**
     * These getters look the view up again on every access. requireView throws when there is no
     * view, so they only work between view creation and onDestroyView.
     */
    private val viewPager get() = requireView().requireViewById<ViewPager>(R.id.viewPager)
    private val tabLayout get() = requireView().requireViewById<TabLayout>(R.id.tabLayout)
    /**
     * Unlike the others this getter can return null, which requestRefresh checks before loading.
     */
    private val refreshLayout get() = view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
    private val etSearch get() = requireView().requireViewById<TextInputView>(R.id.etSearch)
    private val tvSort get() = requireView().requireViewById<TextView>(R.id.tvSort)
    private val tvStatus get() = requireView().requireViewById<TextView>(R.id.tvStatus)
    private val tvFilter get() = requireView().requireViewById<TextView>(R.id.tvFilter)

    /**
     * The tick interval equals the total time, so in effect only onFinish matters: it fires once,
     * 60 s after start. requestRefresh then restarts the timer after its load completes, forming a
     * repeating chain.
     */
    private val refreshTimer = object : CountDownTimer(60000L, 60000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            requestRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.delivery)
    }

    override fun onInitView() {
        super.onInitView()

        setTitle("派件任务")

        // The time range and sort index on the shared object are reset every time the view is
        // built, so earlier choices do not carry over.
        val viewModel = AppManager.getInstance().network
        viewModel.loadDays = 1
        viewModel.tabIndex = 0

        viewPager.adapter = DeliveryPagerAdapter(childFragmentManager, listOf("待派件", "问题件", "签收"))
        // A limit of 2 keeps all three list pages alive, whichever one is selected.
        viewPager.offscreenPageLimit = 2
        tabLayout.setupWithViewPager(viewPager);

        //同步刷新
        viewPager.syncRefreshOnPage(refreshLayout!!)
        //确定选中的页面
        if (tabIndex >= 0 && tabIndex < tabLayout.tabCount)
            viewPager.currentItem = tabIndex

        //下滑刷新
        refreshLayout!!.setOnRefreshListener { requestRefresh() }
        //更新标签标题
        AppManager.getInstance().network.tabTitles.observe(this) {
            // The loop is bounded by the title list. Titles beyond tabCount get a null tab and are
            // skipped; if there are fewer titles, the remaining tabs keep their old text.
            val max = it.lastIndex
            for (i in 0..max) {
                tabLayout.getTabAt(i)?.text = it[i]
            }
        }
        AppManager.getInstance().network.refreshLiveData?.observe(this, Observer {
            requestRefresh()
        })

        //关键字搜索
        val filterInfo = AppManager.getInstance().network.searchState
        etSearch.getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, so each typed character reloads. A null Editable
                // becomes an empty keyword.
                filterInfo.keyword = s?.toString() ?: ""
                requestRefresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        setOnClickListeners(listOf(tvSort, tvStatus, tvFilter, etSearch.getRightText())) {

            when (it) {
                tvSort -> {
                    // The shared tabIndex is set before updateTabData runs inside
                    // runAsyncLiveData, and hideRefresh runs when it emits.
                    DeliverySortDialog().putCallbackByUuid {
                        //已选中排序
                        if (it is DeliverySortDialog) {
                            showTip("排序中，请稍后...")
                            tvSort.text = it.sortOrder
                            AppManager.getInstance().network.tabIndex = it.selectedIndex
                            runAsyncLiveData {
                                //修改排序
                                AppManager.getInstance().network.updateTabData(it.selectedIndex)
                            }.observe(this) {
                                hideRefresh()
                            }
                        }
                    }.showAsDialog(activity)
                }
                tvStatus -> {
                    DeliveryTimeFragment().putCallbackByUuid {
                        if (it is DeliveryTimeFragment) {
                            tvStatus.text = it.dayLabel
                            AppManager.getInstance().network.loadDays = it.dayRange
                            requestRefresh()
                        }
                    }.showAsDialog(activity)
                }
                tvFilter -> {
                    // When there are no filter options, a short tip is shown instead of the
                    // dialog.
                    if (AppManager.getInstance().network.isFilterEmpty()) {
                        showForDuration("暂无筛选条件", 200)
                    } else {
                        DeliveryFilterFragment().apply {
                            setMode(viewPager.currentItem)
                        }.putCallbackByUuid {
                            //已选择状态
                            val collection = filterInfo.getQueries()
                            // Grey means the queries, type ids and counts are all empty; any
                            // selection turns the label to the primary colour.
                            if (collection.isNullOrEmpty() && filterInfo.getTypeIds().isNullOrEmpty() && filterInfo.getCounts().isNullOrEmpty())
                                tvFilter.setTextColor(getColor(R.color.color_666666))
                            else
                                tvFilter.setTextColor(getColor(R.color.colorPrimary))
                            //重置状态
                            showTip("筛选中，请稍后...")
                            runAsyncLiveData { AppManager.getInstance().network.rebuildData() }.observe(this) {
                                hideRefresh()
                            }
                        }.showAsDialog(activity)
                    }
                }
                etSearch.getRightText() -> {
                    // Clearing the text fires the watcher, which resets the keyword to empty and
                    // reloads.
                    etSearch.getEditText().setText("")
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a pending onFinish could call requestRefresh after the view is gone.
        refreshTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads and so restarts the one-minute countdown.
        requestRefresh()
    }

    fun requestRefresh() {
        // Cancelling first means the countdown starts again after each finished load. For example,
        // a pull at 40 s stops the old timer, and the next automatic refresh comes 60 s after that
        // load completes.
        refreshTimer.cancel()
        // When the fragment is not attached, nothing is loaded and the timer stays cancelled, so
        // auto-refresh stops until another call succeeds.
        if (isAttached()) {
            if (refreshLayout != null) {
                //显示刷新按钮并刷新
                refreshLayout!!.isRefreshing = true
                //加载数据
                AppManager.getInstance().network.loadData().observe(this) {
                    hideRefresh()
                    refreshTimer.start()
                }
            }
        }
    }

    /**
     * Clears both the loading tip and the swipe spinner; every completion path calls it.
     */
    private fun hideRefresh() {
        hideLoading()
        refreshLayout?.isRefreshing = false
    }

    fun setTabIndex(tabIndex: Int) {
        this.tabIndex = tabIndex
    }

    override fun onDestroy() {
        // The shared network object outlives this fragment, so its refresh result is set to null
        // here.
        AppManager.getInstance().network.setRefreshResult(null)
        super.onDestroy()
    }

    class DeliveryPagerAdapter(
        childFragmentManager: FragmentManager,
        list: List<String>
    ) : BaseFragmentPagerAdapter(childFragmentManager, 3, list) {
        /**
         * The page position becomes listType, so 0, 1 and 2 follow the title order given to the
         * adapter.
         */
        override fun getItem(position: Int): Fragment {
            return DeliveryListFragment().apply {
                listType = position
            }
        }
    }
}
