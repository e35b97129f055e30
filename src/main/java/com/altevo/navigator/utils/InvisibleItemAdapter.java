package com.altevo.navigator.utils;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list adapter whose row at invisibleItemPosition is drawn blank: the row being dragged in a
 * DnDListView (INVALID_POSITION when none).
 */
public abstract class InvisibleItemAdapter extends BaseAdapter
{
    public int invisibleItemPosition = AdapterView.INVALID_POSITION;
}
