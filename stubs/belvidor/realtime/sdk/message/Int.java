// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * A mutable int, used to hand a length back from a length formatter.
 */
public class Int
{
	/**
	 * The value.
	 */
	public int data;

	public Int()
	{
	}
}
