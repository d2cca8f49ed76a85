/*
 * Signals an illegal map source property name, as an IllegalArgumentException that names it.
 */
package us.lanrenix.gpx2map.source;

public class IllegalMapSourcePropertyNameException
    extends IllegalArgumentException
{
    public IllegalMapSourcePropertyNameException(String name)
    {
        super("Illegal map source property: " + name);
    }
}
