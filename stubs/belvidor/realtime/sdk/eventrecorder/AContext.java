// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder;

/**
 * A context of an event: the thing it happened to. An event's parameters may be taken from its
 * contexts; toString() gives the value a context contributes.
 */
public abstract class AContext
{
	@Override
	public abstract String toString();
}
