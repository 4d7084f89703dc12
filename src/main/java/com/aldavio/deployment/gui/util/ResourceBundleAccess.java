/*
 * Wraps one ResourceBundle and turns its entries into strings, numbers and formatted messages,
 * with caller-supplied defaults. Every getter goes through getString(key, default, level), which
 * catches a failed lookup, logs it according to the Required level and returns the default.
 * getNumber parses that string with a shared NumberFormat, getInt and getDouble add sentinel
 * defaults, and getMessage formats the string with MessageFormat. Each getInstance call builds a
 * new wrapper, and a blank base name selects the default bundle.
 */
package com.aldavio.deployment.gui.util;

import com.indigo.utils.Log;
import com.indigo.utils.Required;
import com.indigo.utils.StringUtils;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleAccess
{
	private static final String DEFAULT_BUNDLE_BASE_NAME = "resourcebundles.resources";
	
	/**
	 * NumberFormat is not thread-safe, so parseNumber synchronizes on this single shared,
	 * default-locale instance.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
	
	private ResourceBundle resourceBundle;
	
	public static synchronized ResourceBundleAccess getInstance()
	{
		return getInstance(null);
	}
	
	public static synchronized ResourceBundleAccess getInstance(String bundleBaseName)
		throws MissingResourceException
	{
		if (StringUtils.isNullOrWhitespace(bundleBaseName))
		{
			bundleBaseName = DEFAULT_BUNDLE_BASE_NAME;
		}
		return new ResourceBundleAccess(bundleBaseName);
	}
	
	private ResourceBundleAccess(String bundleBaseName)
	{
		// If no bundle exists for the base name, getBundle throws MissingResourceException out of
		// getInstance.
		resourceBundle = ResourceBundle.getBundle(bundleBaseName);
	}
	
	public String getString(String key)
	{
		return getString(key, null);
	}
	
	public String getString(String key, String defaultResult)
	{
		return getString(key, defaultResult, Required.WARNING);
	}
    
	public String getString(String key, String defaultResult, Required logLevel)
	{
		String result = null;
		try
		{
			// Any Throwable, whether a missing key or a non-string value, leads to the default.
			result = resourceBundle.getString(key);
		}
		catch (Throwable t)
		{
		    logMissing(key, defaultResult, logLevel);
			result = defaultResult;
		}
		return result;
	}
	
	public double getDouble(String key)
	{
		// NaN marks a missing or empty entry, so callers can tell it apart from a configured
		// number.
		final Number number = getNumber(key, new Double(Double.NaN));
		return number.doubleValue();
	}
	
    public int getInt(String key)
    {
        // Integer.MIN_VALUE is the sentinel for a missing or empty entry.
        final Number number = getNumber(key, new Integer(Integer.MIN_VALUE));
        return number.intValue();
    }
    
	public Number getNumber(String key, Number defaultNumber)
	{
	    return getNumber(key, defaultNumber, Required.WARNING);
	}
    
	public Number getNumber(String key, Number defaultNumber, Required level)
	{
		String resultString = null;
		Number result = null;
		try
		{
			resultString = getString(key, null, level);
            if (resultString == null)
            {
                // A missing key returns the default directly, without trying to parse it.
                return defaultNumber;
            }
            
			// parse reads only a leading numeric prefix, so "12abc" yields 12. It returns a Long
			// or a Double depending on the text.
			final Number parsedNumber = parseNumber(resultString);
			result = parsedNumber;
		}
		catch (Throwable t)
		{
			// If the value is not a number, use the code of its first character.
			if (resultString != null && resultString.length() > 0)
			{
				// Text with no numeric prefix becomes the code of its first character; for
				// example, "S" yields 83.
				final char charCode = resultString.charAt(0);
				result = new Integer(charCode);
			}
			else
			{
				result = defaultNumber;
			}
		}
		return result;
	}	

	public String getMessage(String key, Object[] args, String defaultPattern)
	{
		// A missing key makes defaultPattern itself the pattern. With null args the string is
		// returned without formatting, so braces and quotes stay literal.
		final String PATTERN = getString(key, defaultPattern);
		String result = PATTERN;
		if (args != null)
		{
			try
			{   
				// On a malformed pattern the unformatted pattern is returned. A null pattern also
				// throws here, so the method returns null.
				final String RESULT = MessageFormat.format(PATTERN, args);
				result = RESULT;
			}
			catch (Exception e)
			{
				Log.logException(4, e);
			}
		}
		return result;
	}
    
	private static void logMissing(String key, String defaultResult, Required logLevel)
	{
        // IGNORE suppresses logging, ERROR logs an error, and any other level logs a warning.
        if (logLevel == Required.IGNORE)
        {
            return;
        }
		final String METHOD = "getString";
		final String MSG = "Resource '" + key + "' not found, defaulting to '" + defaultResult + "'.";
		if (logLevel == Required.ERROR)
		{
			Log.error(ResourceBundleAccess.class.getName(), METHOD, MSG);
		}
		else
		{
			Log.warning(ResourceBundleAccess.class.getName(), METHOD, MSG);
		}
	}
	
	private static Number parseNumber(String source) throws ParseException
	{
		Number result = null;
		synchronized(NUMBER_FORMAT)
		{
			final Number RESULT = NUMBER_FORMAT.parse(source);
			result = RESULT;
		}
		return result;
	}
    
    /*
     * Prints the default bundle's locale and keys, and a sample formatted message.
     */
    public static void main(final String[] args)
    {
        // Prints the default bundle's locale and all its keys. The sample key is likely absent, so
        // "default {0}" is formatted to "default replace".
        ResourceBundleAccess bundleAccess = getInstance(null);
        System.out.println(bundleAccess.resourceBundle.getLocale());
        final Enumeration<?> KEY_ENUM = bundleAccess.resourceBundle.getKeys();
        while (KEY_ENUM.hasMoreElements())
        {
            System.out.println(KEY_ENUM.nextElement());
        }
        final String message = bundleAccess.getMessage("test {0}", new Object[] {"replace"}, "default {0}");
        System.out.println(message);
    }
}
