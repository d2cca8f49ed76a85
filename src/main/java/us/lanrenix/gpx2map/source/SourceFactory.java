package us.lanrenix.gpx2map.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates map sources.  Each map source has a package under this one,
 * named after the map source, holding a <code>Factory</code> subclass.
 */
public abstract class SourceFactory
{
    /**
     * Each name is a package under this one holding a Factory class; "dummy" loads this package's
     * dummy.Factory. getAvailableSources lists the sources in this order.
     */
    private static final String[] SOURCE_NAMES = { "terraserver_usa", "dummy" };

    /**
     * Shared by every caller and cleared on each lookup, so it only ever describes the most recent
     * getFactory call, including those made by getAvailableSources.
     */
    private static Throwable lastThrown;

    public abstract MapSourceDescriptor getMapSourceDescriptor();

    protected abstract MapSource newMapSource();

    /**
     * Creates a new map source.
     *
     * @param name the map source name.
     * @return the map source, or null if it cannot be created; see
     * {@link #getLastThrown()} for the cause.
     */
    public static MapSource createMapSource(String name)
    {
        SourceFactory factory = getFactory(name);
        // Only getFactory failures are kept. Whatever newMapSource throws goes straight to the
        // caller, and lastThrown then stays null.
        return (factory == null ? null : factory.newMapSource());
    }

    /**
     * Gets the descriptors of the available map sources.
     */
    public static List<MapSourceDescriptor> getAvailableSources()
    {
        List<MapSourceDescriptor> sources = new ArrayList<MapSourceDescriptor>();
        for (String name : SOURCE_NAMES) {
            SourceFactory factory = getFactory(name);
            if (factory != null) {
                sources.add(factory.getMapSourceDescriptor());
            }
        }
        return sources;
    }

    /**
     * Gets what was thrown when a factory could last not be created.
     */
    public static Throwable getLastThrown()
    {
        return lastThrown;
    }

    /**
     * Any exception becomes null plus lastThrown: a missing class, a class that is no
     * SourceFactory, or one without a public no-argument constructor. Errors are not caught.
     */
    private static synchronized SourceFactory getFactory(String name)
    {
        lastThrown = null;
        try {
            String className = SourceFactory.class.getPackage().getName() + "." + name + ".Factory";
            return (SourceFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            lastThrown = e;
            return null;
        }
    }
}
