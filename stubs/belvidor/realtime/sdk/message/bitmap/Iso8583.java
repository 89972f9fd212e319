// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import java.nio.charset.StandardCharsets;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * An ISO 8583 (1987) message: a message type, a primary bitmap, a secondary bitmap when a field
 * from 65 to 128 is set, and the fields 2 to 128 as the Template formats them. The message type
 * is an int whose hex digits are the MTI: 0x200 is "0200". On the wire the message type is 4
 * characters, the bitmaps are 16 hex characters each (as the Template says) and the fields carry
 * their length prefixes as digits, so that a message is text that can be typed.
 */
public class Iso8583 extends BitmapMessage
{
	/**
	 * The highest field number.
	 */
	private static final int LAST_FIELD = 128;

	private final Template template;
	private int msg_type;

	/**
	 * An empty message (message type 0) formatted by the template.
	 */
	public Iso8583(Template template)
	{
		super(template.formatters);
		this.template = template;
	}

	/**
	 * The message type: an int whose hex digits are the MTI.
	 */
	public int getMsgType()
	{
		return msg_type;
	}

	/**
	 * Sets the message type: an int whose hex digits are the MTI.
	 */
	public void putMsgType(int msg_type)
	{
		this.msg_type = msg_type;
	}

	/**
	 * The message class, the second digit of the MTI: 2 for "0200", 4 for "0420".
	 */
	public int getMsgClass()
	{
		return (msg_type >> 8) & 0xF;
	}

	/**
	 * Copies a field of another message into this one; a field not set there is cleared here.
	 */
	public void copyFieldFrom(int nr, Iso8583 other) throws XBelvidor
	{
		putField(nr, other.getField(nr));
	}

	/**
	 * Field 3 as a ProcessingCode, or null when it is not set.
	 */
	public ProcessingCode getProcessingCode()
	{
		String value = getField(3);
		return value == null ? null : new ProcessingCode(value);
	}

	/**
	 * Sets field 3; null clears it.
	 */
	public void putProcessingCode(ProcessingCode processing_code) throws XBelvidor
	{
		putField(3, processing_code == null ? null : processing_code.toMsgString());
	}

	/**
	 * Field 22 as a PosEntryMode, or null when it is not set.
	 */
	public PosEntryMode getPosEntryMode()
	{
		String value = getField(22);
		return value == null ? null : new PosEntryMode(value);
	}

	/**
	 * Builds the message: message type, bitmaps, then the set fields in order.
	 * @throws XBelvidor (XBitmapUnableToConstruct) if a field does not fit its format, has none,
	 * or needs a secondary bitmap that the template does not allow.
	 */
	@Override
	public byte[] toMsg() throws XBelvidor
	{
		boolean secondary = false;
		for (int i = 65; i <= LAST_FIELD; i++)
			secondary |= fields[i] != null;
		Field bitmap = new Field(secondary ? 16 : 8);
		if (secondary)
			bitmap.data[0] |= (byte)0x80;
		int size = 4 + 2 * formatters[0].getMaxPackedLength(new Field(8));
		for (int i = 2; i <= LAST_FIELD; i++)
		{
			if (fields[i] == null)
				continue;
			if (formatters[i] == null || (i > 64 && !template.secondary_bitmap))
				throw new XBitmapUnableToConstruct(this, String.valueOf(i), "no format", fields[i].data, null);
			bitmap.data[(i - 1) / 8] |= (byte)(0x80 >>> ((i - 1) % 8));
			size += formatters[i].getMaxPackedLength(fields[i]);
		}
		byte[] msg = new byte[size];
		System.arraycopy(MsgType.toString(msg_type).getBytes(StandardCharsets.ISO_8859_1), 0, msg, 0, 4);
		int offset = packField(0, half(bitmap, 0), msg, 4);
		if (secondary)
			offset = packField(1, half(bitmap, 8), msg, offset);
		for (int i = 2; i <= LAST_FIELD; i++)
			if (fields[i] != null)
				offset = packField(i, fields[i], msg, offset);
		return trim(msg, offset);
	}

	/**
	 * Reads the message from the whole of the data.
	 * @return the length of the data.
	 * @throws XBelvidor (XBitmapUnableToExtract) if the data does not fit the formats or goes on
	 * after the last field.
	 */
	@Override
	public int fromMsg(byte[] msg) throws XBelvidor
	{
		int end = fromMsg(msg, 0);
		if (end != msg.length)
			throw new XBitmapUnableToExtract(this, "end", (msg.length - end) + " bytes after the last field", end, msg);
		return end;
	}

	/**
	 * Reads the message from the data at the offset: message type, bitmaps, then each field the
	 * bitmaps show. The fields set before are cleared.
	 * @return the offset after the message.
	 * @throws XBelvidor (XBitmapUnableToExtract) if the data does not fit the formats.
	 */
	@Override
	public int fromMsg(byte[] msg, int offset) throws XBelvidor
	{
		int read_msg_type;
		try
		{
			read_msg_type = Integer.parseInt(new String(msg, offset, 4, StandardCharsets.ISO_8859_1), 16);
		}
		catch (NumberFormatException | IndexOutOfBoundsException e)
		{
			throw new XBitmapUnableToExtract(this, "msg type", "4 hex digits", offset, msg);
		}
		offset += 4;
		Field primary = new Field();
		offset = unpackField(0, primary, msg, offset);
		Field secondary = new Field(8);
		if ((primary.data[0] & 0x80) != 0)
			offset = unpackField(1, secondary, msg, offset);
		fields = new Field[formatters.length];
		for (int i = 2; i <= LAST_FIELD; i++)
		{
			byte[] map = i <= 64 ? primary.data : secondary.data;
			int bit = (i - 1) % 64;
			if ((map[bit / 8] & (0x80 >>> (bit % 8))) == 0)
				continue;
			if (formatters[i] == null)
				throw new XBitmapUnableToExtract(this, String.valueOf(i), "no format", offset, msg);
			fields[i] = new Field();
			offset = unpackField(i, fields[i], msg, offset);
		}
		msg_type = read_msg_type;
		return offset;
	}

	/**
	 * The message type and then the set fields, one a line ("[002] value"), sensitive values hidden.
	 */
	@Override
	public String toString()
	{
		return "MTI " + MsgType.toString(msg_type) + System.lineSeparator() + super.toString();
	}

	private static Field half(Field bitmap, int start)
	{
		Field half = new Field(8);
		System.arraycopy(bitmap.data, start, half.data, 0, 8);
		return half;
	}

	/**
	 * Helpers on message types: ints whose hex digits are the MTI.
	 */
	public static class MsgType
	{
		/**
		 * The 4-character MTI: 0x200 gives "0200".
		 */
		public static String toString(int msg_type)
		{
			return Convert.fromIntToMsgType(msg_type);
		}

		/**
		 * The response to a request or advice: 0x200 and 0x201 give 0x210, 0x420 gives 0x430.
		 */
		public static int getResponse(int msg_type)
		{
			return ((msg_type >> 4) | 1) << 4;
		}

		/**
		 * Whether the MTI's third digit is odd (a response): 0x210, 0x430, 0x810.
		 */
		public static boolean isResponse(int msg_type)
		{
			return ((msg_type >> 4) & 1) == 1;
		}

		/**
		 * Whether the MTI's last digit is odd (a repeat): 0x201, 0x221, 0x421.
		 */
		public static boolean isRepeat(int msg_type)
		{
			return (msg_type & 1) == 1;
		}
	}

	/**
	 * Helpers on response codes (field 39).
	 */
	public static class RspCode
	{
		/**
		 * Whether the response code approves: 00, 08 (honour with identification), 10 (partial
		 * amount), 11 (VIP) or 16 (update track 3).
		 */
		public static boolean isApprove(String rsp_code)
		{
			return "00".equals(rsp_code) || "08".equals(rsp_code) || "10".equals(rsp_code) || "11".equals(rsp_code)
				|| "16".equals(rsp_code);
		}
	}

	/**
	 * Helpers on the transaction type, the first 2 digits of the processing code.
	 */
	public static class TranType
	{
		/**
		 * Whether the type is a debit (00-19: goods, cash, adjustments).
		 */
		public static boolean isDebit(String tran_type)
		{
			return firstDigit(tran_type) == '0' || firstDigit(tran_type) == '1';
		}

		/**
		 * Whether the type is a credit (20-29: returns, deposits).
		 */
		public static boolean isCredit(String tran_type)
		{
			return firstDigit(tran_type) == '2';
		}

		/**
		 * Whether the type is an inquiry (30-39).
		 */
		public static boolean isInquiry(String tran_type)
		{
			return firstDigit(tran_type) == '3';
		}

		/**
		 * Whether the type is a transfer (40-49).
		 */
		public static boolean isTransfer(String tran_type)
		{
			return firstDigit(tran_type) == '4';
		}

		private static char firstDigit(String tran_type)
		{
			return tran_type == null || tran_type.isEmpty() ? ' ' : tran_type.charAt(0);
		}
	}

	/**
	 * The formats of a kind of ISO 8583 message: how the message type, the bitmaps and each kind of
	 * field are encoded, and a Formatter for every field 2 to 128, by default that of ISO 8583
	 * (1987). putFieldFormatter replaces the format of one field.
	 */
	public static class Template
	{
		/**
		 * Encodings: text (one character a digit or letter), raw bytes, hex text.
		 */
		public static final int ASCII = 0, BINARY = 1, HEX = 2;

		/**
		 * The ISO 8583 (1987) format of each field from 2 on: type, then ".." and the largest
		 * length for an LLVAR, "..." for an LLLVAR. Binary lengths count bits. Variable text
		 * fields take any printable character, as remotes put blanks and signs in them.
		 */
		private static final String[] ISO_8583_1987 = {
			"n..19", "n6", "n12", "n12", "n12", "n10", "n8", "n8", "n8", "n6", // 2-11
			"n6", "n4", "n4", "n4", "n4", "n4", "n4", "n3", "n3", "n3", // 12-21
			"n3", "n3", "n3", "n2", "n2", "n1", "x+n8", "x+n8", "x+n8", "x+n8", // 22-31
			"n..11", "n..11", "ns..28", "z..37", "n...104", "an12", "an6", "an2", "an3", "ans8", // 32-41
			"ans15", "ans40", "ans..25", "ans..76", "ans...999", "ans...999", "ans...999", "an3", "an3", "an3", // 42-51
			"b64", "n16", "ans...120", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", // 52-61
			"ans...999", "ans...999", "b64", "b8", "n1", "n2", "n3", "n3", "n3", "n4", // 62-71
			"n4", "n6", "n10", "n10", "n10", "n10", "n10", "n10", "n10", "n10", // 72-81
			"n12", "n12", "n12", "n12", "n16", "n16", "n16", "n16", "n42", "an1", // 82-91
			"an2", "an5", "an7", "an42", "b64", "x+n16", "ans25", "n..11", "n..11", "ans..17", // 92-101
			"ans..28", "ans..28", "ans...100", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", // 102-111
			"ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", // 112-121
			"ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "ans...999", "b64" // 122-128
		};

		final Formatter[] formatters = new Formatter[LAST_FIELD + 1];
		final boolean secondary_bitmap;
		private final int binary_encoding;

		/**
		 * A template with the ISO 8583 (1987) field formats in the given encodings. Text encodings
		 * (message type, lengths, numeric, alphanumeric, amount, track and numeric-special
		 * fields) take ASCII, the only one this host supports; the bitmap and binary fields take
		 * BINARY or HEX.
		 * @param secondary_bitmap whether fields 65 to 128 may be sent.
		 * @throws XInputParameterError if an encoding is not supported.
		 */
		public Template(int msg_type_encoding, int length_encoding, int numeric_encoding, int bitmap_encoding,
			int alpha_encoding, int amount_encoding, int track_encoding, int numeric_special_encoding,
			int binary_encoding, boolean secondary_bitmap) throws XInputParameterError
		{
			int[] text_encodings = {msg_type_encoding, length_encoding, numeric_encoding, alpha_encoding,
				amount_encoding, track_encoding, numeric_special_encoding};
			for (int encoding : text_encodings)
				if (encoding != ASCII)
					throw new XInputParameterError("Text encoding " + encoding + " is not supported; only ASCII (0) is");
			if (!isByteEncoding(bitmap_encoding) || !isByteEncoding(binary_encoding))
				throw new XInputParameterError("Bitmap and binary encodings must be BINARY (1) or HEX (2), not "
					+ bitmap_encoding + " and " + binary_encoding);
			this.binary_encoding = binary_encoding;
			this.secondary_bitmap = secondary_bitmap;
			formatters[0] = new Formatter(LengthFormatter.getFixed(8),
				bitmap_encoding == HEX ? FieldFormatter.getHex() : FieldFormatter.getNone(), Validator.getNone());
			formatters[1] = formatters[0];
			for (int i = 2; i <= LAST_FIELD; i++)
				formatters[i] = newFormatter(ISO_8583_1987[i - 2]);
		}

		/**
		 * Replaces the format of one field.
		 */
		public void putFieldFormatter(int nr, Formatter formatter)
		{
			formatters[nr] = formatter;
		}

		/**
		 * A Formatter for a format such as "n6", "ans..25", "ans...999" or "b64".
		 */
		Formatter newFormatter(String format)
		{
			int dots = format.indexOf('.');
			int length_start = dots >= 0 ? format.lastIndexOf('.') + 1 : firstDigit(format);
			String type = format.substring(0, dots >= 0 ? dots : length_start);
			int length = Integer.parseInt(format.substring(length_start)) + (type.equals("x+n") ? 1 : 0);
			if (type.equals("b"))
				return new Formatter(LengthFormatter.getFixed(length / 8),
					binary_encoding == HEX ? FieldFormatter.getHex() : FieldFormatter.getNone(), Validator.getNone());
			ILengthFormatter length_formatter = dots < 0 ? LengthFormatter.getFixed(length)
				: LengthFormatter.getVar(length_start - dots, length);
			IFieldFormatter field_formatter = FieldFormatter.getNone();
			IValidator validator;
			switch (type)
			{
				case "n":
					validator = Validator.getN();
					break;
				case "ns":
					validator = Validator.getNs();
					break;
				case "an":
				case "x+n":
					validator = Validator.getAn();
					break;
				default:
					validator = Validator.getAns();
					break;
			}
			return new Formatter(length_formatter, field_formatter, validator);
		}

		private static int firstDigit(String format)
		{
			int i = 0;
			while (!Character.isDigit(format.charAt(i)))
				i++;
			return i;
		}

		private static boolean isByteEncoding(int encoding)
		{
			return encoding == BINARY || encoding == HEX;
		}
	}
}
