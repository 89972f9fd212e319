// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context of an event: a crypto key, by name.
 */
public class CryptoKeyContext extends AContext
{
	private final String key_name;

	public CryptoKeyContext(String key_name)
	{
		this.key_name = key_name;
	}

	@Override
	public String toString()
	{
		return key_name;
	}
}
