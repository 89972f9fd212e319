// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.installfw.core;

/**
 * A failure of the installer: an install screen's hooks declare it.
 */
public class InstallException extends Exception
{
	/**
	 * Makes the exception with its message.
	 * @param message what went wrong
	 */
	public InstallException(String message)
	{
		super(message);
	}
}
