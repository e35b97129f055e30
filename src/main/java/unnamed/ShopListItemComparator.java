/*
 * Orders shop list items by title using the BuyContent's collator. Both mode branches make the
 * same comparison, so mode does not change the order.
 */
package unnamed;

import com.altevo.navigator.mapmanager.BuyContent;
import com.altevo.navigator.mapmanager.BuyContentHelpers;

import java.util.Comparator;

public final class ShopListItemComparator implements Comparator {
    public final int mode;
    public final BuyContent buyContent;

    public ShopListItemComparator(BuyContent buyContent, int mode) {
        this.mode = mode;
        this.buyContent = buyContent;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int mode = this.mode;
        BuyContent buyContent = this.buyContent;
        // The casts throw ClassCastException if the compared objects are not ShopListItem
        // instances.
        BuyContentHelpers.ShopListItem first = (BuyContentHelpers.ShopListItem) left;
        BuyContentHelpers.ShopListItem second = (BuyContentHelpers.ShopListItem) right;
        switch (mode) {
            case 0:
                return buyContent.collator.compare(first.title, second.title);
            default:
                return buyContent.collator.compare(first.title, second.title);
        }
    }
}
