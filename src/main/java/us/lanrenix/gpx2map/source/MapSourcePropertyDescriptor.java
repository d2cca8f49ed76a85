package us.lanrenix.gpx2map.source;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes a property of a map source.
 */
public class MapSourcePropertyDescriptor
{
    private final String propertyName;
    private final String propertyDisplayName;
    private final String propertyDescription;
    private final boolean required;
    private final List<MapSourcePropertyChoice> propertyChoices;

    /**
     * @param name the name the property is set by, as passed to setProperty.
     * @param displayName the name shown to the user in the GUI.
     * @param description the description shown in the command line usage.
     * @param required true if the property must be set.
     * @param choices the values the property may take; none for any value.
     */
    public MapSourcePropertyDescriptor(String name, String displayName, String description,
                                       boolean required, MapSourcePropertyChoice... choices)
    {
        this.propertyName = name;
        this.propertyDisplayName = displayName;
        this.propertyDescription = description;
        this.required = required;
        // No choices is stored as null, not an empty list, which is what hasPropertyChoices tests.
        // The list reads through to the choices array, so an array passed in must not change
        // afterwards.
        this.propertyChoices = (choices.length == 0 ? null
                                : Collections.unmodifiableList(Arrays.asList(choices)));
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getPropertyDisplayName()
    {
        return propertyDisplayName;
    }

    public String getPropertyDescription()
    {
        return propertyDescription;
    }

    public boolean isRequired()
    {
        return required;
    }

    /**
     * @return the choices, or null if the property takes any value.
     */
    public List<MapSourcePropertyChoice> getPropertyChoices()
    {
        return propertyChoices;
    }

    public boolean hasPropertyChoices()
    {
        return propertyChoices != null;
    }
}
