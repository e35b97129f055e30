package com.altevo.navigator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The shop and the Pro subscription screen with no store on the device: nothing is sold, nothing becomes paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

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

    static String shownMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? FirstStart.viewTree(dialog.getWindow().getDecorView(), "") : message.getText().toString();
    }

    @Test
    public void buyModeWithoutAStoreSaysSoAndSellsNothing()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        Intent intent = new Intent(activity, MapManagerActivity.class).putExtra(activity.getString(R.string.extra_mode), "BUY");
        MapManagerActivity manager = Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
        String expected = activity.getString(R.string.google_market_not_connected);
        waitFor(manager, () -> shownMessage() != null, "no answer from the shop (billing " + billing.billingManager.getStatus() + ")");
        assertEquals(expected, shownMessage());
        assertEquals(BillingManager.BillingStatus.NO_BILLING, billing.billingManager.getStatus());
        assertFalse(billing.hasPurchases(false));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void proSubscriptionScreenOffersNoPricesAndStaysUnpaid()
    {
        MapActivity activity = start.firstStart();
        BuyProVersionMapsActivity screen = Robolectric.buildActivity(BuyProVersionMapsActivity.class, new Intent(activity, BuyProVersionMapsActivity.class)).setup().get();
        waitFor(screen, () -> screen.findViewById(R.id.chooseMapsLayout).isShown(), "no continent carousel");
        screen.findViewById(R.id.nextButton).performClick();
        FirstStart.idle();
        assertEquals(activity.getString(R.string.message_dcf_no_purchases), shownMessage());
        assertTrue(ProVersion.getPurchasedContinents(screen).isEmpty());
        assertFalse(NavigatorApplication.instance.getBillingHelper().hasActiveSubscription(false));
    }
}
