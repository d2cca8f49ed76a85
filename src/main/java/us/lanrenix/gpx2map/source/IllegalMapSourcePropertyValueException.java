/*
 * Signals an illegal value for a map source property, naming both the property and the value in
 * the message.
 */
package us.lanrenix.gpx2map.source;

public class IllegalMapSourcePropertyValueException
    extends IllegalArgumentException
{
    public IllegalMapSourcePropertyValueException(String name, String value)
    {
        super("Illegal value for map source property " + name + ": " + value);
    }
}
