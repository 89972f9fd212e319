/*
 * Wraps another field formatter so that a field is carried at one fixed width. Packing resizes the
 * field's text to field_length with the pad character, then hands it to the wrapped formatter.
 * Unpacking lets the wrapped formatter read the field, then moves the offset past the padding.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.util.Convert;

final class FieldFormatterBase24TokenPad implements IFieldFormatter
{
	private IFieldFormatter field_form;
	private int field_length;
	private byte pad_char;
	private boolean left_justify;
	private int min_length;


	public FieldFormatterBase24TokenPad(IFieldFormatter form, int length, byte pad_char, boolean left_justify, int min_length)
	{
		this.field_form = form;
		this.field_length = length;
		this.pad_char = pad_char;
		this.left_justify = left_justify;
		this.min_length = min_length;
	}

	public final String describePacking()
	{
		// For example, length 8 with pad '0' and right justification appends ":P[8,'0'__]". Left
		// justification puts the underscores before the quoted pad character.
		String temp = field_form.describePacking() + ":P[" + this.field_length + ",";
		if (this.left_justify)
			return temp + "__'" + (char)this.pad_char + "']";
		else
			return temp + "'" + (char)this.pad_char + "'__]";
	}

	public final int toMsg(Field f, byte[] out_msg_buf, int offset)
		throws belvidor.realtime.sdk.message.XFormatFailure
	{
		// The caller's Field is changed in place, so after packing it holds the padded text.
		f.data = Convert.getData(Convert.resize(Convert.getString(f.data), this.field_length, (char)this.pad_char, this.left_justify));

		return this.field_form.toMsg(f, out_msg_buf, offset);
	}

	public final int getFieldLength(int unpacked_field_length)
	{
		// The argument is ignored: the wrapped formatter is always asked for the width of
		// field_length.
		return this.field_form.getFieldLength(this.field_length);
	}

	public final int fromMsg(byte[] in_msg, int offset, int len, Field f)
		throws belvidor.realtime.sdk.message.XFormatFailure
	{
		offset = field_form.fromMsg(in_msg, offset, len, f);
		// The gap between field_length and len is skipped. For field_length 10 and len 6, the
		// offset moves 4 further.
		offset += (this.field_length - len);

		return offset;
	}


	public static void main(String[] args)
	{
		System.out.println("--------- FieldFormatterPad -------");
		System.out.println("No testing done yet!");

		if (args != null)
		{
			try { System.in.read(); }
			catch (Throwable e) { System.out.println(e.toString()); }
			try { System.in.read(); }
			catch (Throwable e) { System.out.println(e.toString()); }
		}
	}
}



//*****************************************************************************
//                                 END OF FILE
//*****************************************************************************
