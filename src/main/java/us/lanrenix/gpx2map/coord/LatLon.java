/*
 * Holds one latitude/longitude point. A longitude just outside [-180,180] is folded back into
 * range when the point is built. Equality and a matching hash let points serve as HashMap keys,
 * and strict north/east comparisons are provided.
 */
package us.lanrenix.gpx2map.coord;

/**
 * Immutable class holding a latitude/longitude.
 */
public final class LatLon {
  private final double latitude;
  private final double longitude;

  /**
   * The longitude shifts by at most one 360: -190 becomes 170 and 200 becomes -160. The latitude
   * is stored unchanged.
   */
  public LatLon(double latitude, double longitude) {
    if (longitude < -180) {
      longitude = longitude + 360;
    } else if (longitude > 180) {
      longitude = longitude - 360;
    }

    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() { return latitude; }
  public double getLongitude() { return longitude; }

  @Override
  public String toString() {
    return latitude + "N/" + longitude + "E";
  }

  @Override
  public int hashCode() {
    // Each double's 64-bit pattern is folded to 32 bits by XORing its halves.
    long lat = Double.doubleToLongBits(latitude);
    long lon = Double.doubleToLongBits(longitude);

    return (
        (int)(lat >> 32) ^ (int)(lat & ~0) ^
        (int)(lon >> 32) ^ (int)(lon & ~0));
  }

  public boolean equals(LatLon other) {
    return latitude == other.latitude && longitude == other.longitude;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof LatLon && equals((LatLon)other);
  }

  public boolean northOf(LatLon other) {
    return latitude > other.latitude;
  }

  public boolean eastOf(LatLon other) {
    return longitude > other.longitude;
  }
}
