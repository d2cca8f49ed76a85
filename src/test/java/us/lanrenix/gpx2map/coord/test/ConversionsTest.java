/*
 * JUnit 3 tests that check Conversions.convertToUtm against known UTM values. One test covers two
 * inline points; the other covers every line of a classpath text resource read through
 * ConversionsTestCoordLoader. Both pass each result through delta, which requires the zone and
 * letter to match exactly and measures the planar distance between the expected and computed
 * northing/easting. That distance must stay below 1e-6.
 */
package us.lanrenix.gpx2map.coord.test;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.coord.Conversions;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.coord.UTM;

////////////////////////////////////////////////////////////////////////////////
//
// Unit tests for class Conversions
//
////////////////////////////////////////////////////////////////////////////////
public class ConversionsTest extends TestCase
{

    public ConversionsTest(String name)
    {
        super(name);
    }

    // a quick test of a few random points
    public void testLatLonToUTM()
    {
       Map<LatLon, UTM> latlonUtmMap = new HashMap<LatLon, UTM>();
       latlonUtmMap.put(new LatLon(39, -80), new UTM(4317252.164719, 586592.678028, 17, 'S'));
       latlonUtmMap.put(new LatLon(38, -122), new UTM(4206286.758125, 587798.417835, 10, 'S'));

       for(Map.Entry<LatLon, UTM> entry : latlonUtmMap.entrySet()){
          LatLon in = entry.getKey();
          UTM exp = entry.getValue();
          UTM out = Conversions.convertToUtm(in);
          double delta = delta(exp,out);
          assertTrue(delta < 0.000001);
       }
    }
    
    /**
     * Example: a northing off by 3e-7 and an easting off by 4e-7 give a distance of 5e-7, which
     * passes.
     */
    private double delta(UTM exp, UTM out)
    {
      assertEquals(exp.getZone(), out.getZone());
      assertEquals(exp.getLetter(), out.getLetter());
      double northDiff = Math.abs(exp.getNorthing() - out.getNorthing());
      double eastDiff = Math.abs(exp.getEasting() - out.getEasting());
      return Math.sqrt(northDiff * northDiff + eastDiff * eastDiff);
    }
    
    public void testLatLonToUtmFromFile()
    {
      String resource = "/us/lanrenix/gpx2map/coord/test/ConversionsTest.txt";
       // If the resource is missing, getResource yields null and iterating the loader throws
       // IllegalStateException.
       ConversionsTestCoordLoader loader = new ConversionsTestCoordLoader(ConversionsTest.class.getResource(resource));
      double totalDelta = 0;
      int deltas = 0;
      for(ConversionsTestCoordLoader.Equivalence test : loader){
        UTM exp = test.expected;
        LatLon in = test.input;
        UTM out = Conversions.convertToUtm(in);
        double delta = delta(exp,out);
        totalDelta += delta;
        deltas++;
        assertTrue(delta < 0.000001);
      }
      // With an empty resource, deltas stays 0 and this prints NaN.
      System.out.println("Average delta: " + (totalDelta/deltas) );
    }

}
