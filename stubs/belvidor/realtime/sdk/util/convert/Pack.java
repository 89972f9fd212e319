// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util.convert;

import java.util.ArrayList;
import java.util.List;

/**
 * Padding, stripping and splitting of strings.
 */
public class Pack
{
	/**
	 * Pads or truncates the string to exactly length characters. Left-justified values are padded
	 * and truncated on the right, right-justified ones on the left: resize("42", 5, '0', false)
	 * gives "00042", resize("", 3, ' ', true) gives three spaces.
	 */
	public static String resize(String string, int length, char pad, boolean left_justify)
	{
		if (string == null)
			string = "";
		if (string.length() >= length)
			return left_justify ? string.substring(0, length) : string.substring(string.length() - length);
		StringBuilder padding = new StringBuilder(length);
		for (int i = string.length(); i < length; i++)
			padding.append(pad);
		return left_justify ? string + padding : padding + string;
	}

	/**
	 * Removes the pad characters from the padded end of the string: the right end of a
	 * left-justified value, the left end of a right-justified one. It stops when min_length
	 * characters are left, so strip("   ", ' ', true, 3) keeps the three spaces.
	 */
	public static String strip(String string, char pad, boolean left_justified, int min_length)
	{
		if (string == null)
			return null;
		int start = 0;
		int end = string.length();
		if (left_justified)
		{
			while (end - start > min_length && string.charAt(end - 1) == pad)
				end--;
		}
		else
		{
			while (end - start > min_length && string.charAt(start) == pad)
				start++;
		}
		return string.substring(start, end);
	}

	/**
	 * Splits a parameter string at runs of white space. A part in double quotes is kept whole,
	 * spaces included, without its quotes: 'a "b c" d' gives a, b c and d. An empty string gives
	 * no parameters.
	 */
	public static String[] splitParams(String params)
	{
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		boolean in_part = false;
		boolean in_quotes = false;
		for (int i = 0; i < params.length(); i++)
		{
			char c = params.charAt(i);
			if (c == '"')
			{
				in_quotes = !in_quotes;
				in_part = true;
			}
			else if (Character.isWhitespace(c) && !in_quotes)
			{
				if (in_part)
				{
					parts.add(part.toString());
					part.setLength(0);
					in_part = false;
				}
			}
			else
			{
				part.append(c);
				in_part = true;
			}
		}
		if (in_part)
			parts.add(part.toString());
		return parts.toArray(new String[parts.size()]);
	}
}
