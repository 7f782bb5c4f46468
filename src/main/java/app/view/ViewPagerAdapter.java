/*
 * Abstract base for a paged view's data source. Subclasses give the page count, create and remove
 * pages, and tell which view belongs to which page object. The defaults give full-width pages,
 * unchanged positions, no saved state and no titles. startUpdate, finishUpdate and destroyPage
 * forward to View-typed hooks that do nothing unless overridden, and data-change observers are
 * kept in the shared DataSetObservable.
 */
package app.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
        startUpdateView(container);
    }

    public abstract Object instantiateItem(ViewGroup container, int position);
    public abstract void destroyItem(ViewGroup container, int position, Object object);
    public abstract boolean isViewFromObject(View view, Object object);

    public float getPageWidth(int position){
        return 1.f;
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdateView(container);
    }

    public static final int POSITION_UNCHANGED = -1;
    public int getItemPosition(Object object) {
        // Every object is reported as POSITION_UNCHANGED (-1) unless a subclass overrides this.
        return POSITION_UNCHANGED;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {}
    public Parcelable saveState() {
        return null;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Deprecated
    public void startUpdateView(View container) {}

    @Deprecated
    public void destroyItemView(View container, int position, Object object) {}

    @Deprecated
    public void finishUpdateView(View container) {}

    /**
     * Forwards to the deprecated destroyItemView, not to the abstract destroyItem, so overriding
     * only destroyItem leaves this call a no-op.
     */
    public void destroyPage(ViewGroup container, int position, Object object) {
        destroyItemView(container,position,object);
    }

    public void setViewPagerObserver(DataSetObserver observer){
        // Only takes the lock; the observer is not kept
        synchronized(this) {
        }
    }

    public void registerDataSetObserver(DataSetObserver _ob) {
        observable.registerObserver(_ob);
    }

    public void unregisterDataSetObserver(DataSetObserver _ob) {
        observable.unregisterObserver(_ob);
    }
}
