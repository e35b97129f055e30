// Stand-in for com.multilevelview.models.RecyclerViewItem (multi-level RecyclerView library, not
// served): an entry of a tree shown as a list, with its level and children. Only the members the
// app uses.
package com.multilevelview.models;

import java.util.List;

public class RecyclerViewItem
{
    /** The entries under this one (null or empty: none). */
    public List<RecyclerViewItem> children = null;
    /** Depth in the tree: 0 for top entries. */
    public int level;
    /** Whether the children are shown in the list. */
    boolean open = false;

    public RecyclerViewItem(int level)
    {
        this.level = level;
    }

    public boolean hasChildren()
    {
        return children != null && !children.isEmpty();
    }

    public boolean isOpen()
    {
        return open;
    }

    public void setOpen(boolean open)
    {
        this.open = open;
    }
}
