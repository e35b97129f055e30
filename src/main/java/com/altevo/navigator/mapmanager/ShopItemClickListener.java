/*
 * Turns a click on a shop row into a BuyDialogFragment. The item's shared fields go into a Bundle,
 * then mode decides which subclass the item is cast to and which extra keys are added. The dialog
 * is then shown through the activity's support fragment manager.
 */
package com.altevo.navigator.mapmanager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A shop entry: opens the buy dialog for it. Mode 0: a map (one price); mode 1: traffic (a price
 * per period).
 */
public class ShopItemClickListener implements View.OnClickListener
{
    public final ShopItemRecyclerViewAdapter.ShopItemViewHolder holder;
    public final BuyContentHelpers.ShopItem item;
    public final int mode;

    public ShopItemClickListener(ShopItemRecyclerViewAdapter.ShopItemViewHolder holder, BuyContentHelpers.ShopItem item, int mode)
    {
        this.holder = holder;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onClick(View view)
    {
        // Only a FragmentActivity context has the support fragment manager the dialog needs, so a
        // click from any other context is ignored.
        if (!(view.getContext() instanceof FragmentActivity))
            return;
        FragmentActivity activity = (FragmentActivity) view.getContext();
        Bundle args = new Bundle();
        args.putString("EXTRA_NAME", item.title);
        args.putString("EXTRA_ID", item.code);
        args.putBoolean("EXTRA_ITEM_PURCHASED", item.active);
        args.putString("EXTRA_DESCRIPTIPTION", item.summary);
        if (mode == 0)
        {
            // Mode must match the item's class: 0 requires a SinglePurchaseItem and any other
            // value a TimeSubscriptionItem, otherwise the cast throws.
            BuyContentHelpers.SinglePurchaseItem single = (BuyContentHelpers.SinglePurchaseItem) item;
            args.putBoolean("EXTRA_UPGRADE_AVAILABLE", single.upgradeAvailable);
            // The EXTRA_PRICE key carries the item's mapKey.
            args.putString("EXTRA_PRICE", single.mapKey);
        }
        else
        {
            BuyContentHelpers.TimeSubscriptionItem subscription = (BuyContentHelpers.TimeSubscriptionItem) item;
            args.putStringArray("EXTRA_PRICING_LIST_SHORT", subscription.skus);
            args.putStringArray("EXTRA_PRICING_LIST_LONG", subscription.labels);
        }
        BuyDialogFragment dialog = new BuyDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "BUY_DIALOG");
    }
}
