// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * An ISO 8583 interchange driver. The host calls it for connection events, operator commands,
 * timers and messages, and carries out the Action each callback returns (null: nothing to do).
 * A message from the remote goes by its message type to the matching processXxxFromInterchange
 * callback, a message from the transaction manager to processXxxFromTranmgr; repeats (type ending
 * in 1 or 3) go where the original goes. Every callback that the driver does not override returns
 * null.
 */
public abstract class AInterchangeDriver8583 extends AInterchangeDriver
{
	/**
	 * Called once, before anything else, with the driver's environment.
	 */
	public void init(AInterchangeDriverEnvironment interchange) throws Exception
	{
	}

	/**
	 * Called when the host stops the driver.
	 */
	public void close() throws Exception
	{
	}

	/**
	 * Whether the host may call the driver from several threads at once.
	 */
	public boolean isFreeThreaded()
	{
		return false;
	}

	public boolean isSignedOn(AInterchangeDriverEnvironment interchange)
	{
		return false;
	}

	/**
	 * Returns the handler of an active/active message type: the host's key synchronisation handler
	 * for ActiveActiveKeySyncMsg.MSG_TYPE, else null.
	 */
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange,
			int aa_msg_type) throws Exception
	{
		if (aa_msg_type == ActiveActiveKeySyncMsg.MSG_TYPE)
			return new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(interchange));
		return null;
	}

	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processTranmgrDisconnected() throws Exception
	{
		return null;
	}

	public Action processActiveActivePartnerConnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processActiveActivePartnerDisconnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processOpenCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processCloseCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		return null;
	}

	public String processGetCommand(AInterchangeDriverEnvironment interchange, String param)
			throws XNodeParameterUnknown, Exception
	{
		return null;
	}

	public Action processSetCommand(AInterchangeDriverEnvironment interchange, String param, String value)
			throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception
	{
		return null;
	}

	/**
	 * Called when a timer that an Action set expires, with the timer's name and data.
	 */
	public Action processTimeout(AInterchangeDriverEnvironment interchange, String user_ref, Object data)
			throws Exception
	{
		return null;
	}

	/**
	 * Passes a message from the remote to the callback of its message type; null for a type that
	 * has none.
	 */
	public Action processMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage imsg) throws Exception
	{
		Iso8583 msg = (Iso8583)imsg;
		switch (msg.getMsgType())
		{
			case 0x100:
			case 0x101:
				return processAuthReqFromInterchange(interchange, msg);
			case 0x110:
				return processAuthReqRspFromInterchange(interchange, msg);
			case 0x120:
			case 0x121:
				return processAuthAdvFromInterchange(interchange, msg);
			case 0x130:
				return processAuthAdvRspFromInterchange(interchange, msg);
			case 0x200:
			case 0x201:
				return processTranReqFromInterchange(interchange, msg);
			case 0x210:
				return processTranReqRspFromInterchange(interchange, msg);
			case 0x220:
			case 0x221:
				return processTranAdvFromInterchange(interchange, msg);
			case 0x230:
				return processTranAdvRspFromInterchange(interchange, msg);
			case 0x420:
			case 0x421:
				return processAcquirerRevAdvFromInterchange(interchange, msg);
			case 0x430:
				return processAcquirerRevAdvRspFromInterchange(interchange, msg);
			case 0x500:
			case 0x501:
				return processAcquirerReconReqFromInterchange(interchange, msg);
			case 0x502:
			case 0x503:
				return processCardIssuerReconReqFromInterchange(interchange, msg);
			case 0x520:
			case 0x521:
				return processAcquirerReconAdvFromInterchange(interchange, msg);
			case 0x522:
			case 0x523:
				return processCardIssuerReconAdvFromInterchange(interchange, msg);
			case 0x800:
				return processNwrkMngReqFromInterchange(interchange, msg);
			case 0x810:
				return processNwrkMngReqRspFromInterchange(interchange, msg);
			default:
				return null;
		}
	}

	/**
	 * Passes a message from the transaction manager to the callback of its message type; null for
	 * a type that has none.
	 */
	public Action processMsgFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		switch (msg.getMsgType())
		{
			case 0x100:
			case 0x101:
				return processAuthReqFromTranmgr(interchange, msg);
			case 0x110:
				return processAuthReqRspFromTranmgr(interchange, msg);
			case 0x120:
			case 0x121:
				return processAuthAdvFromTranmgr(interchange, msg);
			case 0x130:
				return processAuthAdvRspFromTranmgr(interchange, msg);
			case 0x200:
			case 0x201:
				return processTranReqFromTranmgr(interchange, msg);
			case 0x210:
				return processTranReqRspFromTranmgr(interchange, msg);
			case 0x220:
			case 0x221:
				return processTranAdvFromTranmgr(interchange, msg);
			case 0x230:
				return processTranAdvRspFromTranmgr(interchange, msg);
			case 0x420:
			case 0x421:
				return processAcquirerRevAdvFromTranmgr(interchange, msg);
			case 0x430:
				return processAcquirerRevAdvRspFromTranmgr(interchange, msg);
			case 0x520:
			case 0x521:
				return processAcquirerReconAdvFromTranmgr(interchange, msg);
			case 0x522:
			case 0x523:
				return processCardIssuerReconAdvFromTranmgr(interchange, msg);
			case 0x600:
			case 0x601:
				return processAdminReqFromTranmgr(interchange, msg);
			case 0x610:
				return processAdminReqRspFromTranmgr(interchange, msg);
			case 0x620:
			case 0x621:
				return processAdminAdvFromTranmgr(interchange, msg);
			case 0x630:
				return processAdminAdvRspFromTranmgr(interchange, msg);
			default:
				return null;
		}
	}

	public Action processAuthReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAuthReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAuthAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAuthAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processTranReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processTranAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processTranAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processCardIssuerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processCardIssuerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processNwrkMngReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		return null;
	}

	public Action processAuthReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAuthReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAuthAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAuthAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processTranReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processTranAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processTranAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAcquirerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processCardIssuerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAdminReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAdminReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}

	public Action processAdminAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		return null;
	}
}
