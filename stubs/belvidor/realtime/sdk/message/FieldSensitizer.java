// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * Says how much of a sensitive field is hidden when a message is shown in a trace.
 */
public class FieldSensitizer
{
	private static final FieldSensitizer all = new FieldSensitizer();

	private FieldSensitizer()
	{
	}

	/**
	 * The sensitizer that hides the whole field.
	 */
	public static FieldSensitizer getAll()
	{
		return all;
	}

	/**
	 * The value as a trace may show it: every character replaced by '*'.
	 */
	public String sensitize(String value)
	{
		if (value == null)
			return null;
		return "*".repeat(value.length());
	}
}
