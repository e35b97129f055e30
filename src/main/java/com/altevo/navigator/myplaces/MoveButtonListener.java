package com.altevo.navigator.myplaces;

import android.view.View;

/**
 * The move button of a group row (or of the ".." row) in selection mode: moves the selected items
 * there, through the adapter listener's onItemAction.
 */
class MoveButtonListener implements View.OnClickListener {
    public final SearchableDraggableAdapter.ViewHolder holder;

    MoveButtonListener(SearchableDraggableAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION && holder.listener != null)
            holder.listener.onItemAction(position);
    }
}
