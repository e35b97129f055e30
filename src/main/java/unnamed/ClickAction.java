package unnamed;

import android.view.View;

import com.altevo.navigator.mapmanager.ShopItemRecyclerViewAdapter;
import com.multilevelview.MultiLevelRecyclerView;

/**
 * Clicks on list rows; the type selects the action. 12: a category row of the shop opens or
 * closes its entries.
 */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final int type;

    public ClickAction(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 12: {
                ShopItemRecyclerViewAdapter.CategoryViewHolder holder = (ShopItemRecyclerViewAdapter.CategoryViewHolder) this.target;
                if (holder.itemView.getParent() instanceof MultiLevelRecyclerView)
                    ((MultiLevelRecyclerView) holder.itemView.getParent()).toggleItem(holder.getAdapterPosition());
                return;
            }
            default:
                return;
        }
    }
}
