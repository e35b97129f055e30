// Stand-in for com.multilevelview.MultiLevelAdapter (multi-level RecyclerView library, not served):
// a RecyclerView adapter over the entries shown now; MultiLevelRecyclerView inserts and removes
// the children of an entry in this list when it is opened or closed.
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

public abstract class MultiLevelAdapter extends RecyclerView.Adapter
{
    /** The entries shown, in order. */
    public List dataSet;

    /** Shows the children of the entry at position below it; true when it had some to show. */
    boolean open(int position)
    {
        if (dataSet == null || position < 0 || position >= dataSet.size())
            return false;
        RecyclerViewItem item = (RecyclerViewItem) dataSet.get(position);
        if (item.isOpen() || !item.hasChildren())
            return false;
        item.setOpen(true);
        dataSet.addAll(position + 1, item.children);
        notifyItemRangeInserted(position + 1, item.children.size());
        notifyItemChanged(position);
        return true;
    }

    /** Hides everything shown below the entry at position (its children, their children, ...). */
    boolean close(int position)
    {
        if (dataSet == null || position < 0 || position >= dataSet.size())
            return false;
        RecyclerViewItem item = (RecyclerViewItem) dataSet.get(position);
        if (!item.isOpen())
            return false;
        item.setOpen(false);
        int end = position + 1;
        while (end < dataSet.size() && ((RecyclerViewItem) dataSet.get(end)).level > item.level)
        {
            ((RecyclerViewItem) dataSet.get(end)).setOpen(false);
            end++;
        }
        int count = end - position - 1;
        for (int i = 0; i < count; i++)
            dataSet.remove(position + 1);
        notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
        return true;
    }
}
