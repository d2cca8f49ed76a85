/*
 * Describes the Terraserver USA source with the internal name "terraserver_usa" and the display
 * name "Terraserver USA". newMapSource builds a new TerraserverUsaMapSource on each call, so every
 * caller gets its own type, scale and stripe state.
 */
package us.lanrenix.gpx2map.source.terraserver_usa;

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
                return "terraserver_usa";
            }
            
            @Override
            public String getMapSourceDisplayName()
            {
                return "Terraserver USA";
            }
        };
    }
    
    @Override
    protected MapSource newMapSource()
    {
        return new TerraserverUsaMapSource();
    }
}
