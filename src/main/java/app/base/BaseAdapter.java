package app.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.adapter.BaseRecyclerAdapter;

/**
 * List adapter for rows of several kinds: each item names its row layout as its view type.
 */
public class BaseAdapter<T extends BaseAdapter.TypedItem> extends BaseRecyclerAdapter<T> {

    public BaseAdapter() {
        super(0);
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item == null ? 0 : item.getViewType();
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public interface TypedItem {
        /**
         * @return the layout id of the row that shows this item
         */
        int getViewType();
    }
}
