package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

import java.util.List;
import java.util.Objects;

/**
 * The Link contains information that identifies a section of map.
 */
final class Link {

  /**
   * This field contains a PVID and traversing direction.
   */
  DirectedPvid directedPvid;

  /**
   * This contains the list of coordinate pairs that define the link geometry.
   */
  List<GeoCoordinates> shape;

  /**
   * This contains the length of the link in meters.
   */
  int lengthInMeters;

  /**
   * Contains dynamic speed information for this link.
   */
  DynamicSpeedInfo dynamicSpeedInfo;

  Link(DirectedPvid directedPvid, List<GeoCoordinates> shape, int lengthInMeters, DynamicSpeedInfo dynamicSpeedInfo) {
    this.directedPvid = directedPvid;
    this.shape = shape;
    this.lengthInMeters = lengthInMeters;
    this.dynamicSpeedInfo = dynamicSpeedInfo;
  }


/**
 * Shape compares element by element through List.equals, so two links with equal points in the
 * same order match even when the lists are different objects.
 */
@Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Link)) {
      return false;
    }
    Link other = (Link) obj;
    return Objects.equals(this.directedPvid, other.directedPvid)
           && Objects.equals(this.shape, other.shape)
           && this.lengthInMeters == other.lengthInMeters
           && Objects.equals(this.dynamicSpeedInfo, other.dynamicSpeedInfo);
  }

  /**
   * Uses the same four fields as equals, so equal links hash alike; lengthInMeters is added as it
   * is, and null fields add 0.
   */
  @Override
  public int hashCode() {
    int result = 7;
    result = 31 * result + ((this.directedPvid != null) ? this.directedPvid.hashCode() : 0);
    result = 31 * result + ((this.shape != null) ? this.shape.hashCode() : 0);
    result = 31 * result + lengthInMeters;
    result = 31 * result + ((this.dynamicSpeedInfo != null) ? this.dynamicSpeedInfo.hashCode() : 0);
    return result;
  }
}
