/*
 * Wraps one Runnable so it can be given either as a Tasks continuation or as a map view redraw
 * callback. Each entry point just passes the runnable to a static helper.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.here.sdk.mapview.MapSurface;
import com.here.sdk.mapview.MapViewInternalHsdk;

public final class RunOnRedraw implements Continuation, MapViewInternalHsdk.RedrawCallback {
    /**
     * Both callbacks hand on this same runnable.
     */
    public final Runnable runnable;

    public RunOnRedraw(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Object then(Task object) {
        return CrashlyticsWorker.d(this.runnable, object);
    }

    @Override
    public final void onRedrawCompleted() {
        MapSurface.b(this.runnable);
    }
}
