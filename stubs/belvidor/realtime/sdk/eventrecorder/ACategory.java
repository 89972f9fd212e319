// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder;

/**
 * A category an event is filed under; each category is a singleton. Its name is its class's
 * simple name.
 */
public abstract class ACategory
{
	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}
}
