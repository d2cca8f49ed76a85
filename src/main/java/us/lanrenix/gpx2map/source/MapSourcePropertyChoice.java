package us.lanrenix.gpx2map.source;

/**
 * One of the values a map source property may take.
 */
public class MapSourcePropertyChoice
{
    private final String displayName;
    private final String value;

    /**
     * @param displayName the name shown to the user.
     * @param value the value (an Integer, Double or String).
     */
    public MapSourcePropertyChoice(String displayName, Object value)
    {
        this.displayName = displayName;
        // Stored as text, so matches compares strings: Integer 12 matches "12" but not "012". A
        // null value becomes "null".
        this.value = String.valueOf(value);
    }

    public String getValue()
    {
        return value;
    }

    public boolean matches(String value)
    {
        return this.value.equals(value);
    }

    @Override
    public String toString()
    {
        return displayName;
    }
}
