/*
 * Runnable that does one of two jobs, chosen by type. Type 0 polls billing data for a SKU and then
 * hands off to a UsbImportTask on the UI thread. Type 2 reports POI results found along the route,
 * or an empty result, to a listener. Other types do nothing.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.BuyDialogFragment;
import com.altevo.navigator.mapmanager.UsbImportTask;
import com.altevo.navigator.routeinfo.NavigationCompleteInfo;
import com.altevo.navigator.search.NearestPOIAlongRoute;

import java.util.ArrayList;
import java.util.List;


public final class MultiTaskRunnable implements Runnable {
	public final int type;
	public final Object target;
	public final Object payload;
	public final Object subject;
	public final Object extra;

	/**
	 * The two constructors differ only in argument order; this one takes subject as a String in
	 * last place.
	 */
	public MultiTaskRunnable(int type, Object target, Object payload, Object extra, String subject) {
		this.type = type;
		this.target = target;
		this.payload = payload;
		this.subject = subject;
		this.extra = extra;
	}

	public MultiTaskRunnable(Object target, Object subject, Object payload, Object extra, int type) {
		this.type = type;
		this.target = target;
		this.subject = subject;
		this.payload = payload;
		this.extra = extra;
	}

	@Override
	public final void run() {
		switch (this.type) {
			case 0:
				BuyDialogFragment buyDialogFragment = (BuyDialogFragment) this.target;
				String sku = (String) this.subject;
				FragmentActivity activity = (FragmentActivity) this.payload;
				FragmentManager manager = (FragmentManager) this.extra;
				buyDialogFragment.skuDetails = NavigatorApplication.instance.getBillingHelper().findSku(sku);
				// wait until the billing data for the sku is available
				while (buyDialogFragment.skuDetails == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt ends this wait early, and catching it clears the interrupt
						// flag, so the purchase wait below still runs. skuDetails can therefore
						// still be null when the task is posted.
						break;
					}
					buyDialogFragment.skuDetails = NavigatorApplication.instance.getBillingHelper().findSku(sku);
				}
				// then until the purchase has ended
				buyDialogFragment.purchaseResult = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(sku);
				while (buyDialogFragment.purchaseResult == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
					buyDialogFragment.purchaseResult = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(sku);
				}
				// The UsbImportTask is run on the activity's UI thread.
				activity.runOnUiThread(new UsbImportTask(buyDialogFragment, manager, sku, 0));
				return;
			case 2:
				NearestPOIAlongRoute nearestPOIAlongRoute = (NearestPOIAlongRoute) this.target;
				ArrayList results = (ArrayList) this.payload;
				String firstText = (String) this.subject;
				String secondText = (String) this.extra;
				// Emptiness is judged by the fragment's own results field. When that is null or
				// empty, onEmpty fires only if the NavigationCompleteInfo total is below 200000;
				// otherwise nothing is reported.
				if (nearestPOIAlongRoute.results == null || nearestPOIAlongRoute.results.isEmpty()) {
					if (NavigationCompleteInfo.getInstance().total < 200000) {
						nearestPOIAlongRoute.listener.onEmpty();
						return;
					}
					return;
				}
				nearestPOIAlongRoute.listener.onResults(results, firstText, secondText);
				return;
		}
	}
}
