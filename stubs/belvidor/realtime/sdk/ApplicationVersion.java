// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk;

/**
 * The version of an application (a component); the subclass names the application, its version,
 * the JDK it was built with and its package.
 */
public abstract class ApplicationVersion extends AVersion
{
	private final String version;

	protected ApplicationVersion(String version)
	{
		this.version = version;
	}

	public abstract String getApplicationName();

	public abstract String getVersion();

	public abstract String getJdkVersion();

	public abstract String[] getJdkDetails();

	public abstract String getPackageName();

	/**
	 * The version for display: "version " and the version given, then the package in brackets.
	 */
	public String getDisplayString()
	{
		return "version " + version + " [" + getPackageName() + "]";
	}
}
