/*
 * Describes the dummy map source under the name "dummy" with the display name "Dummy Map Source",
 * and newMapSource returns a new DummyMapSource on each call through that class's package-private
 * constructor.
 */
package us.lanrenix.gpx2map.source.dummy;

import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourceDescriptor;
import us.lanrenix.gpx2map.source.SourceFactory;

public class Factory
    extends SourceFactory
{
    @Override
    public MapSourceDescriptor getMapSourceDescriptor()
    {
        return new MapSourceDescriptor() {
            
            @Override
            public String getMapSourceName()
            {
                return "dummy";
            }
            
            @Override
            public String getMapSourceDisplayName()
            {
                return "Dummy Map Source";
            }
        };
    }
    
    @Override
    protected MapSource newMapSource()
    {
        return new DummyMapSource();
    }
}
