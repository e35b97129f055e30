package com.altevo.navigator.utils;

/**
 * A list whose rows can be dragged to another place.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
