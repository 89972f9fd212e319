// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A DES key of single (8 bytes), double (16) or triple (24) length, held in the clear in memory
 * and sent under its parent key (the key-encrypting key the crypto configuration names for it).
 * The work is real DES / triple DES from javax.crypto:
 * <ul>
 * <li>a key under its parent is the key encrypted block by block (ECB) under the parent;</li>
 * <li>the check digits are the 8 zero bytes encrypted under the key (16 hex digits; the
 * exchange messages carry the first 6);</li>
 * <li>a MAC is ANSI X9.9 (CBC-MAC, zero padded) for a single-length key and ANSI X9.19 (retail
 * MAC: the last block decrypted under the second half and encrypted again under the first) for
 * a longer one.</li>
 * </ul>
 * Keys are hex strings, upper case, in and out.
 */
class DesKey
{
	private static final SecureRandom random = new SecureRandom();

	private final String name;
	private final DesKey parent;
	private byte[] value;

	/**
	 * Makes a key.
	 * @param name the key's name in the crypto configuration
	 * @param value the clear key, 8, 16 or 24 bytes
	 * @param parent the key this key travels under, or null for a top key
	 */
	DesKey(String name, byte[] value, DesKey parent)
	{
		this.name = name;
		this.value = value.clone();
		this.parent = parent;
	}

	/**
	 * Replaces the key with a new random key of the same length (odd parity).
	 * @throws XCrypto never for a well-formed key; declared as the host declares it
	 */
	public synchronized void generate() throws XCrypto
	{
		byte[] new_value = new byte[value.length];
		random.nextBytes(new_value);
		for (int i = 0; i < new_value.length; i++)
		{
			int b = new_value[i] & 0xfe;
			new_value[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
		}
		value = new_value;
	}

	/**
	 * Loads the key from its value under the parent key.
	 * @param value_under_parent the key encrypted under the parent key, hex
	 * @throws XCrypto the key has no parent or the value is not a hex key of 16, 32 or 48 digits
	 */
	public synchronized void loadEncrypted(String value_under_parent) throws XCrypto
	{
		value = decryptUnderParent(value_under_parent);
	}

	/**
	 * Loads the key from its value under the parent key, after checking its check digits.
	 * @param value_under_parent the key encrypted under the parent key, hex
	 * @param check_digits the key's check digits (at least their first 4 hex digits)
	 * @throws XCrypto as loadEncrypted(String), or the check digits do not match the key; the
	 * key then keeps its value
	 */
	public synchronized void loadEncrypted(String value_under_parent, String check_digits) throws XCrypto
	{
		byte[] new_value = decryptUnderParent(value_under_parent);
		String new_check_digits = checkDigitsOf(new_value);
		if (check_digits == null || check_digits.length() < 4
				|| !new_check_digits.startsWith(check_digits.toUpperCase()))
		{
			throw new XCrypto("check digits " + check_digits + " do not match key " + name
					+ " (" + new_check_digits + ")");
		}
		value = new_value;
	}

	/**
	 * Returns the key encrypted under its parent key, hex.
	 * @throws XCrypto the key has no parent
	 */
	public synchronized String getValueUnderParent() throws XCrypto
	{
		if (parent == null)
		{
			throw new XCrypto("key " + name + " has no parent key");
		}
		return hex(parent.crypt(Cipher.ENCRYPT_MODE, value));
	}

	/**
	 * Returns the key's check digits: the zero block encrypted under the key, 16 hex digits.
	 */
	public synchronized String getCheckDigits() throws XCrypto
	{
		return checkDigitsOf(value);
	}

	/**
	 * Computes the MAC of the data under this key (X9.9 for a single-length key, X9.19 for a
	 * longer one; the data is padded with zero bytes to whole blocks).
	 * @param data the data
	 * @return the MAC, 16 hex digits
	 */
	public synchronized String authenticate(byte[] data) throws XCrypto
	{
		int blocks = Math.max(1, (data.length + 7) / 8);
		byte[] padded = Arrays.copyOf(data, blocks * 8);
		byte[] left = Arrays.copyOfRange(value, 0, 8);
		byte[] mac = new byte[8];
		for (int i = 0; i < blocks; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				mac[j] ^= padded[i * 8 + j];
			}
			mac = des(Cipher.ENCRYPT_MODE, left, mac);
		}
		if (value.length > 8)
		{
			byte[] right = Arrays.copyOfRange(value, 8, 16);
			mac = des(Cipher.ENCRYPT_MODE, left, des(Cipher.DECRYPT_MODE, right, mac));
		}
		return hex(mac);
	}

	/**
	 * Returns the key as it travels to an active/active partner: "name/value under parent/check
	 * digits" (CryptoCfgManager.loadContents loads it on the other side).
	 */
	public synchronized String getContents() throws XCrypto
	{
		return name + "/" + getValueUnderParent() + "/" + getCheckDigits();
	}

	/**
	 * Releases the key. The stand-in holds nothing to release: the key stays usable.
	 */
	public void close()
	{
	}

	private byte[] decryptUnderParent(String value_under_parent) throws XCrypto
	{
		if (parent == null)
		{
			throw new XCrypto("key " + name + " has no parent key");
		}
		return parent.crypt(Cipher.DECRYPT_MODE, parseKey(name, value_under_parent));
	}

	/**
	 * Encrypts or decrypts whole blocks (ECB) under this key.
	 */
	private synchronized byte[] crypt(int mode, byte[] data) throws XCrypto
	{
		try
		{
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(tripleLength(value), "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e)
		{
			throw new XCrypto("key " + name + ": " + e);
		}
	}

	private static String checkDigitsOf(byte[] key) throws XCrypto
	{
		return hex(new DesKey("", key, null).crypt(Cipher.ENCRYPT_MODE, new byte[8]));
	}

	private static byte[] des(int mode, byte[] key, byte[] block) throws XCrypto
	{
		try
		{
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(block);
		} catch (GeneralSecurityException e)
		{
			throw new XCrypto("DES: " + e);
		}
	}

	/**
	 * Expands a single (K) or double (K1 K2) length key to the triple length key that DESede
	 * takes (K K K, K1 K2 K1).
	 */
	private static byte[] tripleLength(byte[] key)
	{
		byte[] triple = new byte[24];
		for (int i = 0; i < 24; i++)
		{
			triple[i] = key[key.length == 16 && i >= 16 ? i - 16 : i % key.length];
		}
		return triple;
	}

	/**
	 * Parses a hex key of 16, 32 or 48 digits.
	 * @param name the key's name, for the message
	 * @param text the hex key
	 * @throws XCrypto the text is not such a key
	 */
	static byte[] parseKey(String name, String text) throws XCrypto
	{
		if (text == null || (text.length() != 16 && text.length() != 32 && text.length() != 48))
		{
			throw new XCrypto("key " + name + ": not a key of 16, 32 or 48 hex digits: " + text);
		}
		try
		{
			return HexFormat.of().parseHex(text);
		} catch (IllegalArgumentException e)
		{
			throw new XCrypto("key " + name + ": not hex: " + text);
		}
	}

	private static String hex(byte[] data)
	{
		return HexFormat.of().withUpperCase().formatHex(data);
	}
}
