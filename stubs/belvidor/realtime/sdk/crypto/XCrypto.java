// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A failure of a key operation: a value that is no key, check digits that do not match, a key
 * without a parent key.
 */
public class XCrypto extends XBelvidor
{
	/**
	 * Makes the exception.
	 * @param message what went wrong
	 */
	public XCrypto(String message)
	{
		super(message);
	}
}
