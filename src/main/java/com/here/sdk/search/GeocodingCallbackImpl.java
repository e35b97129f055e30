/*
 * Backs the GeocodingCallback interface with a native object. onSearchCompleted is forwarded to
 * native code, and the handle is released through a Disposer that calls the static
 * disposeNativeHandle.
 */
package com.here.sdk.search;

import com.here.NativeBase;

import java.util.List;

/**
 * Native implementation of {@link GeocodingCallback}.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
class GeocodingCallbackImpl extends NativeBase implements GeocodingCallback
{

    protected GeocodingCallbackImpl(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }

    private static native void disposeNativeHandle(long nativeHandle);

    // Delivers the error and the geocoding results together in one native call.
    @Override
    public native void onSearchCompleted(SearchError searchError, List<GeocodingResult> geocodingResults);
}
