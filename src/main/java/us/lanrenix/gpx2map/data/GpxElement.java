package us.lanrenix.gpx2map.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GPX element (point, route or track) with the string properties
 * (name, ele, time, desc, ...) read from its simple child elements.
 */
abstract class GpxElement {
    /**
     * Insertion order is kept, so properties print in document order; setting an existing name
     * again replaces its value but keeps its place.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    /**
     * Gets a property.
     *
     * @param name the property (child element) name.
     * @return the value, or null if the property is absent.
     */
    public String getStringProperty(String name) {
        return properties.get(name);
    }

    /**
     * A null value is stored and later printed as "name=null".
     */
    public void setStringProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Gets the "name" property.
     */
    public String getName() {
        return getStringProperty("name");
    }

    /**
     * Gets the properties as a string, "name=value" separated by spaces.
     */
    String toPropertiesString() {
        // Empty when there are no properties; otherwise, e.g., "name=Summit ele=1200".
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(property.getKey()).append('=').append(property.getValue());
        }
        return result.toString();
    }
}
