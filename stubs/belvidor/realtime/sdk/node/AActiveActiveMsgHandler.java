// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;

/**
 * Handles one type of active/active message for a driver. The host asks the driver for the handler
 * of a type (AInterchangeDriver8583.newActiveActiveMsgHandler), has it parse the partner's bytes
 * and then hands it the message.
 */
public abstract class AActiveActiveMsgHandler
{
	/**
	 * Parses the bytes received from the partner.
	 *
	 * @param msg_data the bytes
	 * @param msg the message as the host read it, with its type
	 */
	public abstract ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg)
			throws Exception;

	/**
	 * Processes a message from the partner.
	 */
	public abstract Action processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception;

	/**
	 * Called when the partner did not answer a message sent to it in time; nothing is done unless
	 * the handler overrides it.
	 */
	public Action processActiveActiveOnlineMsgToPartnerTimeout(ActiveActiveMessage msg) throws Exception
	{
		return null;
	}

	/**
	 * Called when a message could not be sent to the partner; nothing is done unless the handler
	 * overrides it.
	 */
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(ActiveActiveMessage msg) throws Exception
	{
		return null;
	}
}
