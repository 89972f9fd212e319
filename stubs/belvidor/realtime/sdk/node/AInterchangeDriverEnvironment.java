// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;

/**
 * The environment of one interchange, passed to every driver callback: the interchange's name and
 * user parameter string, the source and sink nodes it serves, the active/active settings and the
 * node working keys. A node's working key is the key "&lt;node name&gt;_KWP" of the crypto
 * configuration (CryptoManager).
 */
public class AInterchangeDriverEnvironment
{
	private final String name;
	private final String user_parameter;
	private final String source_node_name;
	private final String sink_node_name;
	private final boolean active_active;
	private Boolean leader;

	/**
	 * @param name the interchange's name
	 * @param user_parameter the user parameter string
	 * @param source_node_name the source node (the remote sends requests through it), or null when
	 *        the interchange has none
	 * @param sink_node_name the sink node (requests go to the remote through it), or null
	 * @param active_active whether the interchange runs in an active/active pair; sign-on state and
	 *        keys are then relayed to the partner
	 * @param leader whether this instance is the elected leader; null while the election is
	 *        pending
	 */
	public AInterchangeDriverEnvironment(String name, String user_parameter, String source_node_name,
			String sink_node_name, boolean active_active, Boolean leader)
	{
		this.name = name;
		this.user_parameter = user_parameter;
		this.source_node_name = source_node_name;
		this.sink_node_name = sink_node_name;
		this.active_active = active_active;
		this.leader = leader;
	}

	public String getName()
	{
		return name;
	}

	public String getUserParameter()
	{
		return user_parameter;
	}

	public String getSourceNodeName()
	{
		return source_node_name;
	}

	public String getSinkNodeName()
	{
		return sink_node_name;
	}

	public boolean isSourceNode()
	{
		return source_node_name != null;
	}

	public boolean isSinkNode()
	{
		return sink_node_name != null;
	}

	public boolean isActiveActive()
	{
		return active_active;
	}

	public boolean relaySignOnToActiveActivePartner()
	{
		return active_active;
	}

	public boolean relayKeySyncToActiveActivePartner()
	{
		return active_active;
	}

	/**
	 * Whether this instance is the elected leader of its active/active pair.
	 *
	 * @param context the election's context
	 * @throws XLeadershipElectionPending no leader has been elected yet
	 */
	public Boolean isElectedLeader(String context) throws XLeadershipElectionPending
	{
		if (leader == null)
			throw new XLeadershipElectionPending(context);
		return leader;
	}

	/**
	 * Gives up the leadership: the partner leads from now on.
	 */
	public void relinquishLeadership(String context)
	{
		leader = Boolean.FALSE;
	}

	/**
	 * The source node's working key, or null when the crypto configuration has none.
	 */
	public DesKwp getSourceNodeKwp()
	{
		return getKwp(source_node_name);
	}

	/**
	 * The sink node's working key, or null when the crypto configuration has none.
	 */
	public DesKwp getSinkNodeKwp()
	{
		return getKwp(sink_node_name);
	}

	/**
	 * Replaces the source node's working key with a new random key.
	 *
	 * @throws XCrypto the node has no working key
	 */
	public void generateSourceNodeKwp() throws XCrypto
	{
		getExistingKwp(source_node_name).generate();
	}

	/**
	 * Replaces the sink node's working key with a new random key.
	 *
	 * @throws XCrypto the node has no working key
	 */
	public void generateSinkNodeKwp() throws XCrypto
	{
		getExistingKwp(sink_node_name).generate();
	}

	/**
	 * Loads the source node's working key from its value under its parent key.
	 *
	 * @return whether it loaded: false when the node has no working key, the value is malformed or
	 *         the check digits do not match
	 */
	public boolean loadSourceNodeKwp(String value_under_parent, String check_digits)
	{
		return loadKwp(source_node_name, value_under_parent, check_digits);
	}

	/**
	 * Loads the sink node's working key; as loadSourceNodeKwp.
	 */
	public boolean loadSinkNodeKwp(String value_under_parent, String check_digits)
	{
		return loadKwp(sink_node_name, value_under_parent, check_digits);
	}

	private static DesKwp getKwp(String node_name)
	{
		return node_name == null ? null : CryptoManager.getStaticConfiguration().getKwp(node_name + "_KWP");
	}

	private static DesKwp getExistingKwp(String node_name) throws XCrypto
	{
		DesKwp kwp = getKwp(node_name);
		if (kwp == null)
			throw new XCrypto("no working key " + node_name + "_KWP");
		return kwp;
	}

	private static boolean loadKwp(String node_name, String value_under_parent, String check_digits)
	{
		try
		{
			getExistingKwp(node_name).loadEncrypted(value_under_parent, check_digits);
			return true;
		}
		catch (XCrypto e)
		{
			return false;
		}
	}
}
