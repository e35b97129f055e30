package com.here.sdk.search;

import com.here.NativeBase;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationErrorException;

/**
 * The GeocodingEngine geocodes search queries to return a list of matching locations.
 */
public final class GeocodingEngine extends NativeBase {

    /**
     * Creates GeocodingEngine instance.
     *
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public GeocodingEngine() throws InstantiationErrorException {
        // make() is evaluated before the super constructor, so an InstantiationErrorException
        // leaves no half-built wrapper and no registered disposer.
        this(make());
    }

    /**
     * Every public constructor ends here; the disposer, declared in the super call, holds no
     * reference to this engine.
     */
    protected GeocodingEngine(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }

    /**
     * Creates GeocodingEngine instance.
     *
     * @param engine - SDKNativeEngine to attach this instance to
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public GeocodingEngine(SDKNativeEngine engine) throws InstantiationErrorException {
        this(make(engine));
    }

    /**
     * Creates GeocodingEngine instance.
     *
     * @param options contains defaults for this GeocodingEngine
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public GeocodingEngine(GeocodingOptions options) throws InstantiationErrorException {
        this(make(options));
    }

    /**
     * Creates GeocodingEngine instance.
     *
     * @param engine  - SDKNativeEngine to attach this instance to
     * @param options contains defaults for this GeocodingEngine
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public GeocodingEngine(SDKNativeEngine engine, GeocodingOptions options) throws InstantiationErrorException {
        // Passes engine before options, the order the matching make overload declares.
        this(make(engine, options));
    }

    /**
     * Returns the default options of this engine.
     *
     * @return the default options
     **/
    public native GeocodingOptions getDefaultOptions();

    /**
     * Performs forward geocoding.
     *
     * @param box         area to search in
     * @param queryPhrase free-form query
     * @param callback    the client callback to be called when the asynchronous call finishes
     **/
    public native void searchLocations(GeoBox box, String queryPhrase, GeocodingCallback callback);

    /**
     * Performs forward geocoding.
     *
     * @param box         area to search in
     * @param queryPhrase free-form query
     * @param options     the search options to be used for this request
     * @param callback    the client callback to be called when the asynchronous call finishes
     **/
    public native void searchLocations(GeoBox box, String queryPhrase, GeocodingOptions options, GeocodingCallback callback);

    /**
     * Performs forward geocoding.
     *
     * @param circle      area to search in
     * @param queryPhrase free-form query
     * @param callback    the client callback to be called when the asynchronous call finishes
     **/
    public native void searchLocations(GeoCircle circle, String queryPhrase, GeocodingCallback callback);

    /**
     * Performs forward geocoding.
     *
     * @param circle      area to search in
     * @param queryPhrase free-form query
     * @param options     the search options to be used for this request
     * @param callback    the client callback to be called when the asynchronous call finishes
     **/
    public native void searchLocations(GeoCircle circle, String queryPhrase, GeocodingOptions options, GeocodingCallback callback);

    /**
     * Returns the handle that the protected constructor wraps; a failure is thrown before any
     * wrapper exists.
     */
    private static native long make() throws InstantiationErrorException;

    private static native long make(SDKNativeEngine engine) throws InstantiationErrorException;

    private static native long make(SDKNativeEngine engine, GeocodingOptions options) throws InstantiationErrorException;

    private static native long make(GeocodingOptions options) throws InstantiationErrorException;

    /**
     * Static so the handle can be released without a GeocodingEngine instance.
     */
    private static native void disposeNativeHandle(long nativeHandle);
}
