// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

/**
 * Handler of the message by which active/active partners tell each other their sign-on state.
 */
public abstract class AActiveActiveSignOnMsgHandler extends AActiveActiveMsgHandler
{
	/**
	 * @param node_driver the driver
	 * @param node_driver_env the driver's environment
	 */
	public AActiveActiveSignOnMsgHandler(Object node_driver, NodeDriverEnvAdapter node_driver_env)
	{
	}
}
