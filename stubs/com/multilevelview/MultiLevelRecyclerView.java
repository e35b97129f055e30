// Stand-in for com.multilevelview.MultiLevelRecyclerView (multi-level RecyclerView library, not
// served): a RecyclerView whose entries open (show their children) or close on a tap. Only the
// members the app uses.
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

public class MultiLevelRecyclerView extends RecyclerView
{
    private boolean accordion = false;
    private boolean toggleItemOnClick = true;

    /** Opens or closes the tapped entry (when toggleItemOnClick is on). */
    public final OnItemTouchListener itemTouchListener;

    public MultiLevelRecyclerView(Context context)
    {
        this(context, null);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return true;
            }
        });
        itemTouchListener = new SimpleOnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && tapDetector.onTouchEvent(e) && toggleItemOnClick)
                    toggleItem(rv.getChildAdapterPosition(child));
                return false;
            }
        };
        addOnItemTouchListener(itemTouchListener);
    }

    /** With accordion on, opening an entry closes the other open entries of its level. */
    public void setAccordion(boolean accordion)
    {
        this.accordion = accordion;
    }

    public void setToggleItemOnClick(boolean toggleItemOnClick)
    {
        this.toggleItemOnClick = toggleItemOnClick;
    }

    private MultiLevelAdapter adapter()
    {
        return getAdapter() instanceof MultiLevelAdapter ? (MultiLevelAdapter) getAdapter() : null;
    }

    /** Shows the children of the entry at position; nothing happens for a position not shown. */
    public void expandItem(int position)
    {
        MultiLevelAdapter adapter = adapter();
        if (adapter == null || adapter.dataSet == null || position < 0 || position >= adapter.dataSet.size())
            return;
        RecyclerViewItem target = (RecyclerViewItem) adapter.dataSet.get(position);
        if (accordion)
        {
            // from the end, so closing an entry does not move the ones not yet looked at
            for (int i = adapter.dataSet.size() - 1; i >= 0; i--)
            {
                RecyclerViewItem other = (RecyclerViewItem) adapter.dataSet.get(i);
                if (other != target && other.level == target.level && other.isOpen())
                    adapter.close(i);
            }
            position = adapter.dataSet.indexOf(target);
        }
        adapter.open(position);
    }

    /** Opens the entry at position when it is closed, closes it when it is open. */
    public void toggleItem(int position)
    {
        MultiLevelAdapter adapter = adapter();
        if (adapter == null || adapter.dataSet == null || position < 0 || position >= adapter.dataSet.size())
            return;
        if (((RecyclerViewItem) adapter.dataSet.get(position)).isOpen())
            adapter.close(position);
        else
            expandItem(position);
    }
}
