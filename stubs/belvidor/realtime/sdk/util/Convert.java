// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * String and byte helpers. Strings hold one byte per character (ISO 8859-1).
 */
public class Convert
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * The bytes of the string, one per character.
	 */
	public static byte[] getData(String string)
	{
		return string.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * A copy of length bytes of data starting at offset.
	 */
	public static byte[] getData(byte[] data, int offset, int length)
	{
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * The string of the bytes, one character per byte.
	 */
	public static String getString(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Pads or truncates the string to length; see Pack.resize.
	 */
	public static String resize(String string, int length, char pad, boolean left_justify)
	{
		return Pack.resize(string, length, pad, left_justify);
	}

	/**
	 * Each character (one byte) as two upper-case hex digits.
	 */
	public static String fromBinToHex(String binary)
	{
		StringBuilder hex = new StringBuilder(binary.length() * 2);
		for (int i = 0; i < binary.length(); i++)
		{
			int b = binary.charAt(i) & 0xFF;
			hex.append(HEX_DIGITS[b >> 4]).append(HEX_DIGITS[b & 0x0F]);
		}
		return hex.toString();
	}

	/**
	 * Each pair of hex digits as one character (one byte).
	 */
	public static String fromHexToBin(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("Odd number of hex digits: '" + hex + "'");
		StringBuilder binary = new StringBuilder(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2)
		{
			int high = Character.digit(hex.charAt(i), 16);
			int low = Character.digit(hex.charAt(i + 1), 16);
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("Not hex: '" + hex + "'");
			binary.append((char)((high << 4) | low));
		}
		return binary.toString();
	}

	/**
	 * The message type whose hex digits spell the MTI, as 4 characters: 0x200 gives "0200".
	 */
	public static String fromIntToMsgType(int msg_type)
	{
		String digits = Integer.toHexString(msg_type);
		return digits.length() >= 4 ? digits : Pack.resize(digits, 4, '0', false);
	}

	/**
	 * A hex dump of the data, 16 bytes a line: each line starts with the prefix and the offset, then
	 * the bytes in hex, then the printable characters ('.' for the others).
	 */
	public static String fromDataToStringHexDump(byte[] data, String prefix)
	{
		StringBuilder dump = new StringBuilder();
		for (int line_start = 0; line_start < data.length; line_start += 16)
		{
			int line_end = Math.min(line_start + 16, data.length);
			dump.append(prefix).append(String.format("%04X  ", line_start));
			for (int i = line_start; i < line_start + 16; i++)
			{
				if (i < line_end)
					dump.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]).append(' ');
				else
					dump.append("   ");
			}
			dump.append(' ');
			for (int i = line_start; i < line_end; i++)
			{
				int b = data[i] & 0xFF;
				dump.append(b >= 0x20 && b < 0x7F ? (char)b : '.');
			}
			dump.append(System.lineSeparator());
		}
		return dump.toString();
	}
}
