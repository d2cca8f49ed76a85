/*
 * Fetches Terraserver USA tiles for a bounding box and lays them out as one image. The box is cut
 * at 6-degree longitude lines into stripes, one per UTM zone. Each stripe's corners become tile
 * addresses by dividing eastings and northings by a multiplier that depends on type and scale.
 * Tiles are cached in a tree keyed by type, scale, zone, column and row. setType and setScale must
 * run before setBoundingBox, which depends on both. downloadTiles must run before getTile,
 * mapLocationToPixel, getImageSize and the row and column counts, because they read the stripe map
 * and the counts it fills. Stripes sit side by side in zone order and share one row range.
 */
package us.lanrenix.gpx2map.source.terraserver_usa;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import us.lanrenix.gpx2map.coord.Conversions;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.coord.UTM;
import us.lanrenix.gpx2map.source.AbstractTiledUrlMapSource;
import us.lanrenix.gpx2map.source.IllegalMapSourcePropertyNameException;
import us.lanrenix.gpx2map.source.IllegalMapSourcePropertyValueException;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourcePropertyChoice;
import us.lanrenix.gpx2map.source.MapSourcePropertyDescriptor;
import us.lanrenix.gpx2map.util.Dimension;
import us.lanrenix.gpx2map.util.Pair;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.ProgressMeter;

public class TerraserverUsaMapSource
    extends AbstractTiledUrlMapSource
    implements MapSource
{
    /**
     * If this system property is set, its value replaces the default template; %t, %s, %x, %y and
     * %z are filled with the type id, the Terraserver scale, the tile column, the tile row and the
     * UTM zone.
     */
    private static final String URL_SYS_PROP = "gpx2map.terraserver.url";
    private static final String URL =
        "http://terraserver-usa.com/tile.ashx?T=%t&S=%s&X=%x&Y=%y&Z=%z";

    private static final String PROPERTY_TYPE = "type";
    private static final MapSourcePropertyChoice TYPE_USGS_DOQ = new MapSourcePropertyChoice(
        "USGS Digital Orthophoto Quadrangles (Type 1)", "USGS_DOQ"
    );
    private static final MapSourcePropertyChoice TYPE_USGS_DRG = new MapSourcePropertyChoice(
        "USGS Digital Raster Graphs (Type 2)", "USGS_DRG"
    );
    private static final MapSourcePropertyChoice TYPE_USGS_URBAN = new MapSourcePropertyChoice(
        "USGS Urban Area", "USGS_Urban_Area"
    );
    private static final MapSourcePropertyDescriptor TYPE_PROPERTY_DESCRIPTOR = new MapSourcePropertyDescriptor(
        PROPERTY_TYPE,
        "Type",
        "Type of map data to download.",
        true,
        TYPE_USGS_DOQ, TYPE_USGS_DRG, TYPE_USGS_URBAN
    );

    private static final String PROPERTY_SCALE = "scale";
    /**
     * The choices are the twelve powers of two from 0.25 to 512 meters per pixel, the same range
     * that setScale accepts.
     */
    private static final MapSourcePropertyDescriptor SCALE_PROPERTY_DESCRIPTOR = new MapSourcePropertyDescriptor(
        PROPERTY_SCALE,
        "Scale",
        "Map scale in meters per pixel.",
        true,
        generateScaleChoices()
    );

    /**
     * getUtmMultiplier compares type against these constants with ==, so type must be assigned
     * only from them, as setType does.
     */
    private static final String TYPE_1 = "DOQ";
    private static final String TYPE_2 = "DRG";
    private static final String TYPE_4 = "URBAN";

    private static final List<MapSourcePropertyDescriptor> PROPERTIES = 
        Collections.unmodifiableList(
            new ArrayList<MapSourcePropertyDescriptor>(Arrays.asList(
                TYPE_PROPERTY_DESCRIPTOR, SCALE_PROPERTY_DESCRIPTOR
            ))
        );

    private LatLon northWestLatLon;
    private LatLon southEastLatLon;
    /**
     * Set by setType; typeId goes into the tile URL and the cache path.
     */
    private String type;
    private int typeId;
    /**
     * Meters per pixel, first from setScale and then recomputed by setBoundingBox;
     * terraserverScale is the matching Terraserver exponent, 10 for 1 mpp.
     */
    private double scale;
    private int terraserverScale;
    
    // map stripe zone number to the description of that zone's stripe
    // these are sorted by zone number so we can draw them in the correct order
    // each stripe is a 6-degree wide image
    private TreeMap<Integer, StripeDescription> zoneStripeMap;
    
    // the total number of tile columns in the entire map area
    private int totalColumnCount;
    
    // the start row and total number of rows in the map area
    // only one copy is kept; all stripes are assumed to cover the same rows
    private int startRow;
    private int rowCount;

    /**
     * Maps a value matched by one of the three type choices to its internal code and numeric id
     * (DOQ 1, DRG 2, urban 4); any other value throws.
     */
    public void setType(String typeName)
    {
        if (TYPE_USGS_DOQ.matches(typeName)) {
            type = TYPE_1;
            typeId = 1;
        } else if (TYPE_USGS_DRG.matches(typeName)) {
            type = TYPE_2;
            typeId = 2;
        } else if (TYPE_USGS_URBAN.matches(typeName)) {
            type = TYPE_4;
            typeId = 4;
        } else {
            throw new IllegalMapSourcePropertyValueException(TYPE_PROPERTY_DESCRIPTOR.getPropertyName(),
                                                             typeName);
        }        
    }

    public void setScale(double mpp)
    {
        // This range matches the scale choices, 2^-2 to 2^9.
        if (mpp < 0.25 || mpp > 512) {
            throw new IllegalMapSourcePropertyValueException(SCALE_PROPERTY_DESCRIPTOR.getPropertyName(),
                                                             String.valueOf(mpp));
        }
        
        // the scale must be an exact power of two
        double fractionalExp = Math.log(mpp) / Math.log(2);
        // An exact power of two has an integral log2, so ceiling and floor agree; 3 mpp gives
        // about 1.585 and is rejected.
        if (Math.ceil(fractionalExp) != Math.floor(fractionalExp)) {
            throw new IllegalMapSourcePropertyValueException(SCALE_PROPERTY_DESCRIPTOR.getPropertyName(),
                                                             String.valueOf(mpp));
        }
        
        // The cast is exact because the value is integral: 0.25 gives -2 and terraserverScale 8,
        // and 512 gives 9 and 19.
        int exp = (int)fractionalExp;
        scale = mpp;
        
        // terraserver uses exponents with 2^0 = 1mpp at S = 10
        terraserverScale = exp + 10;
    }

    @Override
    public void setBoundingBox(LatLon northWestLatLon, LatLon southEastLatLon)
    {
        this.northWestLatLon = northWestLatLon;
        this.southEastLatLon = southEastLatLon;

        // a type with no tiles at the scale asked for falls through to its finest one
        scale = (double)getUtmMultiplier() / getTileSize().getWidth();
        terraserverScale = (int)Math.round(Math.log(scale) / Math.log(2)) + 10;
    }

    @Override
    public void downloadTiles(ProgressMeter meter)
        throws IOException
    {
        // The first pass fills in each stripe's address range, the column total, the shared row
        // range and the tile count used for progress.
        computeStripeCoords();
        totalColumnCount = 0;
        rowCount = 0;
        startRow = -1;
        int tileCount = 0;
        for (Map.Entry<Integer, StripeDescription> stripe: zoneStripeMap.entrySet()) {
            StripeDescription stripeDesc = stripe.getValue();
            Point nw = computeTerraServerTileAddress(stripeDesc.nwCornerUtm);
            Point se = computeTerraServerTileAddress(stripeDesc.seCornerUtm);
            stripeDesc.nwTerraserverAddr = nw;
            stripeDesc.seTerraserverAddr = se;
            stripeDesc.startColumn = nw.getX();
            stripeDesc.columnCount = se.getX() - nw.getX() + 1;
            // The row range comes from the first stripe only; addresses grow northward, so the
            // south-east corner holds the lowest row, and rows 20000 to 20010 give startRow 20000
            // and 11 rows.
            if (startRow == -1) {
                startRow = se.getY();
                rowCount = nw.getY() - se.getY() + 1;
            }
            
            assert rowCount == nw.getY() - se.getY() + 1;
            tileCount += rowCount * stripeDesc.columnCount;
            totalColumnCount += stripeDesc.columnCount;
        }
        
        meter.setCount(tileCount);
        tileCount = 0;
       
        // The second pass walks each stripe column by column and south to north, fetching only
        // tiles that are not already in the cache.
        for (Map.Entry<Integer, StripeDescription> stripe: zoneStripeMap.entrySet()) {
            int zone = stripe.getKey();
            StripeDescription stripeDesc = stripe.getValue();
            Point nw = stripeDesc.nwTerraserverAddr;
            Point se = stripeDesc.seTerraserverAddr;
            
            for (int x = nw.getX(), endX = se.getX(); x <= endX; x++) {
                File addrCacheDir = computeAddrTypeScaleZoneCacheDir(x, zone);
                // Each column gets its own directory before any tile in it is written; if the
                // directory cannot be created, the method stops with IOException.
                if (!addrCacheDir.exists()) {
                	if (!addrCacheDir.mkdirs()) {
                		throw new IOException("Could not create directory hierarchy: " + addrCacheDir.getCanonicalPath());
                	}
                }

                for (int y = se.getY(), endY = nw.getY(); y <= endY; y++) {

                	File tileFile = computeCacheFile(addrCacheDir, y);
                	
                	if (!tileFile.exists()) {
		                // With the default template, type 1, scale 10, column 2500, row 20000 and
		                // zone 10 produce T=1&S=10&X=2500&Y=20000&Z=10.
		                String url = System.getProperty(URL_SYS_PROP, URL)
		                    .replaceAll("%t", String.valueOf(typeId))
		                    .replaceAll("%s", String.valueOf(terraserverScale))
		                    .replaceAll("%x", String.valueOf(x))
		                    .replaceAll("%y", String.valueOf(y))
		                    .replaceAll("%z", String.valueOf(zone));
		                try {
		                    download(new URL(url), tileFile);
		                } catch (IOException e) {
		                	// A failed download may leave a partial file; deleting it keeps the
		                	// exists check above from treating that file as a cached tile on a
		                	// later run.
		                	if (tileFile.exists()) {
		                		tileFile.delete();
		                	}
		                	throw e;
		                }
                	}
                    // Progress counts cached and downloaded tiles alike.
                    tileCount++;
                    meter.updateProgress(tileCount);
                }
            }
        }
    }

    /**
     * Splits the box at every multiple of 6 degrees of longitude and keys each part by its UTM
     * zone. Longitudes -125 to -113 give zone starts -126 and -114, so there are 3 stripes: -125
     * to just below -120, -120 to just below -114, and -114 to -113.
     */
    private void computeStripeCoords()
    {
        // determine how many 6-degree coordinate stripes we'll need to cover the map
        
        List<Pair<LatLon, LatLon>> coords = new ArrayList<Pair<LatLon,LatLon>>();
        
        double nwZoneStart = Math.floor(northWestLatLon.getLongitude() / 6) * 6;
        double seZoneStart = Math.floor(southEastLatLon.getLongitude() / 6) * 6;
        
        int numStripes = (int)Math.ceil(Math.abs((nwZoneStart - seZoneStart) / 6)) + 1;
        if (numStripes == 1) {
            coords.add(new Pair<LatLon, LatLon>(northWestLatLon, southEastLatLon));
        } else {
            LatLon nw = northWestLatLon;
            // The east edge stops one ulp short of the zone line, so it converts into the same
            // zone as the west edge.
            LatLon se = new LatLon(southEastLatLon.getLatitude(), nwZoneStart + 6 - Math.ulp(nwZoneStart + 6));
            
            coords.add(new Pair<LatLon, LatLon>(nw, se));
            
            nwZoneStart += 6;
            while (nwZoneStart < seZoneStart) {
                nw = new LatLon(northWestLatLon.getLatitude(), nwZoneStart);
                nwZoneStart += 6;
                se = new LatLon(southEastLatLon.getLatitude(), nwZoneStart - Math.ulp(nwZoneStart));
                
                coords.add(new Pair<LatLon, LatLon>(nw, se));
            }
            
            nw = new LatLon(northWestLatLon.getLatitude(), seZoneStart);
            se = new LatLon(southEastLatLon.getLatitude(), southEastLatLon.getLongitude());
            
            coords.add(new Pair<LatLon, LatLon>(nw, se));
        }
        
        assert coords.size() == numStripes;
        
        zoneStripeMap = new TreeMap<Integer, StripeDescription>();
        
        for (Pair<LatLon, LatLon> stripe: coords) {
            UTM nw = Conversions.convertToUtm(stripe.first);
            UTM se = Conversions.convertToUtm(stripe.second);
            
            assert nw.getZone() == se.getZone();
            
            StripeDescription stripeDesc = new StripeDescription();
            stripeDesc.nwCornerUtm = nw;
            stripeDesc.seCornerUtm = se;
            
            // The TreeMap keeps stripes in ascending zone order, and downloadTiles, getTile and
            // mapLocationToPixel all use that order for the left-to-right layout.
            zoneStripeMap.put(nw.getZone(), stripeDesc);
        }
    }

    @Override
    public Point mapLocationToPixel(LatLon location)
    {
        return mapLocationToPixel(Conversions.convertToUtm(location));
    }

    /**
     * Returns null when the location's zone has no stripe, or when its tile lies past the stripe's
     * last column or the shared top row.
     */
    public Point mapLocationToPixel(UTM location)
    {
        StripeDescription stripeDesc = zoneStripeMap.get(location.getZone());
        if (stripeDesc == null) {
            return null;
        }
        
        // This is the tile that holds the point, taken as its south-west corner; the next address
        // in both directions is its north-east corner.
        Point swCorner = computeTerraServerTileAddress(location);
        Point neCorner = new Point(swCorner.getX() + 1, swCorner.getY() + 1);
        
        if (neCorner.getX() > stripeDesc.startColumn + stripeDesc.columnCount ||
            neCorner.getY() > startRow + rowCount) {
            return null;
        }
        
        UTM swCornerUtm = computeUtm(swCorner.getX(), swCorner.getY(), location.getZone(), location.getLetter());
        UTM neCornerUtm = computeUtm(neCorner.getX(), neCorner.getY(), location.getZone(), location.getLetter());
        
        // find the scale between meters and pixels
        Dimension tileSize = getTileSize();
        // Pixels per meter inside the tile: 200 pixels over a 200-meter multiplier gives 1, so a
        // point 57 m east of the corner gets xOffset 57.
        double pixelsPerEasting = (double)tileSize.getWidth() / (neCornerUtm.getEasting() - swCornerUtm.getEasting());
        int xOffset = (int)(pixelsPerEasting * (location.getEasting() - swCornerUtm.getEasting()));
        
        double pixelsPerNorthing = (double)tileSize.getHeight() / (neCornerUtm.getNorthing() - swCornerUtm.getNorthing());
        int yOffset = (int)(pixelsPerNorthing * (location.getNorthing() - swCornerUtm.getNorthing()));
        
        // Position within the stripe, counted from its first column and the southern startRow, so
        // y grows northward here.
        int x = (swCorner.getX() - stripeDesc.startColumn) * tileSize.getWidth() + xOffset;
        int y = (swCorner.getY() - startRow) * tileSize.getHeight() + yOffset;
        
        // determine offset because of previous zone stripes
        int stripeXOffset = 0;
        // Stripes earlier in zone order lie to the west, so their widths are added.
        for (Map.Entry<Integer, StripeDescription> stripe: zoneStripeMap.entrySet()) {
            StripeDescription sd = stripe.getValue();
            if (sd == stripeDesc) {
                break;
            }
            
            stripeXOffset += sd.columnCount * tileSize.getWidth();
        }
        
        // Image rows run top down, so y is flipped: with 11 rows the bottom pixel row is 2199, and
        // a point on the southern edge maps there.
        int imageHeight = rowCount * tileSize.getHeight() - 1;
        
        return new Point(x + stripeXOffset, imageHeight - y);
    }

    private String pad(int value, int digits)
    {
        // Pads the decimal form with leading zeros to the given width, so 42 becomes 00042; longer
        // numbers are left as they are.
        StringBuffer buffer = new StringBuffer(String.valueOf(value));
        while (buffer.length() < digits) {
            buffer.insert(0, '0');
        }
        
        return buffer.toString();
    }

    private File computeTerraserverUsaCacheDir()
    {
        return new File(getCacheDir(), "terraserver-usa");
    }

    private File computeTypeCacheDir()
    {
        File tsCacheDir = computeTerraserverUsaCacheDir();
        return new File(tsCacheDir, "type" + typeId);
    }

    private File computeTypeScaleCacheDir()
    {
        File typeCacheDir = computeTypeCacheDir();
        return new File(typeCacheDir, "scale" + terraserverScale);
    }

    private File computeTypeScaleZoneCacheDir(int zone)
    {
        File typeScaleCacheDir = computeTypeScaleCacheDir();
        return new File(typeScaleCacheDir, "z" + zone);
    }

    private File computeAddrTypeScaleZoneCacheDir(int xAddr, int zone)
    {
        File typeScaleZoneCacheDir = computeTypeScaleZoneCacheDir(zone);
        return new File(typeScaleZoneCacheDir, "x" + xAddr);
    }

    private File computeCacheFile(File addrTypeScaleCacheDir, int yAddr)
    {
        // The full path is terraserver-usa/type<id>/scale<S>/z<zone>/x<column>/y<row padded to 5
        // digits> plus the compressed extension, for example type1/scale10/z10/x2500/y20000.
        return new File(addrTypeScaleCacheDir, "y" + pad(yAddr, 5) + getCompressedCacheFileExtension());
    }

    /**
     * Compute the x,y address for a given UTM coordinate. The address system used by terraserver USA
     * is based on UTM coordinates. Each image covers a base of 200x200 pixels. So, given a UTM easting
     * and northing, the image address is equal to the truncated easting and northing coordinates divided
     * by the base image size multiplied by the scale.
     * 
     * @param location the location for which to compute the terraserver address
     * 
     * @return a point representing the terraserver image address
     */
    public Point computeTerraServerTileAddress(UTM location)
    {
        // With a multiplier of 200, easting 500123.6 and northing 4000050 give the address (2500,
        // 20000).
        double mult = getUtmMultiplier();
        double xAddr = location.getEasting() / mult;
        double yAddr = location.getNorthing() / mult;
        
        return new Point((int)Math.floor(xAddr), (int)Math.floor(yAddr));
    }

    public UTM computeUtm(int xAddr, int yAddr, int zone, char letter)
    {
        double mult = getUtmMultiplier();
        // This is the inverse for a tile's south-west corner: address 2500 at multiplier 200 gives
        // easting 500000.
        double easting = xAddr * mult;
        double northing = yAddr * mult;
        
        return new UTM(northing, easting, zone, letter);
    }

    /**
     * Returns the meters covered by one tile edge, 200 pixels times meters per pixel. Scales 8 and
     * 9 exist only for the urban type, and 10 only for DOQ and urban; other types fall through to
     * the next case, so DRG below 11 gets 400. A scale outside 8 to 19, including an unset 0,
     * throws IllegalStateException.
     */
    private int getUtmMultiplier()
    {
        assert type != null;
        assert terraserverScale != 0;
        
        int mult = 0;
        
        switch (terraserverScale) {
        case 8:  if (type == TYPE_4) { mult =  50; break; } // fall through
        case 9:  if (type == TYPE_4) { mult = 100; break; } // fall through
        case 10: if (type == TYPE_1 || type == TYPE_4) {
                     mult = 200;
                     break;
                 }                                    // fall through
        case 11: mult = 400;                          break;
        case 12: mult = 800;                          break;
        case 13: mult = 1600;                         break;
        case 14: mult = 3200;                         break;
        case 15: mult = 6400;                         break;
        case 16: mult = 12800;                        break;
        case 17: mult = 25600;                        break;
        case 18: mult = 51200;                        break;
        case 19: mult = 102400;                       break;
        default:
            throw new IllegalStateException("bad terraserver-usa scale: " + terraserverScale);
        }
        
        return mult;
    }

    @Override
    public Dimension getImageSize()
    {
        Dimension tileSize = getTileSize();
        
        // Valid once downloadTiles has set the counts; 5 columns and 11 rows give 1000 by 2200
        // pixels.
        return new Dimension(totalColumnCount * tileSize.getWidth(), rowCount * tileSize.getHeight());
    }

    public Dimension getTileSize()
    {
        return new Dimension(200, 200);
    }

    @Override
    public List<MapSourcePropertyDescriptor> getProperties()
    {
        return PROPERTIES;
    }

    @Override
    public void setProperty(String name, String value)
    {
        if (PROPERTY_TYPE.equals(name)) {
            setType(value);
        } else if (PROPERTY_SCALE.equals(name)) {
            // A value that does not parse as a number throws NumberFormatException from the Double
            // constructor.
            setScale(new Double(value));
        } else {
            throw new IllegalMapSourcePropertyNameException(name);
        }
    }

    @Override
    public double getMapScale()
    {
        return scale;
    }

    @Override
    protected int getColumnCount()
    {
        return totalColumnCount;
    }

    @Override
    protected int getRowCount()
    {
        return rowCount;
    }

    @Override
    protected File getTile(int col, int row)
    {
        assert col >= 0 && col < totalColumnCount;
        assert row >= 0 && row < rowCount;
        
        int zone = -1;
        StripeDescription stripeDesc = null;
        
        int runningColumnCount = 0;
        
        // Walks the stripes west to east, adding up column counts until one covers col; stripes of
        // 3 and 4 columns put col 5 in the second stripe at zone column 2.
        for (Map.Entry<Integer, StripeDescription> entry: zoneStripeMap.entrySet()) {
            zone = entry.getKey();
            stripeDesc = entry.getValue();
            
            runningColumnCount += stripeDesc.columnCount;
            if (col < runningColumnCount) {
                break;
            }
            
            stripeDesc = null;
        }
        
        assert zone != -1 && stripeDesc != null;
        
        int numColumnsBeforeZone = runningColumnCount - stripeDesc.columnCount;
        int zoneCol = col - numColumnsBeforeZone;
        
        int x = stripeDesc.startColumn + zoneCol;
        // Image row 0 is the northern edge, so it maps to the highest address: startRow 20000 with
        // 11 rows turns row 0 into 20010.
        int y = startRow + rowCount - 1 - row;
        
        File tile = computeCacheFile(computeAddrTypeScaleZoneCacheDir(x, zone), y);
        // The tile file is expected to exist already, since downloadTiles writes it.
        assert tile.exists();
        
        return tile;
    }

    private static MapSourcePropertyChoice[] generateScaleChoices()
    {
        // Indices 0 to 11 hold 2^-2 to 2^9; negative exponents display as 0.25 and 0.5 mpp, and
        // the rest use an integer shift so 1 shows as 1 rather than 1.0.
        MapSourcePropertyChoice[] choices = new MapSourcePropertyChoice[12];
                
        for (int i = -2; i <= 9; i++) {
            double value = Math.pow(2, i);
            String displayName = null;
            
            if (i < 0) {
                displayName = String.valueOf(value) + " mpp";
            } else {
                displayName = String.valueOf(1 << i) + " mpp";
            }
            
            choices[i + 2] = new MapSourcePropertyChoice(displayName, value);
        }
        
        return choices;
    }

    /**
     * Data for one zone: the UTM corners from computeStripeCoords, then the tile addresses and the
     * column range that downloadTiles fills in.
     */
    private static class StripeDescription
    {
        public UTM nwCornerUtm;
        public UTM seCornerUtm;
        
        public Point nwTerraserverAddr;
        public Point seTerraserverAddr;
        
        public int startColumn;
        public int columnCount;
    }
}
