/*
 * Runs a three-step flow for buying a continent map subscription: a carousel of continents, a
 * yearly-or-monthly billing choice with prices and savings, and a purchase-in-progress screen. The
 * state field picks the step, and updateViewState shows that step's layout and wires its controls.
 * onCreate restores the state, continent and billing period saved by onSaveInstanceState before
 * the first updateViewState call. The chosen continent lives in
 * NavigatorApplication.instance.continent. Together with the static billingPeriod and hasDiscount
 * fields, it decides which catalog SKU getPurchasableItem and getSelectedSku return. onResume
 * hands a DeferredTask to a background executor along with a main-thread handler.
 */
package com.altevo.navigator.billing;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.preferences.KeyInsertDialogFragment;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.HorizontalCarouselRecyclerView;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.DeferredTask;
import unnamed.DialogClickHandler;
import unnamed.BuyClickListener;
import unnamed.ProductKeyClickListener;
import unnamed.ItemSelectListener;

public class BuyProVersionMapsActivity extends MpfcActivity
        implements KeyInsertDialogFragment.ActivationFinishedListener
{
    /**
     * Carousel of continents; its adapter positions are indices into regionStatuses.
     */
    public HorizontalCarouselRecyclerView itemList;
    /**
     * Position of the centred carousel item and index into regionStatuses. It is set from the
     * restored continent in onCreate and from the snapped item after each settled scroll.
     */
    public int selectedIndex;
    /**
     * Static, so it is shared by every instance. It is set from the "PROMO_OFFER" intent extra in
     * the billing step and read by finishAndOpenMap.
     */
    public static boolean promoOffer;
    public TextView countryList;
    /**
     * Continent descriptions keyed by names such as "europe_ta". While this is null,
     * updateCountryText returns early; while it is null or empty, the map step shows the progress
     * bar.
     */
    public HashMap countryTexts;
    /**
     * Pairs of continent and purchase status, one per continent, in carousel order.
     */
    public ArrayList regionStatuses;
    public RegionAdapter regionAdapter;
    /**
     * Ordinal of the continent restored in onCreate; the fallback value 1 is paired with EUROPE.
     */
    public int selectedContinent;
    public PurchaseResult purchaseResult;
    public String selectedSku;
    /**
     * Static flag set in onCreate from Discounts.hasPromoOffer; it selects the ".discount" yearly
     * SKU in getPurchasableItem.
     */
    public static boolean hasDiscount;
    public ConstraintLayout layoutChooseMaps;
    public ConstraintLayout layoutChooseBillingPeriod;
    public ConstraintLayout layoutPurchaseInProgress;
    public Button trialButton;
    public ProgressBar progressBar;

    /**
     * Current step of the flow; it is saved by ordinal in onSaveInstanceState and restored in
     * onCreate.
     */
    public ActivityState state;

    /**
     * Static so the static getSelectedSku can read it. It is set by the billing radio buttons and
     * restored in onCreate.
     */
    public static BillingPeriod billingPeriod;

    public enum BillingPeriod {
        YEARLY,
        MONTHLY,
    }

    public enum PurchaseStatus {
        PURCHASED, //for continent with purchase
        NOT_PURCHASED,
        DEMO,
    }

    public enum ActivityState {
        STATE_CHOOSING_MAPS,
        STATE_CHOOSING_BILLING_PERIOD,
        STATE_PURCHASE_IN_PROGRESS
    }

    /**
     * A continent counts as PURCHASED when it is a key of the map and either enabled is false or
     * its stored value is true. With enabled true, a stored false gives NOT_PURCHASED. Values are
     * cast to Boolean, so the map must hold Booleans.
     */
    public static PurchaseStatus getPurchaseStatus(HashMap purchases, ProVersion.Continent continent, boolean enabled)
    {
        if( (purchases.containsKey( continent )) &&
            ( !enabled || (Boolean)purchases.get( continent )))
            return PurchaseStatus.PURCHASED;
        return PurchaseStatus.NOT_PURCHASED;
    }

    /**
     * Builds a SKU from the continent in NavigatorApplication.instance.continent and looks it up
     * in the all-in-one catalog. Monthly uses "_monthly", and yearly uses ".discount" when
     * discount is true and "_without_trial" otherwise. For example, EUROPE, yearly and no discount
     * give "subscription_europe_without_trial"; NORTH_AMERICA uses the shorter "america" base.
     */
    public static PurchasableItem getPurchasableItem(boolean yearly, boolean discount)
    {
        NavigatorApplication app = NavigatorApplication.instance;
        BillingHelper bh = app.getBillingHelper();
        String sku = "";
        switch (app.continent) {
            case AFRICA:
                if (yearly)
                    sku = discount
                            ? "subscription_africa.discount"
                            : "subscription_africa_without_trial";
                else
                    sku = "subscription_africa_monthly";
                break;
            case EUROPE:
                if (yearly)
                    sku = discount
                            ? "subscription_europe.discount"
                            : "subscription_europe_without_trial";
                else
                    sku = "subscription_europe_monthly";
                break;
            case LATIN_AMERICA:
                if (yearly)
                    sku = discount
                            ? "subscription_latin_america.discount"
                            : "subscription_latin_america_without_trial";
                else
                    sku = "subscription_latin_america_monthly";
                break;
            case MIDDLE_EAST:
                if (yearly)
                    sku = discount
                            ? "subscription_middle_east.discount"
                            : "subscription_middle_east_without_trial";
                else
                    sku = "subscription_middle_east_monthly";
                break;
            case NORTH_AMERICA:
                if (yearly)
                    sku = discount
                            ? "subscription_america.discount"
                            : "subscription_america_without_trial";
                else
                    sku = "subscription_america_monthly";
                break;
            case NORTH_EAST_ASIA:
                if (yearly)
                    sku = discount
                            ? "subscription_north_east_asia.discount"
                            : "subscription_north_east_asia_without_trial";
                else
                    sku = "subscription_north_east_asia_monthly";
                break;
            case OCEANIA:
                if (yearly)
                    sku = discount
                            ? "subscription_oceania.discount"
                            : "subscription_oceania_without_trial";
                else
                    sku = "subscription_oceania_monthly";
                break;
            case SOUTH_ASIA:
                if (yearly)
                    sku = discount
                            ? "subscription_south_asia.discount"
                            : "subscription_south_asia_without_trial";
                else
                    sku = "subscription_south_asia_monthly";
                break;
        }
        return bh.allInOneCatalog.getItem(sku);
    }

    /**
     * Looks up both periods with the current discount flag and returns the SKU matching the static
     * billingPeriod, so it follows both the last radio choice and the currently selected
     * continent.
     */
    public static String getSelectedSku()
    {
        PurchasableItem yearlyItem = getPurchasableItem( true, hasDiscount );
        PurchasableItem monthlyItem = getPurchasableItem( false, hasDiscount );
        String selectedSku = (BuyProVersionMapsActivity.billingPeriod == BillingPeriod.YEARLY) ? yearlyItem.sku : monthlyItem.sku;
        return  selectedSku;
    }

    @Override
    public void onActivationFinished(boolean success)
    {
        // A failed activation leaves the activity as it is.
        if (!success)
            return;
        // Close when the activation produced at least one purchase.
        if (!ProVersion.getPurchases( getBaseContext() ).isEmpty())
        {
            setResult( RESULT_OK, null );
            finish();
            return;
        }
        // Activation succeeded but recorded no purchase, so the user is warned and the activity
        // stays open.
        CommonDlgs.createWarningDialogWithButtons( this, R.string.warning_caption, R.string.text_product_key_without_pro, 0, null ).show();
    }

    public void updateCountryText()
    {
        if (this.countryTexts == null || this.regionStatuses == null)
        {
            return;
        }

        String text = "";

        // A negative index leaves the text empty; otherwise the continent at that carousel
        // position picks the map key.
        if (selectedIndex >= 0) {
            ProVersion.Continent continent = (ProVersion.Continent) (((Pair) regionStatuses.get( selectedIndex )).first);

            switch (continent) {
                case AFRICA:
                    text = (String) countryTexts.get( "africa_ta" );
                    break;
                case EUROPE:
                    text = (String) countryTexts.get( "europe_ta" );
                    break;
                case LATIN_AMERICA:
                    text = (String) countryTexts.get( "latin_america_ta" );
                    break;
                case MIDDLE_EAST:
                    text = (String) countryTexts.get( "middle_east_ta" );
                    break;
                case NORTH_AMERICA:
                    text = (String) countryTexts.get( "north_america_mexico_ta" );
                    break;
                case NORTH_EAST_ASIA:
                    text = (String) countryTexts.get( "north_and_east_asia_ta" );
                    break;
                case OCEANIA:
                    text = (String) countryTexts.get( "oceania_ta" );
                    break;
                case SOUTH_ASIA:
                    text = (String) countryTexts.get( "south_asia_ta" );
                    break;
            }
        }

        countryList.setText(text);
    }

    public void finishAndOpenMap()
    {
        // Only a promo offer opens the map screen before finishing; otherwise the activity just
        // closes.
        if (promoOffer)
        {
            Intent mapIntent = new Intent(this, MapActivity.class);
            startActivity(mapIntent);
        }

        finish();
    }

    public void updateTrialButtonVisibility()
    {
        NavigatorApplication app = NavigatorApplication.instance;
        // The trial is offered only for yearly billing while trial days remain.
        int maxDemoDays = Math.max(app.demoDaysLeft, app.demoDaysLeftAlt);
        boolean showButton = maxDemoDays > 0 && billingPeriod == BillingPeriod.YEARLY;
        trialButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    public void updateViewState()
    {
        // Each step shows only its own layout. Calling this again for the map step rebuilds the
        // list, the adapter and the listeners.
        switch (state) {
            case STATE_CHOOSING_MAPS:
                layoutChooseMaps.setVisibility(View.VISIBLE);
                layoutChooseBillingPeriod.setVisibility(View.GONE);
                layoutPurchaseInProgress.setVisibility(View.GONE);

                NavigatorApplication app = NavigatorApplication.instance;
                HashMap purchases = ProVersion.getPurchases(this);

                View leftScrollArrow = findViewById(R.id.arrow_left);
                View rightScrollArrow = findViewById(R.id.arrow_right);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_scale);

                progressBar = (ProgressBar)findViewById(R.id.progressBar);
                // The spinner stays visible until country texts are available.
                progressBar.setVisibility(countryTexts == null || countryTexts.isEmpty() ? View.VISIBLE : View.GONE);

                leftScrollArrow.startAnimation(anim);
                rightScrollArrow.startAnimation(anim);

                countryList = (TextView)findViewById(R.id.country_list);

                itemList = (HorizontalCarouselRecyclerView)findViewById(R.id.item_list);
                itemList.setHasFixedSize(true);

                //add all continents and their current purchase statuses
                regionStatuses = new ArrayList<Pair<ProVersion.Continent, PurchaseStatus>>();
                HashMap purchases2 = ProVersion.getPurchases(this);
                // With the EV truck vehicle type enabled, a continent counts as purchased only
                // when its stored value is true; otherwise being in the map is enough.
                boolean isEVTruck = Flavors.isVehicleTypeEnabled(this, Vehicles.VehicleType.EVtTruck);
                // This order fixes the carousel positions: index 0 is AFRICA and 1 is EUROPE,
                // matching the default selectedContinent of 1.
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.AFRICA, getPurchaseStatus(purchases2, ProVersion.Continent.AFRICA, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.EUROPE, getPurchaseStatus(purchases2, ProVersion.Continent.EUROPE, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.LATIN_AMERICA, getPurchaseStatus(purchases2, ProVersion.Continent.LATIN_AMERICA, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.MIDDLE_EAST, getPurchaseStatus(purchases2, ProVersion.Continent.MIDDLE_EAST, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.NORTH_AMERICA, getPurchaseStatus(purchases2, ProVersion.Continent.NORTH_AMERICA, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.NORTH_EAST_ASIA, getPurchaseStatus(purchases2, ProVersion.Continent.NORTH_EAST_ASIA, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.OCEANIA, getPurchaseStatus(purchases2, ProVersion.Continent.OCEANIA, isEVTruck)));
                regionStatuses.add(new Pair<ProVersion.Continent, PurchaseStatus>(ProVersion.Continent.SOUTH_ASIA, getPurchaseStatus(purchases2, ProVersion.Continent.SOUTH_ASIA, isEVTruck)));

                // create an adaptor for the RecyclerView that contains these elements
                regionAdapter = new RegionAdapter();
                // The adapter shares this list, so positions in the carousel and in regionStatuses
                // agree.
                regionAdapter.regionStatuses = regionStatuses;

                itemList.setupCarousel(regionAdapter);
                itemList.setViewsToChangeColor(new int[]{R.id.list_item_background, R.id.list_item_text});

                final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                // PagerSnapHelper.attachToRecyclerView throws when the view already has a fling
                // listener, so the listener is cleared first; this matters when the step is
                // rebuilt on the same view.
                itemList.setOnFlingListener(null);
                pagerSnapHelper.attachToRecyclerView(itemList);

                final NavigatorApplication application = app;
                itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Only a settled scroll changes the selection, so positions passed during
                        // a fling are ignored.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE)
                            return;

                        // the snapped item becomes the selected continent
                        View snapView = pagerSnapHelper.findSnapView(recyclerView.getLayoutManager());
                        if (snapView == null)
                            return;
                        int index = recyclerView.getLayoutManager().getPosition(snapView);
                        // If the snapped item is already selected, the text is not refreshed
                        // again.
                        if (index < 0 || selectedIndex == index)
                            return;

                        selectedIndex = index;
                        // The continent is written to the application instance, where
                        // getPurchasableItem reads it in the billing step.
                        application.continent = (ProVersion.Continent)(((Pair)regionStatuses.get(index)).first);
                        updateCountryText();
                    }
                });

                // Moves the carousel to the restored selection; selectedIndex itself changes only
                // in the scroll listener.
                itemList.getLayoutManager().smoothScrollToPosition(itemList, null, selectedIndex);

                TextView welcomeTextView = (TextView) findViewById( R.id.welcomeTextView );
                // Hide the welcome message if any item was purchased.
                if (!purchases.isEmpty())
                {
                    welcomeTextView.setVisibility( View.GONE );
                }

                // product key button
                findViewById( R.id.productKeyButton ).setOnClickListener( new ProductKeyClickListener( this, 0 ) );

                findViewById(R.id.nextButton).setOnClickListener(new ActionClickListener(1, this, app));

                findViewById(R.id.cancelButton).setOnClickListener(new ProductKeyClickListener(this, 1));

                break;
            case STATE_CHOOSING_BILLING_PERIOD:
                layoutChooseMaps.setVisibility(View.GONE);
                layoutChooseBillingPeriod.setVisibility(View.VISIBLE);
                layoutPurchaseInProgress.setVisibility(View.GONE);

                // Requires the extra to be present and true; a missing extra gives false.
                promoOffer = getIntent().hasExtra("PROMO_OFFER") && getIntent().getBooleanExtra("PROMO_OFFER", false);

                NavigatorApplication app2 = NavigatorApplication.instance;

                // The plain yearly item is kept separately so its old price can be shown struck
                // through when a discount SKU is used.
                PurchasableItem yearlyItem = getPurchasableItem(true, false);
                PurchasableItem yearlyDiscountItem = getPurchasableItem(true, hasDiscount);
                PurchasableItem monthlyItem = getPurchasableItem(false, hasDiscount);

                // If there is discount, but discount sku is not available, show regular price and compute saving from the regular item.
                if (hasDiscount && (yearlyDiscountItem == null || yearlyDiscountItem.discountPriceText == null))
                    yearlyDiscountItem = getPurchasableItem(true, false);

                if ((yearlyDiscountItem != null) && (monthlyItem != null))
                {
                    TextView discountTextView = (TextView)findViewById(R.id.discountTextView);
                    // For a ".discount" SKU the discount price is compared; otherwise the normal
                    // yearly price is.
                    long regularPrice = yearlyDiscountItem.sku.endsWith(".discount") ? yearlyDiscountItem.discountPriceMicros : yearlyDiscountItem.priceMicros;
                    // Saving against twelve monthly payments, truncated to whole percent. A yearly
                    // price of 60,000,000 micros against a monthly 10,000,000 gives 1 - 60/120 =
                    // 0.5, so 50.
                    int discount = (int)((1.0 - (double)regularPrice / (monthlyItem.priceMicros * 12L)) * 100.0);
                    String yearlyText = new StringBuilder().append(discount).append("%").toString();

                    try
                    {
                        // If formatting the resource fails, the fallback builds an untranslated
                        // text such as "Save 50%".
                        String tempText = yearlyDiscountItem.sku.endsWith(".discount") ? getString(R.string.text_yearly_save_compare_to_monthly, yearlyText) : getString(R.string.text_yearly_save, yearlyText);
                        yearlyText = tempText;
                    }
                    catch (Exception ignore)
                    {
                        yearlyText = "Save " + yearlyText;
                    }

                    discountTextView.setText(yearlyText);

                    TextView priceTagYearlyTextView = (TextView)findViewById(R.id.priceTagYearlyTextView);
                    TextView priceTagMonthlyTextView = (TextView)findViewById(R.id.priceTagMonthlyTextView);

                    priceTagYearlyTextView.setText(yearlyDiscountItem.sku.endsWith(".discount") ? yearlyDiscountItem.discountPriceText : yearlyDiscountItem.priceText);
                    priceTagMonthlyTextView.setText(monthlyItem.priceText);

                    // Yearly price in currency units divided by 12 and truncated to two decimals.
                    // For example, 49,990,000 micros gives 49.99 / 12 = 4.1658, times 100
                    // truncated to 416, and so 4.16.
                    String perMonthPrice = String.valueOf(((int)(((yearlyDiscountItem.sku.endsWith(".discount") ? yearlyDiscountItem.discountPriceMicros : yearlyDiscountItem.priceMicros) / 1000000.0) / 12.0 * 100)) / 100.0);
                    // The currency symbol goes after the number when the yearly price text ends
                    // with it, and before it otherwise, separated by a space, as in "4.16 €" or "$
                    // 4.16".
                    perMonthPrice = yearlyDiscountItem.priceText.endsWith(yearlyDiscountItem.currencySymbol) ? new StringBuilder(perMonthPrice).append(" ").append(yearlyDiscountItem.currencySymbol).toString() :
                            (yearlyDiscountItem.priceText.startsWith(yearlyDiscountItem.currencySymbol) ?
                                    new StringBuilder(yearlyDiscountItem.currencySymbol).append(" ").append(perMonthPrice).toString() :
                                    new StringBuilder(yearlyDiscountItem.currencySymbol).append(" ").append(perMonthPrice).toString());

                    try {
                        String tempText = getString(R.string.text_yearly_per_month, perMonthPrice );
                        perMonthPrice = tempText;
                    } catch (Exception ignore) {
                    }

                    ((TextView)findViewById(R.id.pricePerMonthTextView)).setText(perMonthPrice);

                    // The buy button stays hidden until a billing period is checked.
                    findViewById(R.id.buyButton).setVisibility(View.GONE);

                    // The listener below unchecks the other button itself, so exclusivity does not
                    // depend on the layout.
                    List<RadioButton> billingPeriodRadios = Arrays.asList((RadioButton)findViewById(R.id.monthly_radioButton), (RadioButton)findViewById(R.id.yearly_radioButton));

                    for (RadioButton radioButton : billingPeriodRadios)
                    {
                        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            // Unchecking also fires this listener; only the button that became
                            // checked acts.
                            if (!isChecked)
                                return;

                            // only one billing period can be checked
                            for (RadioButton otherButton : billingPeriodRadios) {
                                if (otherButton != radioButton) {
                                    otherButton.setChecked(false);
                                }
                            }

                            // The period follows the checked button's id, and the trial button is
                            // re-evaluated because it shows only for yearly billing.
                            billingPeriod = radioButton.getId() == R.id.yearly_radioButton ? BillingPeriod.YEARLY : BillingPeriod.MONTHLY;
                            findViewById(R.id.buyButton).setVisibility(View.VISIBLE);

                            updateTrialButtonVisibility();
                        });
                    }

                    // A discount SKU shows the promo text and the regular yearly item's old price.
                    if (yearlyDiscountItem.sku.endsWith(".discount"))
                    {
                        layoutChooseBillingPeriod.findViewById(R.id.promoText).setVisibility(View.VISIBLE);

                        TextView oldPriceTagYearlyTextView = (TextView)layoutChooseBillingPeriod.findViewById(R.id.oldPriceTagYearlyTextView);
                        oldPriceTagYearlyTextView.setVisibility(View.VISIBLE);

                        oldPriceTagYearlyTextView.setText(yearlyItem.oldPriceText);
                        // OR keeps the existing paint flags while adding strike-through.
                        oldPriceTagYearlyTextView.setPaintFlags(oldPriceTagYearlyTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    else
                    {
                        layoutChooseBillingPeriod.findViewById(R.id.promoText).setVisibility(View.GONE);
                        layoutChooseBillingPeriod.findViewById(R.id.oldPriceTagYearlyTextView).setVisibility(View.GONE);
                    }

                    trialButton = (Button)findViewById(R.id.trialButton);
                    trialButton.setOnClickListener( new BuyClickListener( 1, this, app2 ) );

                    findViewById(R.id.buyButton).setOnClickListener( new ItemSelectListener( this, 0 ) );

                    findViewById(R.id.backButton).setOnClickListener( new ItemSelectListener( this, 1 ) );

                    updateTrialButtonVisibility();
                }
                else
                {
                    // With no prices for the continent, the billing step cannot be shown, so a
                    // warning dialog is raised instead.
                    CommonDlgs.createWarningDialogWithButtons( this, R.string.warning_caption, R.string.message_dcf_no_purchases, 0, new DialogClickHandler(app2,2) ).show();
                }

                break;
            case STATE_PURCHASE_IN_PROGRESS:
                layoutChooseMaps.setVisibility(View.GONE);
                layoutChooseBillingPeriod.setVisibility(View.GONE);
                // During a purchase only the progress layout is visible and no controls are
                // rewired.
                layoutPurchaseInProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The theme must be set before super.onCreate and setContentView to apply to the inflated
        // views.
        setTheme( MpfcActivity.getThemeResource( this ) );

        super.onCreate( savedInstanceState );

        NavigatorApplication app = NavigatorApplication.instance;

        if (savedInstanceState != null)
        {
            // Out-of-range indices from the bundle fall back to defaults instead of throwing from
            // values()[index].
            int stateIndex = savedInstanceState.getInt("activity_current_state", 0);

            if (stateIndex >= 0 && stateIndex < ActivityState.values().length)
                state = ActivityState.values()[stateIndex];
            else
                state = ActivityState.STATE_CHOOSING_MAPS;

            // The default 1 is the same index the fallback branch pairs with EUROPE.
            int continentIndex = savedInstanceState.getInt( "current_continent", 1 );
            if( continentIndex >= 0 && continentIndex < ProVersion.Continent.values().length )
            {
                app.continent = ProVersion.Continent.values()[continentIndex];
                selectedContinent = continentIndex;
            }
            else
            {
                app.continent = ProVersion.Continent.EUROPE;
                selectedContinent = 1;
            }

            int billingPeriodIndex = savedInstanceState.getInt("current_billing_period", 0);
            if (billingPeriodIndex >= 0 && billingPeriodIndex < BillingPeriod.values().length)
                billingPeriod = BillingPeriod.values()[billingPeriodIndex];
            else
                billingPeriod = BillingPeriod.YEARLY;
        }
        else
        {
            state = ActivityState.STATE_CHOOSING_MAPS;
            app.continent = ProVersion.Continent.EUROPE;
            selectedContinent = 1;
            billingPeriod = BillingPeriod.YEARLY;
        }
        // the carousel starts at the chosen continent (its index is the continent's ordinal)
        selectedIndex = selectedContinent;

        setContentView( R.layout.activity_buy_pro_version_maps );

        // The three step layouts must be found before updateViewState, which toggles their
        // visibility.
        layoutChooseMaps = (ConstraintLayout)findViewById(R.id.chooseMapsLayout);
        layoutChooseBillingPeriod = (ConstraintLayout)findViewById(R.id.chooseBillingPeriodLayout);
        layoutPurchaseInProgress = (ConstraintLayout)findViewById(R.id.purchaseInProgressLayout);

        // Read before updateViewState because the billing step uses it to choose SKUs.
        hasDiscount = Discounts.hasPromoOffer();

        updateViewState();

        applyPaddingInsets(findViewById(R.id.my_container), true, true, null, getResources(), true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume creates a new single-thread executor. The Handler is bound to the main
        // looper, so anything posted through it runs on the UI thread.
        Executor bgExecutor = Executors.newSingleThreadExecutor();
        final Handler uiHandler = new Handler( Looper.getMainLooper() );

        bgExecutor.execute( new DeferredTask( 2, this, uiHandler ) );
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle)
    {
        NavigatorApplication app = NavigatorApplication.instance;

        // These keys and ordinals must match what onCreate reads. Reordering any of these enums
        // changes what saved values mean.
        bundle.putInt("activity_current_state", state.ordinal());
        bundle.putInt("current_continent", app.continent.ordinal());
        bundle.putInt("current_billing_period", billingPeriod.ordinal());

        super.onSaveInstanceState(bundle);
    }
}
