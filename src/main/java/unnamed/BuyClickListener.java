/*
 * Handles buy and route-list buttons by type, casting target and argument to the screen and object
 * each type expects. Type 0 reads the checked radio button of the premium dialog, turns its tag
 * into a subscription SKU and starts the purchase. Type 1 takes the SKU from the app's continent,
 * puts the subscription screen into its in-progress state, starts the purchase and runs a
 * DeferredTask on a one-thread executor. Type 2 toggles a place as a via point through the
 * adapter's listener.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BuyPremiumFeatureDlg;
import com.altevo.navigator.billing.BuyProVersionMapsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Buy buttons; the type selects the screen. 0: the premium features dialog buys the chosen
 * feature; 1: the subscription screen buys the chosen continent's yearly subscription with the
 * trial, and task 3 waits for the result.
 */
public final class BuyClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public BuyClickListener(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /** The yearly subscription with the trial of app.continent. */
    private static String trialSku(NavigatorApplication app) {
        // Any continent without its own case, including South Asia, gets the South Asia
        // subscription.
        switch (app.continent) {
            case AFRICA: return "subscription_africa";
            case EUROPE: return "subscription_europe";
            case LATIN_AMERICA: return "subscription_latin_america";
            case MIDDLE_EAST: return "subscription_middle_east";
            case NORTH_AMERICA: return "subscription_america";
            case NORTH_EAST_ASIA: return "subscription_north_east_asia";
            case OCEANIA: return "subscription_oceania";
            default: return "subscription_south_asia";
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                BuyPremiumFeatureDlg dialog = (BuyPremiumFeatureDlg) this.target;
                NavigatorApplication app = (NavigatorApplication) this.argument;
                String chosen = null;
                // Should more than one button be checked, the last in the map's order wins; with
                // none checked, chosen stays null and nothing is bought.
                for (Object entry : dialog.radioButtonsByTag.entrySet()) {
                    java.util.Map.Entry e = (java.util.Map.Entry) entry;
                    if (((RadioButton) e.getValue()).isChecked())
                        chosen = (String) e.getKey();
                }
                if (chosen == null || dialog.getActivity() == null)
                    return;
                // Tags with or without the prefix give the same SKU: "europe" and
                // "subscription_europe" both become "subscription_europe".
                String sku = chosen.startsWith("subscription_") ? chosen : "subscription_" + chosen;
                app.getBillingHelper().purchase(dialog.getActivity(), sku);
                dialog.dismiss();
                return;
            }
            case 1: {
                BuyProVersionMapsActivity activity = (BuyProVersionMapsActivity) this.target;
                NavigatorApplication app = (NavigatorApplication) this.argument;
                activity.selectedSku = trialSku(app);
                // Reset to null, the value for a purchase still running, so the waiting task does
                // not read the outcome of an earlier try.
                activity.purchaseResult = null;
                activity.state = BuyProVersionMapsActivity.ActivityState.STATE_PURCHASE_IN_PROGRESS;
                // The view shows the in-progress state before the billing flow opens.
                activity.updateViewState();
                app.getBillingHelper().purchase(activity, activity.selectedSku);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new DeferredTask(3, activity, app));
                // shutdown lets the queued task run to its end and then stops the thread, so no
                // executor is left over per click.
                executor.shutdown();
                return;
            }
            case 2: {
                // A row of the places along the route: made the via point, or removed as one.
                com.altevo.navigator.map.NearestPoiRouteDialogAdapter adapter = (com.altevo.navigator.map.NearestPoiRouteDialogAdapter) this.target;
                if (adapter.itemClickListener != null)
                    adapter.itemClickListener.onWaypointToggle((com.altevo.navigator.search.RealtimeNearestResult) this.argument);
                return;
            }
            default:
                return;
        }
    }
}
