// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

/**
 * A DES working key for MACs (KWA), from the crypto configuration (CryptoCfgManager.getKwa).
 * It is generated, exported under its parent key, loaded from a value under its parent key and
 * used to compute MACs; see DesKey for the algorithms.
 */
public class DesKwa extends DesKey
{
	DesKwa(String name, byte[] value, DesKey parent)
	{
		super(name, value, parent);
	}
}
