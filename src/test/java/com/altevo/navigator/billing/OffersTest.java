package com.altevo.navigator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.billing.providers.BillingProviderListener;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The offers of a free app without a store: premium features, the TT data version they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** The premium features dialog as the alternative-routes setting of a free app opens it (through the map). */
    static BuyPremiumFeatureDlg premiumFromSettings(MapActivity activity)
    {
        activity.findViewById(R.id.menu_settings).performClick();
        FirstStart.idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // what the alternative routes preference does when they are not bought
        settings.handleAction("ACTION_SHOW_PREMIUM_FEATURES");
        FirstStart.idle();
        shadowOf(activity).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        FirstStart.idle();
        BuyPremiumFeatureDlg dialog = (BuyPremiumFeatureDlg) activity.getSupportFragmentManager().findFragmentByTag("premium_features");
        assertNotNull("no premium features dialog", dialog);
        return dialog;
    }

    @Test
    public void premiumFeaturesOfferTheAskedFeatureAndWithoutAStoreNothingIsBought()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // the tools offer premium features only where a store sells them
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        assertEquals(View.INVISIBLE, tools.findViewById(R.id.tools_premium).getVisibility());
        tools.dismiss();
        FirstStart.idle();

        BuyPremiumFeatureDlg dialog = premiumFromSettings(activity);
        RadioButton asked = (RadioButton) dialog.radioButtonsByTag.get("premium_alternative_routes");
        assertTrue(asked.isChecked());
        RadioButton hud = (RadioButton) dialog.radioButtonsByTag.get("premium_hud");
        hud.performClick();
        FirstStart.idle();
        assertFalse("one feature at a time", asked.isChecked());
        dialog.getView().findViewById(R.id.buttonBPFBuy).performClick();
        FirstStart.idle();
        assertEquals(PurchaseResult.NOT_CONNECTED, billing.getPurchaseResult("subscription_premium_hud"));
        assertFalse(billing.isHudPurchased(activity));

        // a promo code is redeemed in the store once; then the dialog offers no promo any more
        BuyPremiumFeatureDlg again = premiumFromSettings(activity);
        again.getView().findViewById(R.id.buttonBPFPromo).performClick();
        FirstStart.idle();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(promo).setText("PROMO42");
        promo.getButton(Dialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("PROMO42", prefs.getString("promo_code", null));
        String redeem = "";
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            redeem += next.getDataString();
        assertTrue(redeem, redeem.contains("redeem?code=PROMO42"));
        BuyPremiumFeatureDlg third = premiumFromSettings(activity);
        assertFalse(third.getView().findViewById(R.id.buttonBPFPromo).isEnabled());
    }

    static EditText findEdit(AlertDialog dialog)
    {
        return findEdit(dialog.getWindow().getDecorView());
    }

    static EditText findEdit(View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void startUpStoresTheNewestTtDataVersionOfTheServerAndAFreshInstallGetsNoDiscount()
    {
        MapActivity activity = start.firstStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // the map-data server's newest TT packages are data version 61
        assertEquals("61", prefs.getString(activity.getString(R.string.cfg_latest_tt_data_version), null));
        assertEquals(61, TtData.getDataVersion(activity));
        assertTrue(Discounts.getDiscount() <= 0);
        assertFalse(Discounts.isSaleActive());
    }

    static com.altevo.navigator.billing.purchases.PurchasableItem offer(String sku, long micros, String price)
    {
        return new com.altevo.navigator.billing.purchases.PurchasableItem(com.altevo.navigator.billing.purchases.PurchasableItem.Type.SUBSCRIPTION, sku)
                .setOriginalPriceAmountMicros(micros).setPrice(price).setCurrency("EUR");
    }

    static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void proSubscriptionShowsTheContinentsCountriesYearlyAndMonthlyPricesAndAFailedPurchaseReturnsToThem()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // the store's prices of the European subscription (details only: nothing is owned)
        billing.billingManager.onGetPurchasableProductsDetailsFinished(activity, com.altevo.navigator.billing.purchases.PurchasableItem.Type.SUBSCRIPTION,
                Arrays.asList(offer("subscription_europe_without_trial", 59_990_000L, "\u20ac59.99"), offer("subscription_europe_monthly", 9_990_000L, "\u20ac9.99")),
                BillingProviderListener.PurchasableProductsDetailsResult.SUCCESS, 0);
        billing.billingManager.onGetPurchasableProductsDetailsFinished(activity, com.altevo.navigator.billing.purchases.PurchasableItem.Type.INAPP,
                new ArrayList<>(), BillingProviderListener.PurchasableProductsDetailsResult.SUCCESS, 0);

        BuyProVersionMapsActivity screen = Robolectric.buildActivity(BuyProVersionMapsActivity.class, new Intent(activity, BuyProVersionMapsActivity.class)).setup().get();
        PurchaseScreensTest.waitFor(screen, () -> text(screen, R.id.country_list).contains("Germany"), "no countries of the chosen continent");
        assertEquals(ProVersion.Continent.EUROPE, NavigatorApplication.instance.continent);
        assertFalse(screen.findViewById(R.id.progressBar).isShown());

        screen.findViewById(R.id.nextButton).performClick();
        FirstStart.idle();
        assertTrue(screen.findViewById(R.id.chooseBillingPeriodLayout).isShown());
        assertEquals("\u20ac59.99", text(screen, R.id.priceTagYearlyTextView));
        assertEquals("\u20ac9.99", text(screen, R.id.priceTagMonthlyTextView));
        // a year costs 49 % less than twelve months, 4.99 a month
        assertTrue(text(screen, R.id.discountTextView), text(screen, R.id.discountTextView).contains("49%"));
        assertTrue(text(screen, R.id.pricePerMonthTextView), text(screen, R.id.pricePerMonthTextView).contains("4.99"));
        assertFalse(screen.findViewById(R.id.buyButton).isShown());
        screen.findViewById(R.id.monthly_radioButton).performClick();
        FirstStart.idle();
        assertEquals(BuyProVersionMapsActivity.BillingPeriod.MONTHLY, BuyProVersionMapsActivity.billingPeriod);
        assertFalse("the trial goes with the yearly subscription only", screen.findViewById(R.id.trialButton).isShown());
        screen.findViewById(R.id.yearly_radioButton).performClick();
        FirstStart.idle();
        assertTrue(screen.findViewById(R.id.buyButton).isShown());

        screen.findViewById(R.id.buyButton).performClick();
        FirstStart.idle();
        assertEquals("subscription_europe_without_trial", screen.selectedSku);
        PurchaseScreensTest.waitFor(screen, () -> screen.findViewById(R.id.chooseBillingPeriodLayout).isShown(), "still in progress");
        assertEquals(screen.getString(R.string.google_market_purchase_failed), PurchaseScreensTest.shownMessage());
        assertFalse(billing.hasActiveSubscription(false));
        assertTrue(ProVersion.getPurchasedContinents(screen).isEmpty());
    }
}
