/*
 * Binds the TangramPlatformBridge interface to native code. Every operation is a native method
 * that acts on the handle held by NativeBase, from reading assets and system fonts to controlling
 * rendering and subscribing to network-state updates.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

import java.util.List;

/**
 * Native implementation of {@link TangramPlatformBridge}.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
class TangramPlatformBridgeImpl extends NativeBase implements TangramPlatformBridge
{

    protected TangramPlatformBridgeImpl(long nativeHandle) {
        // Passes the handle to NativeBase along with a Disposer whose only job is to forward that
        // handle to the static native release routine.
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }

    private static native void disposeNativeHandle(long nativeHandle);
    @Override
    public native void dispose();

    /**
     * @param path asset path
     * @return asset contents
     **/
    @Override
    public native byte[] readAsset(String path);

    /**
     * @param fontName Parameter 1
     * @param fontStyle Parameter 2
     * @param fontLang Parameter 3
     * @return font data
     **/
    @Override
    public native byte[] readSystemFont(String fontName, String fontStyle, String fontLang);

    /**
     * @return system fallback fonts
     **/
    @Override
    public native List<String> readSystemFallbackFonts();

    @Override
    public native void setContinuousRendering(boolean active);

    @Override
    public native void requestRender();

    // Subscription is paired with unsubscribeFromNetworkStateUpdate, which takes the same
    // NetworkStateCallback type.
    @Override
    public native void subscribeForNetworkStateUpdate(NetworkStateCallback pNetworkStateCallback);

    @Override
    public native void unsubscribeFromNetworkStateUpdate(NetworkStateCallback pNetworkStateCallback);
}
