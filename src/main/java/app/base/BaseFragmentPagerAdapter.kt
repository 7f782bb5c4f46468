package app.base

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager of a fixed number of fragment pages with their tab titles; subclasses hand out the page
 * fragments in getItem.
 */
abstract class BaseFragmentPagerAdapter(
    fm: FragmentManager,
    private val count: Int,
    private val titles: List<String> = emptyList()
) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getCount(): Int = count

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
