package us.lanrenix.gpx2map.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Singleton helper for internationalization and localization.
 */
public class Text
{
	private static Text instance;
	
	/**
	 * Captured once at class load; a later change to the JVM default is not seen unless
	 * setInstanceLocale is called before getInstance.
	 */
	private static Locale instanceLocale = Locale.getDefault();
	
	private final ResourceBundle bundle;
	
	/**
	 * Get a text instance configured for the specified locale.
	 * 
	 * @param locale configures the locale for which to load a resource bundle.
	 */
	private Text(Locale locale)
	{
		// getBundle throws MissingResourceException when no bundle exists for this base name, so
		// the first getInstance call fails rather than get.
		this.bundle = ResourceBundle.getBundle("us.lanrenix.gpx2map.i18n.strings", locale);
	}
	
	/**
	 * Configure the locale that will be used when creating the instance for
	 * {@link Text#getInstance()}. The default value is {@link Locale#getDefault()}.
	 * This cannot be called after {@link Text#getInstance()}.
	 * 
	 * @param locale configures the locale to be used on instantiation.
	 */
	public static synchronized void setInstanceLocale(Locale locale)
	{
		// Once created, the instance keeps its bundle, so a locale set afterwards would never take
		// effect.
		if (Text.instance != null)
		{
			throw new IllegalStateException("Locale can only be configured before Text is instantiated.");
		}
		
		Text.instanceLocale = locale;
	}
	
	/**
	 * Get the Text instance, creating it, if necessary.
	 * 
	 * @return an instance of Text.
	 */
	@SuppressWarnings("nls")
	public static synchronized Text getInstance()
	{
		if (Text.instance == null)
		{
			Text.instance = new Text(Text.instanceLocale);
		}
		
		return Text.instance;
	}

	/**
	 * Lookup a message by it's key then format it applying the arguments.
	 * 
	 * @see java.text.MessageFormat
	 * 
	 * @param key the key of the message in the resource bundle.
	 * @param parameters the arguments to format into the message.
	 * @return the formatted message, or the key if lookup or formatting fails.
	 */
	public String get(String key, Object... parameters)
	{
		String formatString;
		
		try
		{
			formatString = this.bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// With assertions enabled a missing key fails here; otherwise the key itself is shown
			// to the user.
			assert (false): e.toString();
			
			return key;
		}
		
		try
		{
			// MessageFormat treats single quotes and braces specially; a malformed pattern lands
			// in the catch below.
			return MessageFormat.format(formatString, parameters);
		}
		catch (IllegalArgumentException e)
		{
			assert (false): e.toString();
			
			return key;
		}
	}
	
	/**
	 * Convert a key and parameters into an error string of the form key[param,...].
	 * 
	 * @param key the message key.
	 * @param parameters the message arguments.
	 * @return the error string.
	 */
	@SuppressWarnings("nls")
	private String keyToErrorResult(String key, Object... parameters)
	{
		// Example: key "k" with parameters 1 and null gives "k[1,null]"; with no parameters it
		// gives "k[]".
		StringBuffer result = new StringBuffer(key);
		
		result.append('[');

		boolean first = true;
		for (Object param: parameters)
		{
			if (! first)
			{
				result.append(',');
			}
			else
			{
				first = false;
			}
			
			result.append(String.valueOf(param));
		}
		
		result.append(']');
		
		return result.toString();
	}
}
