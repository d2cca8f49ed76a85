/*
 * Turns a text file or classpath resource of test coordinates into Equivalence pairs, one per
 * line, each an input LatLon and its expected UTM. Every iterator() call opens a fresh reader, so
 * the loader can be iterated again. Reading is lazy: hasNext buffers one line, next parses and
 * clears it, and the reader is closed once input ends. A line looks like: 39 -80 northing:
 * 4317252.164719 easting: 586592.678028 zone: 17 letter: S.
 */
package us.lanrenix.gpx2map.coord.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.NoSuchElementException;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.coord.UTM;

public class ConversionsTestCoordLoader implements Iterable<ConversionsTestCoordLoader.Equivalence> {

  private final File coordsFile;
  private final URL coordsResource;

  public ConversionsTestCoordLoader(File coordsFile) {
    this.coordsFile = coordsFile;
    this.coordsResource = null;
  }

  public ConversionsTestCoordLoader(URL coordsResource) {
    this.coordsResource = coordsResource;
    this.coordsFile = null;
  }

  /**
   * The file wins if set. Open failures surface as IllegalStateException, and with neither source
   * set, iteration fails.
   */
  @Override public Iterator<Equivalence> iterator() {
    try {
      if (coordsFile != null) {
        return new EquivIterator(new BufferedReader(new FileReader(coordsFile)));
      } else if (coordsResource != null) {
        return new EquivIterator(new BufferedReader(new InputStreamReader(coordsResource.openStream())));
      }
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }

    throw new IllegalStateException("bad construction");
  }

  private class EquivIterator implements Iterator<Equivalence> {
    private BufferedReader reader;
    private String line;

    private EquivIterator(BufferedReader reader) {
      this.reader = reader;
      this.line = null;
    }

    /**
     * Repeated calls do not skip lines, since a buffered line is reused. After the end of input
     * the reader is nulled, so later calls return false.
     */
    public boolean hasNext() {
      if (reader == null) {
        return false;
      } else if (line != null) {
        return true;
      }

      try {
        line = reader.readLine();
        if (line == null) {
          reader.close();
          reader = null;
        }
      } catch (IOException ex) {
        throw new IllegalStateException(ex);
      }

      if (line != null) {
        return true;
      }

      return false;
    }

    /**
     * Only hasNext fills line, so hasNext must be called before each next.
     */
    public Equivalence next() {
      if (line == null) {
        throw new NoSuchElementException();
      }

      // A leading space yields an empty first token and 11 items, so such a line is rejected.
      String[] items = line.split(" +");
      if (items.length != 10) {
        throw new IllegalStateException("bad input: " + line);
      }

      double lat = new Double(items[0]);
      double lon = new Double(items[1]);
      LatLon latlon = new LatLon(lat, lon);

      // These label checks run only with assertions enabled; otherwise only token positions
      // matter.
      assert(items[2].equals("northing:"));
      double northing = new Double(items[3]);
      assert(items[4].equals("easting:"));
      double easting = new Double(items[5]);
      assert(items[6].equals("zone:"));
      int zone = new Integer(items[7]);
      assert(items[8].equals("letter:"));
      assert(items[9].length() == 1);
      char letter = items[9].charAt(0);

      UTM utm = new UTM(northing, easting, zone, letter);

      line = null;

      return new Equivalence(latlon, utm);
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  public static class Equivalence {
    public final LatLon input;
    public final UTM expected;

    public Equivalence(LatLon input, UTM expected) {
      this.input = input;
      this.expected = expected;
    }
  }
}
