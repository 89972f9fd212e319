package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

/**
 * A meta data message holding the original data elements (field 90) of a BASE24 message.
 */
public final class Base24OriginalDataElements extends StreamMessage
{
	/**
	 * The data elements
	 */
	public static final class Field
	{
		/** A name used for accessing "Original Transaction Type" (the MTI) data. */
		public static final String TRAN_TYPE = "Tran Type";
		/** A name used for accessing "Original Sequence Number" (retrieval reference) data. */
		public static final String SEQ_NR = "Seq Nr";
		/** A name used for accessing "Original Transaction Date" (MMDD) data. */
		public static final String TRAN_DATE = "Tran Date";
		/** A name used for accessing "Original Transaction Time" (hhmmsshh) data. */
		public static final String TRAN_TIME = "Tran Time";
		/** A name used for accessing "Original Capture Date" (MMDD) data. */
		public static final String DATE_CAPTURE = "Date Capture";
		/** A name used for accessing "Filler" data. */
		public static final String FILLER = "filler";
	}

	/**
	 * Creates a new <code>Base24OriginalDataElements</code> object.
	 */
	public Base24OriginalDataElements()
	{
		// Only the filler gets a value here, zeros over its full width.
		super(MAX_SIZE, stream);
		putField(Field.FILLER, Convert.resize("", 10, '0', true));
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();

	static
	{
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_TYPE, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.SEQ_NR, Validator.getAns(), 12, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_DATE, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_TIME, Validator.getAns(), 8, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.DATE_CAPTURE, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.FILLER, Validator.getAn(), 10));
	}

	/**
	 * 4 + 12 + 4 + 8 + 4 + 10.
	 */
	private static final int MAX_SIZE = 42;
}
