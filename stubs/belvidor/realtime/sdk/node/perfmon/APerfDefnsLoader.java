// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node.perfmon;

/**
 * Base of a component's loader of performance counter definitions.
 */
public abstract class APerfDefnsLoader
{
}
