// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;

/**
 * An interchange driver: the plug-in that the host loads for one interchange.
 */
public abstract class AInterchangeDriver
{
	/**
	 * Parses the bytes the host received from the remote into a message.
	 */
	public abstract IMessage newMsg(byte[] data) throws Exception;
}
