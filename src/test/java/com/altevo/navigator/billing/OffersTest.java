/*
 * Drives a free install of the navigator through its paid offers under Robolectric and checks that
 * each offer shows the store catalogue's price, while each purchase tried here ends FAILED with
 * nothing bought. Each test gets a fresh FirstStart, whose firstStart() yields the MapActivity
 * that every flow begins from. Screens are reached by clicking menus and by building activities
 * from the intents the map starts, with FirstStart.idle() running the main looper after each step.
 * The static helpers here are reused across the tests, and PurchaseScreensTest supplies waitFor
 * and shownMessage for billing answers that arrive later.
 */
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
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.preferences.HeaderFragment;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The offers of a free app, priced by the store stand-in, which sells nothing: premium features, the TT data version they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest
{
    /**
     * JUnit makes a new OffersTest instance per test method, so each test gets its own FirstStart
     * and the server it owns.
     */
    private final FirstStart start = new FirstStart();

    /**
     * Closes the FirstStart first, then stops its server with stop(0), so a test's server does not
     * carry over into the next test.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** The premium features dialog as the alternative-routes setting of a free app opens it (through the map). */
    static BuyPremiumFeatureDlg premiumFromSettings(MapActivity activity)
    {
        // Settings are opened through the map's menu, so the map records the start-for-result that
        // the settings' answer is later delivered to.
        activity.findViewById(R.id.menu_settings).performClick();
        FirstStart.idle();
        // getNextStartedActivityForResult takes that request off Robolectric's queue; building
        // SettingsActivity from the same intent keeps its extras and lets receiveResult below
        // match the request.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // what the alternative routes preference does when they are not bought
        settings.handleAction("ACTION_SHOW_PREMIUM_FEATURES");
        FirstStart.idle();
        // Feeding the settings' result code and intent back to the map imitates a return from
        // settings; the map then opens the dialog tagged "premium_features", which is why the
        // lookup comes only after another idle.
        shadowOf(activity).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        FirstStart.idle();
        BuyPremiumFeatureDlg dialog = (BuyPremiumFeatureDlg) activity.getSupportFragmentManager().findFragmentByTag("premium_features");
        assertNotNull("no premium features dialog", dialog);
        return dialog;
    }

    @Test
    public void premiumFeaturesOfferTheAskedFeatureAtTheStoresPriceAndTheStoreSellsNothing()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // the tools offer premium features where a store sells them
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        // The tools dialog is a DialogFragment tagged "TOOLS" that must show the premium entry; it
        // is dismissed and the looper idled so it is closed before the settings menu is clicked.
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.tools_premium).getVisibility());
        tools.dismiss();
        FirstStart.idle();

        BuyPremiumFeatureDlg dialog = premiumFromSettings(activity);
        // radioButtonsByTag maps each feature tag to its radio button; the alternative-routes one
        // must start checked because the dialog was reached through the alternative-routes action.
        RadioButton asked = (RadioButton) dialog.radioButtonsByTag.get("premium_alternative_routes");
        assertTrue(asked.isChecked());
        RadioButton hud = (RadioButton) dialog.radioButtonsByTag.get("premium_hud");
        // the price of the store's catalogue (stubs/.../billing_catalogue.txt)
        assertEquals("\u20ac4.99", priceLabel(dialog.getView(), "premium_hud"));
        // Clicking HUD must uncheck the asked feature, and the buy button then buys the HUD, whose
        // product id is "subscription_premium_hud" as the result lookup shows.
        hud.performClick();
        FirstStart.idle();
        assertFalse("one feature at a time", asked.isChecked());
        dialog.getView().findViewById(R.id.buttonBPFBuy).performClick();
        FirstStart.idle();
        // The result is looked up by product id; the store answers FAILED, so isHudPurchased stays
        // false.
        assertEquals(PurchaseResult.FAILED, billing.getPurchaseResult("subscription_premium_hud"));
        assertFalse(billing.isHudPurchased(activity));

        // a promo code is redeemed in the store once; then the dialog offers no promo any more
        BuyPremiumFeatureDlg again = premiumFromSettings(activity);
        again.getView().findViewById(R.id.buttonBPFPromo).performClick();
        FirstStart.idle();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The promo prompt is the latest dialog, and its EditText is found by a view-tree walk
        // (findEdit), not by id.
        findEdit(promo).setText("PROMO42");
        promo.getButton(Dialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Confirming stores the code under the default preference "promo_code".
        assertEquals("PROMO42", prefs.getString("promo_code", null));
        // Every activity the map started is drained and their data strings are joined, so the
        // redeem link is found whichever start carried it; an intent without data adds "null",
        // which the contains check does not mind.
        String redeem = "";
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            redeem += next.getDataString();
        assertTrue(redeem, redeem.contains("redeem?code=PROMO42"));
        BuyPremiumFeatureDlg third = premiumFromSettings(activity);
        // The check is on isEnabled, so a promo button that is shown but disabled passes.
        assertFalse(third.getView().findViewById(R.id.buttonBPFPromo).isEnabled());
    }

    /** The text of the label (not the radio button) tagged tag. */
    static String priceLabel(View view, String tag)
    {
        // RadioButton is itself a TextView, so it is excluded explicitly; otherwise a radio button
        // carrying the same tag could be returned instead of the price label.
        if (view instanceof TextView && !(view instanceof RadioButton) && tag.equals(view.getTag()))
            return ((TextView) view).getText().toString();
        // Depth-first over children in index order; the first matching label wins, and null means
        // no view below carries the tag.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                String found = priceLabel(((android.view.ViewGroup) view).getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        return null;
    }

    static EditText findEdit(AlertDialog dialog)
    {
        // Searches the dialog's whole decor view and returns the first EditText in depth-first
        // order; null when there is none, and the caller's setText would then throw
        // NullPointerException.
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
        // A discount of zero or below passes, and no sale may be running on a fresh install.
        assertTrue(Discounts.getDiscount() <= 0);
        assertFalse(Discounts.isSaleActive());
    }

    static String text(Activity screen, int id)
    {
        // Casts the view with that id to TextView, so a missing id fails with NullPointerException
        // and a non-text view with ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void proSubscriptionShowsTheContinentsCountriesYearlyAndMonthlyPricesAndAFailedPurchaseReturnsToThem()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // the store's catalogue prices the European subscription at 59.99 a year and 9.99 a month

        BuyProVersionMapsActivity screen = Robolectric.buildActivity(BuyProVersionMapsActivity.class, new Intent(activity, BuyProVersionMapsActivity.class)).setup().get();
        // The country list fills after a later load, so waitFor idles the looper until "Germany"
        // shows; the chosen continent is then expected to be EUROPE, with the progress bar gone.
        PurchaseScreensTest.waitFor(screen, () -> text(screen, R.id.country_list).contains("Germany"), "no countries of the chosen continent");
        assertEquals(ProVersion.Continent.EUROPE, NavigatorApplication.instance.continent);
        assertFalse(screen.findViewById(R.id.progressBar).isShown());

        // nextButton leads from the countries to the billing-period choice.
        screen.findViewById(R.id.nextButton).performClick();
        FirstStart.idle();
        assertTrue(screen.findViewById(R.id.chooseBillingPeriodLayout).isShown());
        assertEquals("\u20ac59.99", text(screen, R.id.priceTagYearlyTextView));
        assertEquals("\u20ac9.99", text(screen, R.id.priceTagMonthlyTextView));
        // a year costs 49 % less than twelve months, 4.99 a month
        assertTrue(text(screen, R.id.discountTextView), text(screen, R.id.discountTextView).contains("49%"));
        assertTrue(text(screen, R.id.pricePerMonthTextView), text(screen, R.id.pricePerMonthTextView).contains("4.99"));
        // Before any period is clicked the buy button is hidden; monthly is clicked first, then
        // yearly, after which buy shows.
        assertFalse(screen.findViewById(R.id.buyButton).isShown());
        screen.findViewById(R.id.monthly_radioButton).performClick();
        FirstStart.idle();
        // billingPeriod is a static field of BuyProVersionMapsActivity, so its value belongs to
        // the class, not to this screen instance.
        assertEquals(BuyProVersionMapsActivity.BillingPeriod.MONTHLY, BuyProVersionMapsActivity.billingPeriod);
        assertFalse("the trial goes with the yearly subscription only", screen.findViewById(R.id.trialButton).isShown());
        screen.findViewById(R.id.yearly_radioButton).performClick();
        FirstStart.idle();
        assertTrue(screen.findViewById(R.id.buyButton).isShown());

        screen.findViewById(R.id.buyButton).performClick();
        FirstStart.idle();
        // Buying with buyButton on the yearly period chooses the SKU without trial.
        assertEquals("subscription_europe_without_trial", screen.selectedSku);
        // The failed answer comes later: the screen goes back to the period choice, and the latest
        // dialog shows google_market_purchase_failed.
        PurchaseScreensTest.waitFor(screen, () -> screen.findViewById(R.id.chooseBillingPeriodLayout).isShown(), "still in progress");
        assertEquals(screen.getString(R.string.google_market_purchase_failed), PurchaseScreensTest.shownMessage());
        assertFalse(billing.hasActiveSubscription(false));
        assertTrue(ProVersion.getPurchasedContinents(screen).isEmpty());
    }

    @Test
    public void anOwnerOfAPurchaseIsOfferedTheStoresDonationsAndTheStoreTakesNone()
    {
        MapActivity activity = start.firstStart();
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        // the donate header shows to owners of a purchase only: this test sets one paid (the store stand-in sells nothing)
        billing.billingManager.purchasedItems.add(new com.altevo.navigator.billing.purchases.PurchasedItem(
                com.altevo.navigator.billing.purchases.PurchasableItem.Type.INAPP, "map.europe_ta", true, "order", "{}", "", "token", "", false));
        SettingsActivity settings = com.altevo.navigator.preferences.SettingsTest.openSettings(activity);
        HeaderFragment headers = (HeaderFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference donate = headers.findPreference(settings.getString(R.string.pref_donate_header));
        assertTrue(donate.isVisible());
        donate.performClick();
        FirstStart.idle();
        DonateDialogFragment dialog = null;
        // The dialog is found by type among all fragments, not by tag; with several matches the
        // last one is kept.
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof DonateDialogFragment)
                dialog = (DonateDialogFragment) f;
        assertNotNull("no donate dialog", dialog);
        // the store's five donations, the third one chosen
        assertEquals(5, dialog.radioGroup.getChildCount());
        // The checked radio is the preset choice, labelled "Donation of 5 EUR", and its product id
        // is "donation_5", as the result lookup below shows.
        RadioButton chosen = dialog.radioGroup.findViewById(dialog.radioGroup.getCheckedRadioButtonId());
        assertEquals("Donation of 5 EUR", chosen.getText().toString());
        ((android.app.AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        String failed = settings.getString(R.string.google_market_purchase_failed);
        PurchaseScreensTest.waitFor(settings, () -> failed.equals(PurchaseScreensTest.shownMessage()), "no answer to the donation");
        assertEquals(PurchaseResult.FAILED, billing.getPurchaseResult("donation_5"));
    }
}
