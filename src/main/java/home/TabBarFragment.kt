/*
 * Draws a four-tab bar, keeps one tab view selected and mirrors that choice into an attached
 * ViewPager and a callback. Taps and selectTab both go through performClick and onTabClicked, so
 * the pager and the callback treat them alike.
 */
package home

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.base.BaseDialogFragment
import app.binding.MineHeaderBinding
import com.gp.android.prirobex.R

class TabBarFragment : BaseDialogFragment() {

    private lateinit var viewBinding: MineHeaderBinding
    private var tabViews: List<View>? = null

    private var viewPager: ViewPager? = null
    /**
     * Holds the index from attachViewPager until onInitView can select it.
     */
    private var selectedIndex = 0

    var onTabSelected: ((index: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.tab_view)
    }

    override fun onInitView() {
        viewBinding = MineHeaderBinding.bind(requireView())
        val views = listOf(
                viewBinding.vCommon,
                viewBinding.vWork,
                viewBinding.vStatistics,
                viewBinding.vUser
        )
        tabViews = views
        setItemClickListeners(views) { index -> onTabClicked(index) }

        selectTab(selectedIndex)
    }

    private fun onTabClicked(i: Int) {
        // Clicking the current tab again does nothing, so the callback fires only on a change.
        if (tabViews!![i].isSelected) return

        if (selectedIndex != i) {
            tabViews!![selectedIndex].isSelected = false
        }
        tabViews!![i].isSelected = true
        this.selectedIndex = i
        viewPager?.setCurrentItem(i)
        onTabSelected?.invoke(i)
    }

    fun selectTab(index: Int) {
        val views = tabViews
        // Before onInitView the views are null and the call is dropped, and invalid indices are
        // ignored.
        if (views != null && index >= 0 && index < views.size) {
            views[index].performClick()
        }
    }

    fun attachViewPager(viewPager: ViewPager, index: Int) {
        this.viewPager = viewPager
        this.selectedIndex = index
    }
}
