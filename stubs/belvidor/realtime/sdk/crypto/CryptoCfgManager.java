// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The crypto configuration: the named DES keys of the process, read from the crypto settings
 * (see CryptoManager). Each key is given by
 * <pre>
 * key.NAME.type   = kwa (working key for MACs), kwp (node working key) or kek (key-encrypting key)
 * key.NAME.value  = the clear key, hex, 16, 32 or 48 digits
 * key.NAME.parent = the name of the key it travels under (a kek), for kwa and kwp keys
 * </pre>
 * The same key object is handed out on every call, so a key generated or loaded through one
 * caller is the key every caller sees.
 */
public class CryptoCfgManager
{
	private final Map<String, DesKey> keys = new HashMap<String, DesKey>();

	/**
	 * Builds the configuration from the settings.
	 * @throws XCrypto a key's type, value or parent is bad
	 */
	CryptoCfgManager(Properties settings) throws XCrypto
	{
		for (String property : settings.stringPropertyNames())
		{
			if (property.startsWith("key.") && property.endsWith(".value"))
			{
				define(settings, property.substring(4, property.length() - 6), 0);
			}
		}
	}

	private DesKey define(Properties settings, String name, int depth) throws XCrypto
	{
		DesKey key = keys.get(name);
		if (key != null)
		{
			return key;
		}
		String value = settings.getProperty("key." + name + ".value");
		if (value == null || depth > 8)
		{
			throw new XCrypto("key " + name + " is not defined (or its parents form a loop)");
		}
		String type = settings.getProperty("key." + name + ".type", "").trim();
		String parent_name = settings.getProperty("key." + name + ".parent");
		DesKey parent = parent_name == null ? null : define(settings, parent_name.trim(), depth + 1);
		byte[] clear = DesKey.parseKey(name, value.trim());
		if (type.equals("kwa"))
		{
			key = new DesKwa(name, clear, parent);
		} else if (type.equals("kwp"))
		{
			key = new DesKwp(name, clear, parent);
		} else if (type.equals("kek"))
		{
			key = new DesKey(name, clear, parent);
		} else
		{
			throw new XCrypto("key " + name + ": type must be kwa, kwp or kek: " + type);
		}
		keys.put(name, key);
		return key;
	}

	/**
	 * Returns the named working key for MACs.
	 * @param name the key's name, e.g. "&lt;interchange&gt;_IKWA"
	 * @return the key, or null when the configuration has no such kwa key
	 */
	public synchronized DesKwa getKwa(String name)
	{
		DesKey key = keys.get(name);
		return key instanceof DesKwa ? (DesKwa) key : null;
	}

	/**
	 * Returns the named node working key.
	 * @param name the key's name, e.g. "&lt;node&gt;_KWP"
	 * @return the key, or null when the configuration has no such kwp key
	 */
	public synchronized DesKwp getKwp(String name)
	{
		DesKey key = keys.get(name);
		return key instanceof DesKwp ? (DesKwp) key : null;
	}

	/**
	 * Loads a key that an active/active partner sent, as its getContents() gave it ("name/value
	 * under parent/check digits"), into the key of that name.
	 * @throws XCrypto the contents are malformed, name no key, or do not load
	 */
	public void loadContents(String contents) throws XCrypto
	{
		String[] parts = contents == null ? new String[0] : contents.split("/");
		DesKey key;
		synchronized (this)
		{
			key = parts.length == 3 ? keys.get(parts[0]) : null;
		}
		if (key == null)
		{
			throw new XCrypto("no key for key contents " + contents);
		}
		key.loadEncrypted(parts[1], parts[2]);
	}
}
