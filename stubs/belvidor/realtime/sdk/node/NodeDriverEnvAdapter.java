// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

/**
 * Hands a driver's environment to the active/active message handlers.
 */
public class NodeDriverEnvAdapter
{
	private final AInterchangeDriverEnvironment interchange;

	/**
	 * @param interchange the environment; may be null
	 */
	public NodeDriverEnvAdapter(AInterchangeDriverEnvironment interchange)
	{
		this.interchange = interchange;
	}

	public AInterchangeDriverEnvironment getInterchangeDriverEnvironment()
	{
		return interchange;
	}
}
