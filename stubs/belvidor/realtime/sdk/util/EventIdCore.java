// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

/**
 * Base of the lists of well-known event ids; a component's EventId class extends it.
 */
public class EventIdCore
{
}
