package com.here.sdk.routing;

import java.util.Objects;

/** The DirectedPvid contains information that identifies a section of map */
final class DirectedPvid {

  /**
   * This field contains an indicator of the direction traveled of the link relative to the node
   * order.
   */
  TravelDirection travelDirection;

  /**
   * This field contains a unique identifier to a link for the route.
   */
  long pvid;

  DirectedPvid(TravelDirection travelDirection, long pvid) {
    this.travelDirection = travelDirection;
    this.pvid = pvid;
  }


/**
 * The class is final, so the instanceof test keeps equals symmetric.
 */
@Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DirectedPvid)) {
      return false;
    }
    DirectedPvid other = (DirectedPvid) obj;
    return Objects.equals(this.travelDirection, other.travelDirection)
           && this.pvid == other.pvid;
  }

  /**
   * Hash agrees with equals: a null direction adds 0, and pvid folds its high and low halves, e.g.
   * pvid 0x100000005 gives 1 ^ 5 = 4.
   */
  @Override
  public int hashCode() {
    int result = 7;
    result = 31 * result + ((this.travelDirection != null) ? this.travelDirection.hashCode() : 0);
    result = 31 * result + ((int) (this.pvid ^ (this.pvid >>> 32)));
    return result;
  }
}
