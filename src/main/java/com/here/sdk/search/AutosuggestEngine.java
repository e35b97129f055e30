package com.here.sdk.search;

import com.here.NativeBase;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.core.threading.TaskHandle;

/**
 * The AutosuggestEngine searches relevant suggestions for a query in the provided area.
 */
public final class AutosuggestEngine extends NativeBase {

    /**
     * Creates AutosuggestEngine instance.
     *
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public AutosuggestEngine() throws InstantiationErrorException {
        // make() runs before the super constructor, so if it throws InstantiationErrorException,
        // no wrapper or disposer exists for a half-built engine.
        this(make());
    }

    /**
     * Every public constructor ends here with a handle; the disposer, declared in the super call,
     * holds no reference to this engine.
     */
    protected AutosuggestEngine(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }

    /**
     * Creates AutosuggestEngine instance.
     *
     * @param engine - SDKNativeEngine to attach this instance to
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public AutosuggestEngine(SDKNativeEngine engine) throws InstantiationErrorException {
        this(make(engine));
    }

    /**
     * Creates AutosuggestEngine instance.
     *
     * @param options contains defaults for this AutosuggestEngine
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public AutosuggestEngine(AutosuggestOptions options) throws InstantiationErrorException {
        this(make(options));
    }

    /**
     * Creates AutosuggestEngine instance.
     *
     * @param engine  - SDKNativeEngine to attach this instance to
     * @param options contains defaults for this AutosuggestEngine
     * @throws InstantiationErrorException in case engine failed to initialize
     **/
    public AutosuggestEngine(SDKNativeEngine engine, AutosuggestOptions options) throws InstantiationErrorException {
        // Each public constructor uses the make overload with the same arguments, so a new
        // argument combination needs both a constructor and a matching make.
        this(make(engine, options));
    }

    /**
     * Returns the default options of this engine.
     *
     * @return the default options
     **/
    public native AutosuggestOptions getDefaultOptions();

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param geoBox       area to search in
     * @param queryPhrase  the query phrase
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoBox geoBox, String queryPhrase, AutosuggestCallback callback);

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param geoBox       area to search in
     * @param queryPhrase  the query phrase
     * @param options      the search options to be used for this request
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoBox geoBox, String queryPhrase, AutosuggestOptions options, AutosuggestCallback callback);

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param geoCircle    area to search in
     * @param queryPhrase  the query phrase
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoCircle geoCircle, String queryPhrase, AutosuggestCallback callback);

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param geoCircle    area to search in
     * @param queryPhrase  the query phrase
     * @param options      the search options to be used for this request
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoCircle geoCircle, String queryPhrase, AutosuggestOptions options, AutosuggestCallback callback);

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param center       area to search in
     * @param queryPhrase  the query phrase
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoCoordinates center, String queryPhrase, AutosuggestCallback callback);

    /**
     * Returns possible suggestions for a query. This is an asynchronous call.
     *
     * @param center       area to search in
     * @param queryPhrase  the query phrase
     * @param options      the search options to be used for this request
     * @param callback     method will be invoked when the search finished
     * @return TaskHandle encapsulating asynchronous task
     **/
    public native TaskHandle suggest(GeoCoordinates center, String queryPhrase, AutosuggestOptions options, AutosuggestCallback callback);

    /**
     * Returns the handle that the protected constructor wraps; a failure surfaces as
     * InstantiationErrorException before any wrapper exists.
     */
    private static native long make() throws InstantiationErrorException;

    private static native long make(SDKNativeEngine engine) throws InstantiationErrorException;

    /**
     * Takes engine first and options second, matching the two-argument public constructor.
     */
    private static native long make(SDKNativeEngine engine, AutosuggestOptions options) throws InstantiationErrorException;

    private static native long make(AutosuggestOptions options) throws InstantiationErrorException;

    /**
     * Static so the disposer can release the handle without an engine instance.
     */
    private static native void disposeNativeHandle(long nativeHandle);
}
