package com.here.sdk.routing;

import com.here.NativeBase;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;

import java.util.List;

/**
 * RouteLeg represents a leg of the route.
 */
public final class RouteLeg extends NativeBase {

    /**
     * Built from a handle owned by native code; the disposer captures no instance, because a class
     * declared in a super call has none.
     */
    protected RouteLeg(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }

    /**
     * Static, taking the handle as its only input, so no wrapper instance is needed to release it.
     */
    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * Returns the maneuvers along this route leg.
     *
     * @return maneuvers
     **/
    public native List<Maneuver> getManeuvers();

    /**
     * Returns the length of this route leg.
     *
     * @return length of the route leg in meters
     **/
    public native int getLengthInMeters();

    /**
     * @return the base duration of this leg in seconds
     **/
    public native int getBaseTimeInSeconds();

    /**
     * @return the traffic duration of this leg in seconds
     **/
    public native int getTrafficTimeInSeconds();

    /**
     * @return the duration of this leg in seconds
     **/
    public native int getTravelTimeInSeconds();

    /**
     * Returns the geographic bounding box for the route leg.
     *
     * @return a geographic box containing the route leg
     **/
    public native GeoBox getBoundingBox();

    /**
     * Returns the geographic coordinates for the route leg.
     *
     * @return list of geographic coordinates along the route leg
     **/
    public native List<GeoCoordinates> getShape();

    /**
     * Returns the transport mode of this route leg.
     *
     * @return the transport mode
     **/
    public native TransportMode getTransportMode();

    /**
     * Package-private, like Link itself, so only code in the routing package can reach the
     * guidance maneuvers and links.
     */
    native List<Maneuver> getGuidanceManeuvers();

    native List<Link> getLinks();
}
