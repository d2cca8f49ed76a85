package us.lanrenix.gpx2map.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Immutable description of a file format.
 *
 */
public class FileFormatDescriptor
{
    private final String formatName;
    private final List<String> formatExtensions;
    
    /**
     * Create a format descriptor from a format name and one or more
     * file extensions.
     * 
     * @param name the format name.
     * @param extensions the file extensions (any number).
     */
    public FileFormatDescriptor(String name, String... extensions)
    {
        formatName = name;
        // Copying the varargs array keeps later changes to the caller's array out of this list,
        // and the unmodifiable wrapper lets the getter hand it out directly. No extensions gives
        // an empty list.
        formatExtensions = Collections.unmodifiableList(
        	new ArrayList<String>(Arrays.asList(extensions)));
    }
    
    /**
     * Get the format name.
     * 
     * @return the format name.
     */
    public String getFormatName() { return formatName; }
    
    /**
     * Get the list of file extensions. The handling of the leading
     * dot is unspecified (these may or may not include the leading dot).
     * 
     * @return the list of file extensions.
     */
    public List<String> getFileExtensions() { return formatExtensions; }
}
