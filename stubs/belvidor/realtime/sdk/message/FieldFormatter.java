// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The field packings: as is, binary as hex characters, padded to a width, and bitmaps.
 */
public abstract class FieldFormatter implements IFieldFormatter
{
	private static final IFieldFormatter none = new FieldFormatter()
	{
		@Override
		public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure
		{
			return put(field.data, out_msg_buf, offset);
		}

		@Override
		public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure
		{
			field.data = take(in_msg, offset, length);
			return offset + length;
		}

		@Override
		public int getFieldLength(int unpacked_field_length)
		{
			return unpacked_field_length;
		}

		@Override
		public String describePacking()
		{
			return "none";
		}
	};

	private static final IFieldFormatter hex = new FieldFormatter()
	{
		private static final String DIGITS = "0123456789ABCDEF";

		@Override
		public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure
		{
			byte[] packed = new byte[field.data.length * 2];
			for (int i = 0; i < field.data.length; i++)
			{
				packed[2 * i] = (byte)DIGITS.charAt((field.data[i] >> 4) & 0x0F);
				packed[2 * i + 1] = (byte)DIGITS.charAt(field.data[i] & 0x0F);
			}
			return put(packed, out_msg_buf, offset);
		}

		@Override
		public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure
		{
			byte[] packed = take(in_msg, offset, 2 * length);
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++)
			{
				int high = Character.digit(packed[2 * i], 16);
				int low = Character.digit(packed[2 * i + 1], 16);
				if (high < 0 || low < 0)
					throw new XFormatFailure("Not a hex digit at offset " + (offset + 2 * i));
				data[i] = (byte)((high << 4) | low);
			}
			field.data = data;
			return offset + 2 * length;
		}

		@Override
		public int getFieldLength(int unpacked_field_length)
		{
			return 2 * unpacked_field_length;
		}

		@Override
		public String describePacking()
		{
			return "hex";
		}
	};

	/**
	 * The data as it is.
	 */
	public static IFieldFormatter getNone()
	{
		return none;
	}

	/**
	 * Binary data, each byte written as two hex characters.
	 */
	public static IFieldFormatter getHex()
	{
		return hex;
	}

	/**
	 * A bitmap of nr_bytes bytes packed by the inner formatter. When extended is set, a first bit
	 * that is on says a second bitmap of the same size follows.
	 */
	public static IFieldFormatter getBitmap(IFieldFormatter inner, int nr_bytes, boolean extended)
	{
		return new FieldFormatter()
		{
			@Override
			public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure
			{
				boolean second = extended && field.data.length > 0 && (field.data[0] & 0x80) != 0;
				if (field.data.length > (second ? 2 * nr_bytes : nr_bytes))
					throw new XFormatFailure("A bitmap of " + field.data.length + " bytes is not " + nr_bytes + " bytes");
				// A shorter bitmap (fewer fields than the bitmap has bits) is written with zero bits.
				Field bitmap = new Field(second ? 2 * nr_bytes : nr_bytes);
				System.arraycopy(field.data, 0, bitmap.data, 0, field.data.length);
				return inner.toMsg(bitmap, out_msg_buf, offset);
			}

			@Override
			public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure
			{
				offset = inner.fromMsg(in_msg, offset, nr_bytes, field);
				if (extended && (field.data[0] & 0x80) != 0)
				{
					Field second = new Field();
					offset = inner.fromMsg(in_msg, offset, nr_bytes, second);
					byte[] data = new byte[2 * nr_bytes];
					System.arraycopy(field.data, 0, data, 0, nr_bytes);
					System.arraycopy(second.data, 0, data, nr_bytes, nr_bytes);
					field.data = data;
				}
				return offset;
			}

			@Override
			public int getFieldLength(int unpacked_field_length)
			{
				// The bitmap knows its own size, whatever length is asked for.
				return inner.getFieldLength(nr_bytes);
			}

			@Override
			public String describePacking()
			{
				return "bitmap[" + nr_bytes + (extended ? "+" : "") + "]:" + inner.describePacking();
			}
		};
	}

	/**
	 * The data padded with pad_char to field_length characters (after it when left_justify,
	 * before it otherwise), then packed by the inner formatter. Reading removes the padding again,
	 * but keeps at least min_length characters.
	 */
	public static IFieldFormatter getPad(IFieldFormatter inner, int field_length, byte pad_char, boolean left_justify,
		int min_length)
	{
		return new FieldFormatter()
		{
			@Override
			public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure
			{
				if (field.data.length > field_length)
					throw new XFormatFailure("Field of " + field.data.length + " characters is longer than " + field_length);
				Field padded = new Field(field_length);
				java.util.Arrays.fill(padded.data, pad_char);
				System.arraycopy(field.data, 0, padded.data, left_justify ? 0 : field_length - field.data.length, field.data.length);
				return inner.toMsg(padded, out_msg_buf, offset);
			}

			@Override
			public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure
			{
				offset = inner.fromMsg(in_msg, offset, length, field);
				int start = 0;
				int end = field.data.length;
				while (end - start > min_length && (left_justify ? field.data[end - 1] : field.data[start]) == pad_char)
				{
					if (left_justify)
						end--;
					else
						start++;
				}
				field.data = java.util.Arrays.copyOfRange(field.data, start, end);
				return offset;
			}

			@Override
			public int getFieldLength(int unpacked_field_length)
			{
				return inner.getFieldLength(field_length);
			}

			@Override
			public String describePacking()
			{
				return inner.describePacking() + ":pad[" + field_length + ",'" + (char)pad_char + "'" + (left_justify ? " right" : " left") + "]";
			}
		};
	}

	/**
	 * Copies the packed bytes into the buffer.
	 */
	static int put(byte[] packed, byte[] out_msg_buf, int offset) throws XFormatFailure
	{
		if (offset < 0 || offset + packed.length > out_msg_buf.length)
			throw new XFormatFailure("No room for " + packed.length + " bytes at offset " + offset + " of " + out_msg_buf.length);
		System.arraycopy(packed, 0, out_msg_buf, offset, packed.length);
		return offset + packed.length;
	}

	/**
	 * Copies length bytes out of the message.
	 */
	static byte[] take(byte[] in_msg, int offset, int length) throws XFormatFailure
	{
		if (length < 0 || offset < 0 || offset + length > in_msg.length)
			throw new XFormatFailure("Message of " + in_msg.length + " bytes ends inside a field of " + length + " at offset " + offset);
		return java.util.Arrays.copyOfRange(in_msg, offset, offset + length);
	}
}
