/*
 * Holds a kind code and three objects so that one class can act as a tasks Continuation, a
 * SynchronizationGuard critical section or a car-app RemoteCall. Each entry point casts the three
 * fields to the types it needs and passes them on, so the caller must fill them to suit the entry
 * point it uses.
 */
package unnamed;

import androidx.car.app.IOnDoneCallback;
import androidx.car.app.utils.RemoteUtils;
import androidx.core.os.CancellationSignal;
import androidx.transition.Transition;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public final class MultiCallback implements Continuation, SynchronizationGuard.CriticalSection, CancellationSignal.OnCancelListener, RemoteUtils.RemoteCall {
    public final int kind;
    /**
     * What these three hold depends on which method is called; a mismatch throws
     * ClassCastException at the cast.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public MultiCallback(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    public void a() {
        Runnable runnable = (Runnable) this.primary;
        Transition transition = (Transition) this.secondary;
        Runnable runnable2 = (Runnable) this.tertiary;
        // With no primary runnable, transition.e() runs and then the tertiary runnable. Otherwise
        // only the primary runnable runs, and the transition and tertiary are left alone.
        if (runnable == null) {
            transition.e();
            runnable2.run();
            return;
        }
        runnable.run();
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 3:
                IOnDoneCallback iOnDoneCallback = (IOnDoneCallback) this.primary;
                String str = (String) this.tertiary;
                // Kind 3 passes the secondary object through as is; every other kind casts it to
                // Throwable.
                return RemoteUtils.e(iOnDoneCallback, this.secondary, str);
            default:
                return RemoteUtils.b((IOnDoneCallback) this.primary, (Throwable) this.secondary, (String) this.tertiary);
        }
    }

    @Override
    public final Object g() {
        final DefaultScheduler defaultScheduler = (DefaultScheduler) this.primary;
        final TransportContext transportContext = (TransportContext) this.secondary;
        final EventInternal eventInternal = (EventInternal) this.tertiary;
        Logger logger = DefaultScheduler.f;
        // Both calls run in this order on the same scheduler, and null is returned to the guard.
        defaultScheduler.d.E0(transportContext, eventInternal);
        defaultScheduler.a.a(transportContext, 1);
        return null;
    }

    @Override
    public final Object then(Task task) {
        // The completed task is forwarded along with the completion source, flag and token source
        // held in the fields.
        return CrashlyticsTasks.a((TaskCompletionSource) this.primary, (AtomicBoolean) this.secondary, (CancellationTokenSource) this.tertiary, task);
    }
}
