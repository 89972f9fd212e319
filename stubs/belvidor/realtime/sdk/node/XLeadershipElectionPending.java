// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown by AInterchangeDriverEnvironment.isElectedLeader while the leader of an active/active
 * pair has not been elected yet.
 */
public class XLeadershipElectionPending extends XBelvidor
{
	public XLeadershipElectionPending(String context)
	{
		super("leadership election pending (" + context + ")");
	}
}
