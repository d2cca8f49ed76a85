/*
 * Holds a UTM position as northing, easting, zone number and latitude-band letter, the form
 * Conversions.convertToUtm returns. Equality and hashing cover all four fields.
 */
package us.lanrenix.gpx2map.coord;

/**
 * Immutable class holding a UTM coordinate.
 */
public final class UTM {
  private final double northing;
  private final double easting;
  private final int zone;
  private final char letter;

  public UTM(double northing, double easting, int zone, char letter) {
    this.northing = northing;
    this.easting = easting;
    this.zone = zone;
    this.letter = letter;
  }

  public double getNorthing() { return northing; }
  public double getEasting() { return easting; }
  public int getZone() { return zone; }
  public char getLetter() { return letter; }

  @Override
  public String toString() {
    return northing + "N/" + easting + "E/" + zone + "/" + letter;
  }

  @Override
  public int hashCode() {
    long norh = Double.doubleToLongBits(northing);
    long eash = Double.doubleToLongBits(easting);

    // XOR-folds each coordinate's bit pattern into 32 bits, then mixes in the zone and the
    // letter's char code.
    return ((int)(norh >> 32) ^ (int)(norh & ~0) ^
        (int)(eash >> 32) ^ (int)(eash & ~0) ^
        zone ^ letter);
  }

  /**
   * Coordinates compare exactly with ==; the tests use a distance tolerance instead.
   */
  public boolean equals(UTM other) {
    return northing == other.northing && easting == other.easting &&
        zone == other.zone && letter == other.letter;
  }

  @Override public boolean equals(Object other) {
    return other instanceof UTM && equals((UTM)other);
  }
}
