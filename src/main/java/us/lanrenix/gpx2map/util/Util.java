package us.lanrenix.gpx2map.util;

public class Util
{
  /**
   * gpx2map.debug System property.
   */
  public static final String GPX2MAP_DEBUG_PROPERTY = "gpx2map.debug";
  
  private Util() { }
  
  /**
   * Test if the "gpx2map.debug" system property is set to true.
   * @return true if the "gpx2map.debug" system property is set 
   */
  public static boolean isDebug()
  {
    // Boolean.valueOf(String) is true only for "true" in any case. An unset property or any other
    // value gives false.
    return Boolean.valueOf(System.getProperty(GPX2MAP_DEBUG_PROPERTY, "false"));
  }
}
