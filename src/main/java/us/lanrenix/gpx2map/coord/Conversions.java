package us.lanrenix.gpx2map.coord;

/**
 * Static helpers only: converts latitude/longitude to UTM and gives the length in meters of one
 * degree at a given latitude.
 */
public final class Conversions {
  private Conversions() { }

  /**
   * Cosine series in 2, 4 and 6 times the latitude for meters per degree of latitude; at the
   * equator it sums to about 110574.27 m.
   */
  private static final double LAT_LEN_0 = 111132.92;
  private static final double LAT_LEN_2 = -559.82;
  private static final double LAT_LEN_4 = 1.175;
  private static final double LAT_LEN_6 = -0.0023;

  /**
   * Cosine series in 1, 3 and 5 times the latitude for meters per degree of longitude; at the
   * equator it sums to 111319.458 m.
   */
  private static final double LON_LEN_1 = 111412.84;
  private static final double LON_LEN_3 = -93.5;
  private static final double LON_LEN_5 = 0.118;

  private static final double PIOVER180 = Math.PI / 180;
  private static final double K0 = 0.9996;
  private static final double EquatorialRadius = 6378137;
  private static final double EccentricitySquared = 6.6943800e-3;

  // EccentricitySquared raised to the second and to the third power
  private static final double EccentricityFourth = 4.48147235844e-05;
  private static final double EccentricitySixth = 3.0000678926893566e-07;

  public static UTM convertToUtm(LatLon latlon) {
    double lat = latlon.getLatitude();
    double lon = latlon.getLongitude();

    double latRad = lat * PIOVER180;
    double lonRad = lon * PIOVER180;

    // Zones are 6 degrees wide counting from -180; for lon -80, (100 / 6) truncates to 16, giving
    // zone 17.
    int utmzone = (int) ((lon + 180.0) / 6.0) + 1;

    // adjustForNorway:
    if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0) {
      utmzone = 32;
    }

    // Special zones for Svalbard
    if (lat >= 72.0 && lat < 84.0) {
      if (lon >= 0.0 && lon < 9.0) {
        utmzone = 31;
      } else if (lon >= 9.0 && lon < 21.0) {
        utmzone = 33;
      } else if (lon >= 21.0 && lon < 33.0) {
        utmzone = 35;
      } else if (lon >= 33.0 && lon < 42.0) {
        utmzone = 37;
      }
    }

    // This is the central meridian of the zone; zone 17 gives 16 * 6 - 180 + 3 = -81 degrees.
    double lonOrigin = (utmzone - 1) * 6 - 180 + 3;
    double lonOriginRad = lonOrigin * PIOVER180;

    double eccPrimeSquared = (EccentricitySquared) / (1 - EccentricitySquared);

    double N = EquatorialRadius / (Math.sqrt(1-EccentricitySquared*Math.sin(latRad)*Math.sin(latRad)));
    double T = Math.tan(latRad)*Math.tan(latRad);
    double C = eccPrimeSquared*Math.cos(latRad)*Math.cos(latRad);
    // A is the longitude offset from the central meridian, scaled by cos(lat).
    double A = Math.cos(latRad)*(lonRad-lonOriginRad);

    // M = the true distance along the central meridian from the Equator to
    // latitude phi in meters.
    // Note: the constants used in the equations for M are for the WGS84
    // ellipsoid.
    double M = EquatorialRadius
        * ((1 - EccentricitySquared / 4 - 3 * EccentricityFourth / 64
            - 5 * EccentricitySixth / 256)
            * latRad - (3 * EccentricitySquared / 8 + 3 * EccentricityFourth / 32
                + 45 * EccentricitySixth / 1024)
            * Math.sin(2 * latRad) + (15 * EccentricityFourth / 256 + 45
                * EccentricitySixth / 1024)
            * Math.sin(4 * latRad) - (35 * EccentricitySixth / 3072)
            * Math.sin(6 * latRad));

    // Easting
    double easting = K0
        * N
        * (A + (1 - T + C) * A * A * A / 6 + (5 - 18 * T + T * T + 72 * C - 58
            * eccPrimeSquared)
            * A * A * A * A * A / 120) + 500000.0;

    // Northing - assume to be North hemisphere
    double northing = K0
        * (M + N * Math.tan(latRad)
            * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24 + (61 - 58 * T
                + T * T + 600 * C - 330 * eccPrimeSquared)
                * A
                * A
                * A
                * A
                * A
                * A / 720));

    // For southern latitudes M is negative, so a 10,000,000 m false northing keeps the northing
    // positive.
    if (lat < 0) {
      // adjust to southern hemisphere
      northing += 10000000.0;
    }

    // The band letter depends on latitude alone; the zone overrides above do not affect it.
    char utmLetter = latitudeToUtmLetter(lat);

    return new UTM(northing, easting, utmzone, utmLetter);
  }

  /**
   * Returns the latitude band for a given latitude.
   *
   * @param lat the latitude in [-90,90].
   * @return the letter (C through X, excluding I and O), Z for >84 and <-80 deg.
   */
  public static char latitudeToUtmLetter(double lat) {
    // Outside [-80, 84] this returns 'Z', yet convertToUtm still computes northing and easting.
    if (lat > 84.0 || lat < -80.0) {
      return 'Z';
    }

    // Each band is 8 degrees with an inclusive lower bound, so 8.0 gives 'P'; X alone spans the 12
    // degrees from 72 to 84.
    if (lat >= 72.0) {
      return 'X';
    } else if (lat < 72.0 && lat >= 64.0) {
      return 'W';
    } else if (lat < 64.0 && lat >= 56.0) {
      return 'V';
    } else if (lat < 56.0 && lat >= 48.0) {
      return 'U';
    } else if (lat < 48.0 && lat >= 40.0) {
      return 'T';
    } else if (lat < 40.0 && lat >= 32.0) {
      return 'S';
    } else if (lat < 32.0 && lat >= 24.0) {
      return 'R';
    } else if (lat < 24.0 && lat >= 16.0) {
      return 'Q';
    } else if (lat < 16.0 && lat >= 8.0) {
      return 'P';
    } else if (lat < 8.0 && lat >= 0.0) {
      return 'N';
    } else if (lat < 0.0 && lat >= -8.0) {
      return 'M';
    } else if (lat < -8.0 && lat >= -16.0) {
      return 'L';
    } else if (lat < -16.0 && lat >= -24.0) {
      return 'K';
    } else if (lat < -24.0 && lat >= -32.0) {
      return 'J';
    } else if (lat < -32.0 && lat >= -40.0) {
      return 'H';
    } else if (lat < -40.0 && lat >= -48.0) {
      return 'G';
    } else if (lat < -48.0 && lat >= -56.0) {
      return 'F';
    } else if (lat < -56.0 && lat >= -64.0) {
      return 'E';
    } else if (lat < -64.0 && lat >= -72.0) {
      return 'D';
    } else if (lat < -72.0) {
      return 'C';
    }

    // Reached only by NaN, which fails every comparison; with assertions enabled this throws
    // AssertionError, otherwise it returns 'Z'.
    assert(false): "Should have been handled already";
    return 'Z';
  }

  /**
   * Convert degrees to radians.
   *
   * @param degrees any value
   * @return that value converted to radians
   */
  public static double deg2rad(double degrees)
  {
    return (degrees * 2 * (Math.PI) / 360);
  }

  /**
   * Convert radians to degrees.
   *
   * @param radians any value
   * @return that value converted to degrees
   */
  public static double rad2deg(double radians)
  {
    return (radians * 360 / (2 * (Math.PI)));
  }

  /**
   * Returns the length in meters of one degree of latitude at the given latitude in degrees.
   */
  public static double degreeLatToLatMeters(double degreeLat)
  {
    double in = deg2rad(degreeLat);
    return LAT_LEN_0 + LAT_LEN_2 * Math.cos(2 * in) + LAT_LEN_4 * Math.cos(4 * in)
        + LAT_LEN_6 * Math.cos(6 * in);
  }

  /**
   * Returns the length in meters of one degree of longitude at the given latitude; every cosine
   * term is zero at ±90, so it returns 0 at the poles.
   */
  public static double degreeLatToLonMeters(double degreeLat)
  {
    double in = deg2rad(degreeLat);
    return LON_LEN_1 * Math.cos(in) + LON_LEN_3 * Math.cos(3 * in) + LON_LEN_5
        * Math.cos(5 * in);
  }
}
