/*
 * Subclasses supply the page fragments. The page count is fixed at construction, and only the
 * current page is moved to resumed; the others stay at most started.
 */
package app.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of a fixed number of fragment pages, with optional tab titles.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    public final int count;
    public final List<String> titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, int count, List<String> titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        this.titles = titles;
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, int count) {
        this(fm, count, null);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles, or a list shorter than count, give a null title for the pages without one.
        return titles != null && position >= 0 && position < titles.size() ? titles.get(position) : null;
    }
}
