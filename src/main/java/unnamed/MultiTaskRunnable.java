package unnamed;

import androidx.car.app.IOnDoneCallback;
import androidx.car.app.utils.RemoteUtils;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.tracing.Trace;
import androidx.work.Configuration;
import androidx.work.ConfigurationKt$createDefaultTracer$tracer$1;
import androidx.work.Operation;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.BuyDialogFragment;
import com.altevo.navigator.mapmanager.UsbImportTask;
import com.altevo.navigator.routeinfo.NavigationCompleteInfo;
import com.altevo.navigator.search.NearestPOIAlongRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import kotlin.jvm.functions.Function0;

/**
 * One Runnable for unrelated small jobs with four object slots. The type selects the branch, and
 * each slot must match the cast in that branch.
 */
public final class MultiTaskRunnable implements Runnable {
	public final int type;
	public final Object target;
	public final Object payload;
	public final Object subject;
	public final Object extra;

	/**
	 * In this constructor subject is the fifth argument and extra the fourth. The next constructor
	 * takes subject second and the type last.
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

	/**
	 * This constructor always builds type 3. The tracer argument is not stored.
	 */
	public MultiTaskRunnable(ConfigurationKt$createDefaultTracer$tracer$1 tracer, String label, Function0 block, MutableLiveData state, CallbackToFutureAdapter.Completer completer) {
		this.type = 3;
		this.subject = label;
		this.target = block;
		this.payload = state;
		this.extra = completer;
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
						break;
					}
					buyDialogFragment.skuDetails = NavigatorApplication.instance.getBillingHelper().findSku(sku);
				}
				// The dialog work is handed back to the UI thread.
				activity.runOnUiThread(new UsbImportTask(buyDialogFragment, manager, sku, 0));
				return;
			case 1:
				DefaultScheduler defaultScheduler = (DefaultScheduler) this.target;
				TransportContext transportContext = (TransportContext) this.subject;
				TransportScheduleCallback transportScheduleCallback = (TransportScheduleCallback) this.payload;
				EventInternal eventInternal = (EventInternal) this.extra;
				Logger logger = DefaultScheduler.f;
				try {
					TransportBackend transportBackend = defaultScheduler.c.a(transportContext.getBackendName());
					// An unregistered backend is reported to the callback as an
					// IllegalArgumentException rather than thrown.
					if (transportBackend == null) {
						String error = "Transport backend '" + transportContext.getBackendName() + "' is not registered";
						logger.warning(error);
						transportScheduleCallback.onSchedule(new IllegalArgumentException(error));
						return;
					}
					defaultScheduler.e.b(new MultiCallback(1, defaultScheduler, transportContext, transportBackend.decorate(eventInternal)));
					// The callback gets null once the event is queued. Any exception from lookup
					// or queueing is passed to it instead.
					transportScheduleCallback.onSchedule(null);
					return;
				} catch (Exception e2) {
					logger.warning("Error scheduling event " + e2.getMessage());
					transportScheduleCallback.onSchedule(e2);
					return;
				}
			case 2:
				NearestPOIAlongRoute nearestPOIAlongRoute = (NearestPOIAlongRoute) this.target;
				ArrayList results = (ArrayList) this.payload;
				String firstText = (String) this.subject;
				String secondText = (String) this.extra;
				if (nearestPOIAlongRoute.results == null || nearestPOIAlongRoute.results.isEmpty()) {
					// onEmpty is reported only while the total is below 200000. Otherwise empty
					// results produce no callback at all.
					if (NavigationCompleteInfo.getInstance().total < 200000) {
						nearestPOIAlongRoute.listener.onEmpty();
						return;
					}
					return;
				}
				nearestPOIAlongRoute.listener.onResults(results, firstText, secondText);
				return;
			case 3:
				String label = (String) this.subject;
				Function0 block = (Function0) this.target;
				MutableLiveData state = (MutableLiveData) this.payload;
				CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.extra;
				// Tracing is read once, so endSection always pairs with beginSection even if
				// tracing is toggled during the block.
				boolean tracing = Trace.isEnabled();
				try {
					if (tracing) {
						android.os.Trace.beginSection(Trace.e(label));
					}
					try {
						// Any Throwable from the block becomes FAILURE in both the LiveData and
						// the future. Success posts the same SUCCESS to both.
						block.invoke();
						Operation.State.SUCCESS success = Operation.SUCCESS;
						state.postValue(success);
						completer.set(success);
					} catch (Throwable th) {
						state.postValue(new Operation.State.FAILURE(th));
						completer.setException(th);
					}
				} finally {
					if (tracing) {
						android.os.Trace.endSection();
					}
				}
				return;
			case 4:
				RemoteUtils.a((Lifecycle) this.target, (IOnDoneCallback) this.payload, (String) this.subject, (RemoteUtils.HostCall) this.extra);
				return;
			case 5:
				List schedulers = (List) this.target;
				WorkGenerationalId workGenerationalId = (WorkGenerationalId) this.subject;
				// The work id is cancelled in every scheduler before the same list is used to
				// schedule again.
				for (Object scheduler : schedulers) {
					((Scheduler) scheduler).cancel(workGenerationalId.a);
				}
				Schedulers.schedule((Configuration) this.payload, (WorkDatabase) this.extra, schedulers);
				return;
			default:
				UserMetadata.c((UserMetadata) this.target, (String) this.subject, (Map) this.payload, (List) this.extra);
				return;
		}
	}
}
