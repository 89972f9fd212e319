// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

/**
 * A DES node working key (KWP) that the interchange environment holds for its source or sink
 * node, from the crypto configuration (CryptoCfgManager.getKwp). It is generated, exported under
 * its parent key and loaded from a value under its parent key; see DesKey for the algorithms.
 */
public class DesKwp extends DesKey
{
	DesKwp(String name, byte[] value, DesKey parent)
	{
		super(name, value, parent);
	}
}
