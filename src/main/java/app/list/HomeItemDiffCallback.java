/*
 * Tells DiffUtil how an adapter's list changed by comparing old and new items with equals, using
 * the same test for both identity and content.
 */
package app.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares an adapter's old items with its new ones by equals, for replaceItems and setItems.
 */
public class HomeItemDiffCallback<T> extends DiffUtil.Callback {

    public final List<T> newItems;
    public final List<T> oldItems;

    /**
     * The new list comes first.
     */
    public HomeItemDiffCallback(List<T> newItems, List<T> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // HomeItem does not override equals, so this compares identity, and only rows that are the
        // same objects count as unchanged.
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }
}
