/*
 * Handles a click on the buy dialog's button by dismissing the fragment and then starting a
 * purchase, with the product id and version chosen by mode.
 */
package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.billing.TtData;
import com.altevo.navigator.mapmanager.BuyDialogFragment;

public final class BuyDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BuyDialogFragment fragment;
    public final String productId;

    public BuyDialogClickListener(BuyDialogFragment buyDialogFragment, String productId, int mode) {
        this.mode = mode;
        this.fragment = buyDialogFragment;
        this.productId = productId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        String productId = this.productId;
        BuyDialogFragment buyDialogFragment = this.fragment;
        switch (mode) {
            case 0:
                buyDialogFragment.dismiss();
                // Mode 0 buys productId unchanged, with the TtData version read from the
                // fragment's context; the other modes pass -1 instead.
                buyDialogFragment.startPurchase(TtData.getTtDataVersion(buyDialogFragment.getContext()), productId);
                return;
            default:
                int index = buyDialogFragment.selectedIndex;
                // The suffix follows selectedIndex, which the subscription list sets. Index 2 (the
                // monthly warning) gives "1", index 1 (quarterly) gives "3", and 0 or any other
                // value gives "12". For example, index 1 passes productId and "3" to concat.
                String periodProductId = StringUtils.concat(productId, index == 2 ? "1" : index == 1 ? "3" : "12");
                buyDialogFragment.dismiss();
                buyDialogFragment.startPurchase(-1, periodProductId);
                return;
        }
    }
}
