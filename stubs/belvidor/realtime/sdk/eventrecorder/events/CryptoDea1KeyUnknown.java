// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event: a DES (DEA 1) key is not defined in the crypto configuration. Its parameter is the key's
 * name, from the CryptoKeyContext.
 */
public class CryptoDea1KeyUnknown extends AEventRecord
{
	public static final int EVENT_ID = 0xC0000101;

	public CryptoDea1KeyUnknown(AContext[] contexts)
	{
		super(EVENT_ID, "sdk", getLowWord(EVENT_ID), new ACategory[]{
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()},
				contexts, null, new Object[]{CryptoKeyContext.class}, null, null, null);
	}
}
