// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util.convert;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import belvidor.realtime.sdk.util.Convert;

/**
 * Conversions between strings, bytes and representations. Strings without an encoding hold one
 * byte per character (ISO 8859-1).
 */
public class Transform
{
	/**
	 * Character encodings of text data.
	 */
	public enum Encoding
	{
		ASCII(StandardCharsets.US_ASCII);

		final Charset charset;

		Encoding(Charset charset)
		{
			this.charset = charset;
		}
	}

	/**
	 * Representations of binary data in a string: HEX is two hex digits a byte, BINARY one
	 * character a byte.
	 */
	public enum Representation
	{
		HEX, BINARY
	}

	/**
	 * The bytes of the string, one per character.
	 */
	public static byte[] getData(String string)
	{
		return string.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The bytes of the string in the encoding.
	 */
	public static byte[] getData(String string, Encoding encoding)
	{
		return string.getBytes(encoding.charset);
	}

	/**
	 * The string of the bytes, one character per byte.
	 */
	public static String getString(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Converts the string from one representation to another: represent("1F", HEX, BINARY) gives
	 * the one character 0x1F.
	 */
	public static String represent(String string, Representation from, Representation to)
	{
		if (from == to)
			return string;
		if (from == Representation.HEX)
			return Convert.fromHexToBin(string);
		return Convert.fromBinToHex(string);
	}
}
