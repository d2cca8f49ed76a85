package us.lanrenix.gpx2map.source;

/**
 * Describes a map source.
 */
public abstract class MapSourceDescriptor
{
    /**
     * Gets the name, which is also the name of the map source's package.
     */
    public abstract String getMapSourceName();

    /**
     * Shown to the user; unlike getMapSourceName, it need not match a package.
     */
    public abstract String getMapSourceDisplayName();
}
