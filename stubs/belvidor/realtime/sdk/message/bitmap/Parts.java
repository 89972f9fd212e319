// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Cutting and fitting the fixed-width parts of the structured field values.
 */
final class Parts
{
	private Parts()
	{
	}

	/**
	 * The characters from start to end, as many as there are; null when none.
	 */
	static String cut(String value, int start, int end)
	{
		if (value == null || value.length() <= start)
			return null;
		return value.substring(start, Math.min(end, value.length()));
	}

	/**
	 * Like cut, but a part that is only spaces is null.
	 */
	static String cutTrimmed(String value, int start, int end)
	{
		String part = cut(value, start, end);
		return part == null || part.trim().isEmpty() ? null : part;
	}

	/**
	 * The value left-justified in width characters: padded on the right, or cut; null is all pad.
	 */
	static String fit(String value, int width, char pad)
	{
		StringBuilder fitted = new StringBuilder(width);
		if (value != null)
			fitted.append(value, 0, Math.min(width, value.length()));
		while (fitted.length() < width)
			fitted.append(pad);
		return fitted.toString();
	}

	/**
	 * The value right-justified in width characters: padded on the left, or cut from the left.
	 */
	static String fitRight(String value, int width, char pad)
	{
		String text = value == null ? "" : value;
		if (text.length() >= width)
			return text.substring(text.length() - width);
		StringBuilder fitted = new StringBuilder(width);
		while (fitted.length() < width - text.length())
			fitted.append(pad);
		return fitted.append(text).toString();
	}
}
