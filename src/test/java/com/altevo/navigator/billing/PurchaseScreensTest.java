/*
 * Exercises the map manager's shop under Robolectric: it opens MapManagerActivity in "BUY" mode
 * from a first-started map, walks the shop list down to the Europe car maps, and checks that the
 * list and the buy button show the catalogue price while the purchase ends FAILED. The static
 * helpers are shared with OffersTest. waitFor polls a condition while idling the main looper,
 * shownMessage reads the newest dialog, and row lays out the RecyclerView so that its rows exist
 * to be searched.
 */
package com.altevo.navigator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.BuyDialogFragment;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The shop of the map manager, priced by the store stand-in, which sells nothing: nothing becomes paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest
{
    /**
     * A new FirstStart per test method; stop() closes it and stops its server.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /**
     * Polls done against a wall-clock limit of 30 seconds, idling the main looper between checks
     * so that posted work and billing callbacks can run; a condition already true returns at once
     * without idling. On timeout the AssertionError carries what plus the screen's view-tree dump.
     */
    static void waitFor(android.app.Activity screen, BooleanSupplier done, String what)
    {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(what + FirstStart.viewTree(screen.getWindow().getDecorView(), ""));
            FirstStart.idle();
        }
    }

    /**
     * Returns the message text of the latest dialog, or null when there is none or it is closed;
     * for a dialog without a message view it returns the view-tree dump instead, so a failed
     * assertEquals shows what the dialog held.
     */
    static String shownMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? FirstStart.viewTree(dialog.getWindow().getDecorView(), "") : message.getText().toString();
    }

    /** The row of the list whose texts include text, null when none shows it. */
    static View row(RecyclerView list, String text)
    {
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at exactly 1080 by 4000 pixels before each search; rows below 4000 pixels are
        // not created and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A row matches when its view-tree dump holds text between double quotes.
        for (int i = 0; i < list.getChildCount(); i++)
            if (FirstStart.viewTree(list.getChildAt(i), "").contains("\"" + text + "\""))
                return list.getChildAt(i);
        return null;
    }

    @Test
    public void theShopSellsTheMapsAtTheStoresPricesAndABuyStaysUnpaid()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // extra_mode "BUY" opens the manager on its shop.
        Intent intent = new Intent(activity, MapManagerActivity.class).putExtra(activity.getString(R.string.extra_mode), "BUY");
        MapManagerActivity manager = Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
        RecyclerView list = manager.findViewById(R.id.rv_list);
        String carMaps = activity.getString(R.string.ashop_tt_car_maps);
        // The timeout message includes the billing manager's status, for a list that never fills.
        waitFor(manager, () -> row(list, carMaps) != null, "no shop list (billing " + billing.billingManager.getStatus() + ")");
        // the note on subscriptions, once
        assertEquals(activity.getString(R.string.message_info_subscription), shownMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();

        // the car maps: the region the map-data server sells, at the price of the store's catalogue
        row(list, carMaps).performClick();
        FirstStart.idle();
        // Clicking the car maps opens their regions in the same list, so row is searched again for
        // "Europe", whose dump must carry €49.99.
        View europe = row(list, "Europe");
        assertTrue(FirstStart.viewTree(list, ""), europe != null && FirstStart.viewTree(europe, "").contains("\u20ac49.99"));
        europe.performClick();
        FirstStart.idle();
        BuyDialogFragment buy = (BuyDialogFragment) manager.getSupportFragmentManager().findFragmentByTag("BUY_DIALOG");
        // The buy dialog tagged "BUY_DIALOG" is a framework AlertDialog; its positive button label
        // joins R.string.buy and the price in parentheses.
        Button buyButton = ((android.app.AlertDialog) buy.getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.buy) + " (\u20ac49.99)", buyButton.getText().toString());
        buyButton.performClick();
        FirstStart.idle();
        // purchaseResult on the fragment stays null until the store answers.
        waitFor(manager, () -> buy.purchaseResult != null, "the purchase did not end");
        // the store sells nothing: the map stays unpaid
        assertEquals(com.altevo.utils.billing.PurchaseResult.FAILED, buy.purchaseResult);
        // Afterwards neither "map.europe_ta" nor any purchase at all (hasPurchases(true)) counts
        // as owned.
        assertFalse(billing.isPurchased("map.europe_ta"));
        assertFalse(billing.hasPurchases(true));
    }
}
