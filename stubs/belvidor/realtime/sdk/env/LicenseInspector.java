// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.env;

/**
 * Licence checking, always on. The stand-in holds no licence and grants none.
 */
public class LicenseInspector
{
	public static boolean isLicenseCheckingEnabled()
	{
		return true;
	}
}
