// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Builds the key sync message for the active/active partner and, on the partner's side, loads the
 * key it carries into the crypto configuration.
 */
public class ActiveActiveKeySyncMsgHandler extends AActiveActiveMsgHandler
{
	/**
	 * @param driver the driver
	 * @param node_driver_env the driver's environment
	 */
	public ActiveActiveKeySyncMsgHandler(AInterchangeDriver8583 driver, NodeDriverEnvAdapter node_driver_env)
	{
	}

	/**
	 * Builds the message that hands the key to the partner.
	 *
	 * @param interchange_name the interchange
	 * @param key_contents the key, as its getContents() gives it
	 */
	public ActiveActiveKeySyncMsg constructKeySyncMsgToPartner(String interchange_name, String key_contents)
			throws XBelvidor
	{
		ActiveActiveKeySyncMsg msg = new ActiveActiveKeySyncMsg();
		msg.putMsgType(ActiveActiveKeySyncMsg.MSG_TYPE);
		msg.setStateUpdateStatus(true);
		msg.putField(7, interchange_name);
		msg.putField(ActiveActiveKeySyncMsg._048_KEY_CONTENTS, key_contents);
		return msg;
	}

	@Override
	public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception
	{
		ActiveActiveKeySyncMsg key_sync_msg = new ActiveActiveKeySyncMsg();
		key_sync_msg.fromMsg(msg_data);
		return key_sync_msg;
	}

	/**
	 * Loads the partner's key.
	 */
	@Override
	public Action processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		CryptoManager.getStaticConfiguration().loadContents(msg.getField(ActiveActiveKeySyncMsg._048_KEY_CONTENTS));
		return new Action();
	}
}
