package belvidor.realtime.base24.hashtablestate;

import belvidor.realtime.base24.Base24Bem;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;

/**
 * Handles the hashtable sync message (active/active message type 66) from the partner: applies
 * each put and remove it carries to the driver's tables through Base24Bem.updateHashtable.
 */
public class ActiveActiveHashtableSyncMsgHandler extends AActiveActiveMsgHandler
{
	private final Base24Bem driver;
	private final Base24HashtableManager hash_sync;

	/**
	 * @param driver the driver whose tables are updated
	 * @param node_driver_env the driver's environment
	 * @param hash_sync the driver's hashtable manager, which reads the message's operations
	 */
	public ActiveActiveHashtableSyncMsgHandler(Base24Bem driver, NodeDriverEnvAdapter node_driver_env,
			Base24HashtableManager hash_sync)
	{
		this.driver = driver;
		this.hash_sync = hash_sync;
	}

	/**
	 * Parses the partner's hashtable sync message.
	 */
	@Override
	public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception
	{
		Base24HashtableManager.HashtableSyncMsg sync_msg = new Base24HashtableManager.HashtableSyncMsg();
		sync_msg.fromMsg(msg_data);
		return sync_msg;
	}

	/**
	 * Applies each of the partner's operations to the driver's tables.
	 */
	@Override
	public Action processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		for (String[] operation : hash_sync.getOperations(msg))
		{
			driver.updateHashtable(operation[0], operation[1], operation[2], operation[3]);
			hash_sync.notePartnerOperation(operation);
		}
		return new Action();
	}
}
