/*
 * Base list adapter that keeps its rows in one ArrayList and renders each row with a single
 * layout. setData and removeAt change the rows and also notify the RecyclerView. The getters hand
 * out the live list itself, so edits made through them need notifyChanged afterwards. createHolder
 * wires tap and long press to overridable hooks, and BaseViewHolder caches one view binding per
 * item view.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list adapter: one item layout, a mutable list of items, and hooks for binding and for
 * item clicks. Binding runs onBindViewHolder → onBindHolder → onBindItem → onBind, so a subclass
 * overrides the one it names.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    public final int layoutRes;
    /**
     * Final and shared by every getter and setter; setData refills it rather than replacing it.
     */
    public final List<T> dataList = new ArrayList<>();

    public BaseRecyclerAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public List<T> getItems() {
        return dataList;
    }

    public List<T> getData() {
        return dataList;
    }

    public T getItem(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    /**
     * Replaces the rows and redraws the list; null clears it.
     */
    public void setData(List<? extends T> data) {
        dataList.clear();
        if (data != null) {
            // Copies the elements, so later changes to the passed list do not reach the adapter
            // until setData is called again.
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<? extends T> data) {
        setData(data);
    }

    public void setNewData(List<? extends T> data) {
        setData(data);
    }

    public void setList(List<? extends T> data) {
        setData(data);
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public T removeAt(int position) {
        // ArrayList.remove throws for an out-of-range position. The item is removed before the
        // notify, so getItemCount already matches.
        T removed = dataList.remove(position);
        notifyItemRemoved(position);
        return removed;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return createHolder(view);
    }

    /**
     * Wraps the item view; a tap goes to onItemClick and a long press to onItemLongClick with the
     * holder's current position.
     */
    public BaseViewHolder createHolder(View view) {
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so a row that moved since
                // binding reports where it is now. NO_POSITION, as for a row being removed, drops
                // the tap.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(holder, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Returning false when there is no position leaves the long press unconsumed.
                return position != RecyclerView.NO_POSITION && onItemLongClick(holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(BaseViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    public void onBindItem(BaseViewHolder holder, int position) {
        onBind(holder, position);
    }

    public void onBind(BaseViewHolder holder, int position) {
    }

    public void onItemClick(BaseViewHolder holder, int position) {
    }

    public boolean onItemLongClick(BaseViewHolder holder, int position) {
        return false;
    }

    /**
     * Holder that keeps the view binding made from its item view, so it is built once per view.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public Object binding;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <VB> VB bind(Inflator<VB> inflator) {
            // Only the first inflator is used. Later calls return the cached object cast to the
            // requested type, so a holder must always be bound with the same binding class.
            if (binding == null) {
                binding = inflator.inflate(itemView);
            }
            return (VB) binding;
        }

        public <VB> VB getBinding(Inflator<VB> inflator) {
            return bind(inflator);
        }

        public <VB> VB binding(Inflator<VB> inflator) {
            return bind(inflator);
        }

        public interface Inflator<VB> {
            VB inflate(View view);
        }
    }
}
