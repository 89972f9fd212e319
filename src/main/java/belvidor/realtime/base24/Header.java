package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * The header in front of every BASE24 message: the "ISO" literal, the product indicator, the
 * release number, the status, the originator code and the responder code, 12 characters in all.
 */
public class Header extends StreamMessage
{
	/**
	 * The header fields.
	 */
	public static class Field
	{
		/** "ISO" (3), always that constant. */
		public static final String ISO_LITERAL = "ISO Literal";
		/** The product the message belongs to (2), one of ProductIndicator. */
		public static final String PRODUCT_INDICATOR = "Product Indicator";
		/** The BASE24 release number (2), e.g. "60". */
		public static final String RELEASE_NUMBER = "Release Number";
		/** The status (3): "000", or the reason a message was rejected ("196" to "198" for security). */
		public static final String STATUS = "Status";
		/** The code of the process that originated the message (1). */
		public static final String ORIGINATOR_CODE = "Originator Code";
		/** The code of the process that responds to the message (1). */
		public static final String RESPONDER_CODE = "Responder Code";
	}

	/**
	 * The product indicators.
	 */
	public static class ProductIndicator
	{
		/** Network management messages. */
		public static final String NETWORK = "00";
		/** ATM messages. */
		public static final String ATM = "01";
		/** POS messages. */
		public static final String POS = "02";
	}

	/**
	 * The fields in header order.
	 */
	private static final String[] FIELDS = {Field.ISO_LITERAL, Field.PRODUCT_INDICATOR, Field.RELEASE_NUMBER,
		Field.STATUS, Field.ORIGINATOR_CODE, Field.RESPONDER_CODE};

	/**
	 * 3 + 2 + 2 + 3 + 1 + 1.
	 */
	private static final int MAX_SIZE = 12;

	private static StreamFormatterContainer stream = new StreamFormatterContainer();

	static
	{
		stream.add(new StreamFormatterFieldFixed(Field.ISO_LITERAL, "ISO"));
		stream.add(new StreamFormatterFieldFixed(Field.PRODUCT_INDICATOR, Validator.getN(), 2));
		stream.add(new StreamFormatterFieldFixed(Field.RELEASE_NUMBER, Validator.getN(), 2));
		stream.add(new StreamFormatterFieldFixed(Field.STATUS, Validator.getN(), 3));
		stream.add(new StreamFormatterFieldFixed(Field.ORIGINATOR_CODE, Validator.getAn(), 1));
		stream.add(new StreamFormatterFieldFixed(Field.RESPONDER_CODE, Validator.getAn(), 1));
	}

	/**
	 * Creates an empty header.
	 */
	public Header()
	{
		super(MAX_SIZE, stream);
	}

	/**
	 * Creates a header with the fields of another one.
	 * @param header the header to copy.
	 */
	public Header(Header header)
	{
		this();
		for (int i = 0; i < FIELDS.length; i++)
		{
			if (header.isFieldSet(FIELDS[i]))
				putField(FIELDS[i], header.getField(FIELDS[i]));
		}
	}

	/**
	 * Sets a field of this header to the value of a field of another header.
	 * @param field the field of this header.
	 * @param header the header to copy from.
	 * @param from_field the field of that header.
	 */
	public void copyFieldFrom(String field, Header header, String from_field)
	{
		putField(field, header.getField(from_field));
	}

	/**
	 * The header text without the "ISO" literal (9 characters), as the echo data keeps it.
	 */
	public String getHeaderExcludingISOLiteral()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < FIELDS.length; i++)
			text.append(getField(FIELDS[i]));
		return text.toString();
	}

	/**
	 * The header text on a line of its own, fields not set shown as '?'.
	 */
	public String toString()
	{
		StringBuilder text = new StringBuilder("Header ISO");
		for (int i = 1; i < FIELDS.length; i++)
			text.append(isFieldSet(FIELDS[i]) ? getField(FIELDS[i]) : "?");
		return text.append(System.lineSeparator()).toString();
	}
}
