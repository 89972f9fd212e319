// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The ISO 8583 character classes as field validators, and direct checks of strings and bytes.
 */
public class Validator implements IValidator
{
	private static final Validator n = new Validator("n");
	private static final Validator an = new Validator("an");
	private static final Validator ans = new Validator("ans");
	private static final Validator ns = new Validator("ns");
	private static final Validator none = new Validator("none");

	private final String name;

	private Validator(String name)
	{
		this.name = name;
	}

	/**
	 * Digits only.
	 */
	public static IValidator getN()
	{
		return n;
	}

	/**
	 * Letters and digits.
	 */
	public static IValidator getAn()
	{
		return an;
	}

	/**
	 * Letters, digits, space and the other printable ASCII characters.
	 */
	public static IValidator getAns()
	{
		return ans;
	}

	/**
	 * Digits, space and the printable ASCII characters that are not letters.
	 */
	public static IValidator getNs()
	{
		return ns;
	}

	/**
	 * Any byte.
	 */
	public static IValidator getNone()
	{
		return none;
	}

	/**
	 * Whether the string holds only digits.
	 */
	public static boolean isValidN(String value)
	{
		return value != null && n.check(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, value.length());
	}

	/**
	 * Whether the given bytes hold only digits.
	 * @throws IndexOutOfBoundsException if the range lies outside the array.
	 */
	public static boolean isValidN(byte[] data, int offset, int length)
	{
		if (offset < 0 || length < 0 || offset + length > data.length)
			throw new IndexOutOfBoundsException("bytes " + offset + ".." + (offset + length) + " of " + data.length);
		return n.check(data, offset, length);
	}

	/**
	 * Whether the string holds only letters and digits.
	 */
	public static boolean isValidAn(String value)
	{
		return value != null && an.check(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, value.length());
	}

	@Override
	public boolean isValid(Field field)
	{
		return field.data == null || check(field.data, 0, field.data.length);
	}

	@Override
	public String describe()
	{
		return name;
	}

	private boolean check(byte[] data, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			if (!allows((char)(data[i] & 0xFF)))
				return false;
		}
		return true;
	}

	private boolean allows(char c)
	{
		boolean digit = c >= '0' && c <= '9';
		boolean letter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
		boolean printable = c >= 0x20 && c <= 0x7E;
		switch (name)
		{
			case "n":
				return digit;
			case "an":
				return digit || letter;
			case "ans":
				return printable;
			case "ns":
				return printable && !letter;
			default:
				return true;
		}
	}
}
