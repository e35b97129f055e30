/*
 * Starts a store purchase of the continent's monthly or yearly item through the phone's map
 * activity. A background thread then polls the billing helper every 500 ms until it reports a
 * result for that SKU. The outcome is handed to the main thread. There a failure shows a toast,
 * and a success pops two car screens and wakes whatever is waiting on the application.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarToast;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.ContinentDetailScreen;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.map.MapActivity;
import com.altevo.utils.billing.PurchaseResult;

/**
 * The continent's subscription buttons (parked only): 0 monthly, 1 yearly. The store's purchase
 * runs on the phone's app; once it has ended, the start-up that waits for it goes on.
 */
public final class PurchaseClickListener implements OnClickListener {
    public final ContinentDetailScreen screen;
    public final int code;

    public PurchaseClickListener(ContinentDetailScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        PurchasableItem item = code == 0 ? screen.monthlyItem : screen.yearlyItem;
        Activity activity = MapActivity.instance;
        // Without the chosen item or a live map activity there is nothing to buy through, so only
        // a toast is shown and no purchase starts.
        if (item == null || activity == null) {
            CarToast.makeText(screen.getCarContext(), "Billing not available", CarToast.LENGTH_LONG).show();
            return;
        }
        String sku = item.sku;
        BillingHelper billing = NavigatorApplication.instance.getBillingHelper();
        billing.purchase(activity, sku);
        new Thread(() -> {
            PurchaseResult result = billing.getPurchaseResult(sku);
            // Polls until a result exists for the SKU; an interrupt ends the thread with no toast
            // and no wake-up.
            while (result == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                result = billing.getPurchaseResult(sku);
            }
            // ALREADY_PURCHASED counts as bought, so an item that is already owned leads on the
            // same way as a new purchase.
            boolean bought = result == PurchaseResult.SUCCESS || result == PurchaseResult.ALREADY_PURCHASED;
            // The toast and the screen pops are posted to the main looper because the poll runs
            // off it.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!bought) {
                    CarToast.makeText(screen.getCarContext(), "Purchase failed", CarToast.LENGTH_LONG).show();
                    return;
                }
                // the detail and the continent grid go; the start-up checks the purchase again
                ScreenManager screenManager = screen.getCarContext().getCarService(ScreenManager.class);
                screenManager.pop();
                screenManager.pop();
                NavigatorApplication.instance.wakeWaiters();
            });
        }, "MF Auto purchase").start();
    }
}
