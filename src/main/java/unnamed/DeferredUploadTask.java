/*
 * Serves two unrelated callbacks with one set of untyped slots and a long, whose meaning depends
 * on which constructor ran. The string constructor stores Crashlytics report data for handle, and
 * the Uploader constructor stores events and a TransportContext for execute. Each entry point
 * casts the slots back to the types its own constructor stored, so an instance must only be used
 * through the interface that matches its constructor.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class DeferredUploadTask implements Deferred.DeferredHandler, SynchronizationGuard.CriticalSection {
    /**
     * Shared slots: primary is a name or an Uploader, secondary a report file or an event
     * Iterable, tertiary session data or a TransportContext, depending on the constructor.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final long timestamp;

    public DeferredUploadTask(String name , String reportFile, long timestamp, StaticSessionData staticSessionData){
        this.primary = name;
        this.secondary = reportFile;
        this.timestamp = timestamp;
        this.tertiary = staticSessionData;
    }

    public DeferredUploadTask(Uploader uploader, Iterable iterable, TransportContext transportContext, long timestamp) {
        this.primary = uploader;
        this.secondary = iterable;
        this.tertiary = transportContext;
        this.timestamp = timestamp;
    }

    @Override
    public Object execute(){
        Uploader uploader = (Uploader) this.primary;
        Iterable events = (Iterable) this.secondary;
        TransportContext backendResponse = (TransportContext) this.tertiary;
        EventStore eventStore = uploader.c;
        // The events go to the store's U0 first. Then t0 gets uploader.g.a() plus timestamp,
        // together with the transport context; for example, 1000 from g.a() and a timestamp of 500
        // pass 1500.
        eventStore.U0(events);
        eventStore.t0(uploader.g.a() + timestamp, backendResponse);
        return null;
    }

    @Override
    public void handle(Provider provider) {
        // Forwards the name, report file, timestamp and session data from the first constructor to
        // CrashlyticsNativeComponentDeferredProxy.a, along with the provider passed in.
        CrashlyticsNativeComponentDeferredProxy.a((String)this.primary, (String)this.secondary, this.timestamp, (StaticSessionData)this.tertiary, provider);
    }
}
