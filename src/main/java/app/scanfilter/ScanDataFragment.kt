/*
 * Hosts a two-tab pager of pending and uploaded records, plus a shared search box and
 * pull-to-refresh. All of them act on the single storage object in AppManager. Typing in the box
 * filters storage by text. Storage LiveData drives the screen back: query emissions empty the box,
 * count emissions select a tab, and loading emissions stop the refresh spinner. Storage is
 * reloaded each time the screen resumes. A pull-to-refresh first clears the query and then
 * reloads.
 */
package app.scanfilter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.base.BaseDialogFragment
import app.base.BaseFragmentPagerAdapter
import app.ext.syncRefreshOnPage
import com.google.android.material.tabs.TabLayout
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView

class ScanDataFragment : BaseDialogFragment() {
    /**
     * Returns the prebuilt fragment at each position. The count and titles are passed in
     * separately, so they must match the list's length and order.
     */
    class ScanPagerAdapter(private val fragments: List<BaseDialogFragment>, fm: FragmentManager, count: Int, titles: List<String>) : BaseFragmentPagerAdapter(fm, count, titles) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayoutId(R.layout.scan_data)
    }

    override fun onInitView() {
        super.onInitView()

        // 显示工作记录
        setTitle("工作记录")

        // 创建ViewPager
        val fragments = listOf(
                PendingFragment(),
                UploadedRecordFragment()
        )
        // The child fragment manager is used because the pages are nested in this fragment. The
        // titles must follow the same order as the fragments.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = ScanPagerAdapter(fragments, childFragmentManager, fragments.size, listOf("待传数据", "已传数据"))
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).syncRefreshOnPage(requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout))

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refresh() }

        // 初始化TextInputView
        requireView().findViewById<TextInputView>(R.id.searchView).getRightText().visibility = View.INVISIBLE
        requireView().findViewById<TextInputView>(R.id.searchView).getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The right-hand clear button is visible only while the box has text.
                if (s == null || s.isEmpty()) {
                    requireView().findViewById<TextInputView>(R.id.searchView).getRightText().visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<TextInputView>(R.id.searchView).getRightText().visibility = View.VISIBLE
                }

                // Runs on every change, including when the box is emptied, so clearing the text
                // also re-filters storage.
                AppManager.getInstance().storage.filterByText(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // 监听查询变化，清空输入框
        AppManager.getInstance().storage.query.observe(viewLifecycleOwner, { name: String -> this.clearSearch(name) })
        // Tapping the right-hand text empties the search input.
        setOnClickListeners(listOf(requireView().findViewById<TextInputView>(R.id.searchView).getRightText()), View.OnClickListener { v -> onRightTextClick(v) })
        // Each Int emitted by storage.count is used as a page index and switches the pager to that
        // tab.
        AppManager.getInstance().storage.count.observe(viewLifecycleOwner, { pos: Int -> this.onPageSelected(pos) })
        // onRefreshDone ignores the emitted value, so any loading emission hides the loading
        // indicator and stops the swipe spinner.
        AppManager.getInstance().storage.loading.observe(this) { onRefreshDone(it) }
    }

    override fun onResume() {
        super.onResume()

        // Reloads storage every time the screen comes back to the foreground.
        AppManager.getInstance().storage.refresh(true)
    }

    /**
     * The query name is not used: any query emission empties the box, and the text watcher then
     * calls filterByText with empty text.
     */
    private fun clearSearch(name: String) {
        requireView().findViewById<TextInputView>(R.id.searchView).getEditText().setText("")
    }

    private fun onRightTextClick(v: View) {
        if (v == requireView().findViewById<TextInputView>(R.id.searchView).getRightText()) {
            requireView().findViewById<TextInputView>(R.id.searchView).setInputText("")
        }
    }

    private fun onPageSelected(pos: Int) {
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = pos
    }

    /**
     * 刷新当前列表数据
     */
    private fun refresh() {
        // The query is cleared before reloading, and the query observer empties the search box as
        // a result.
        AppManager.getInstance().storage.clearQuery()
        AppManager.getInstance().storage.refresh(true)
    }

    private fun onRefreshDone(res: Boolean?) {
        hideLoading()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

}
