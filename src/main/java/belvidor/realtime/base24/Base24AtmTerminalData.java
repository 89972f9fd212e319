package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * A meta data message holding the terminal data (field 60) of a BASE24 ATM message.
 */
public final class Base24AtmTerminalData extends StreamMessage
{
	/**
	 * The data elements
	 */
	public static final class Field
	{
		/** A name used for accessing "Terminal Owner FIID" data. */
		public static final String ATM_FIID = "ATM FIID";
		/** A name used for accessing "Terminal Logical Network" data. */
		public static final String ATM_NETWORK = "ATM Network";
		/** A name used for accessing "Terminal Time Offset" data. */
		public static final String ATM_TIME_OFFSET = "ATM Time Offset";
	}

	/**
	 * Creates a new <code>Base24AtmTerminalData</code> object.
	 */
	public Base24AtmTerminalData()
	{
		super(MAX_SIZE, stream);
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();

	static
	{
		// Three 4-character fields padded with spaces give 12, the width of the terminal data field
		// in Base24AtmEchoData.
		stream.add(new StreamFormatterFieldFixed(Field.ATM_FIID, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.ATM_NETWORK, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.ATM_TIME_OFFSET, Validator.getAns(), 4, ' ', true, true));
	}

	/**
	 * 4 × 3.
	 */
	private static final int MAX_SIZE = 12;
}
