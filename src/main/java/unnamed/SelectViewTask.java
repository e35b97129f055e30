package unnamed;

import com.altevo.navigator.mapmanager.ShopItemRecyclerViewAdapter;

/**
 * Some time after a shop entry is shown, its description is selected, so that a description
 * longer than the row scrolls (marquee).
 */
public final class SelectViewTask implements Runnable {
    public final ShopItemRecyclerViewAdapter.ShopItemViewHolder holder;

    public SelectViewTask(ShopItemRecyclerViewAdapter.ShopItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.descriptionView.setSelected(true);
    }
}
