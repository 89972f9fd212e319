// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.env;

/**
 * Licence checking. The stand-in holds no licence; checking is on only when the system property
 * belvidor.realtime.sdk.license_checking is "true".
 */
public class LicenseInspector
{
	public static boolean isLicenseCheckingEnabled()
	{
		return SystemProperties.getAsBoolean("belvidor.realtime.sdk.license_checking", false);
	}
}
