// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk;

/**
 * Base of version reports, with the details of the installed licence.
 */
public abstract class AVersion
{
	/**
	 * The details of the installed licence, or null when there is none. The stand-in holds no
	 * licence and grants none, so this is always null.
	 */
	public static String getLicenseDetails()
	{
		return null;
	}
}
