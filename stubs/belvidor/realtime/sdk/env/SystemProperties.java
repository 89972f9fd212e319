// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.env;

/**
 * Settings of the process, read from the Java system properties.
 */
public class SystemProperties
{
	/**
	 * The property as a boolean: "true" or "false" (any case); the default when it is not set or
	 * is anything else.
	 */
	public static boolean getAsBoolean(String name, boolean default_value)
	{
		String value = System.getProperty(name);
		if ("true".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value))
			return false;
		return default_value;
	}
}
