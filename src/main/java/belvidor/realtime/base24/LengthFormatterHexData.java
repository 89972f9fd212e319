package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;

/**
* Wrapper for a length formatter where the field length counts hex characters:
* the wrapped formatter works with the byte count, i.e. half that length.
**/
public class LengthFormatterHexData implements ILengthFormatter
{
	// ATTRIBUTES
	/**
	* The wrapped length formatter working with byte counts.
	**/
	private ILengthFormatter actual_length_formatter;

	/**
	* The maximum length (not used)
	**/
	private int max_length;

	/**
	* Constructor.
	**/
	public LengthFormatterHexData(ILengthFormatter actual_length_formatter)
	{
		this.actual_length_formatter = actual_length_formatter;
	}

	/**
	 * Reads the byte count with the wrapped formatter and doubles it
	 * to give the length in hex characters.
	 **/
	public final int fromMsg(byte[] in_msg, int offset, Int length)
	throws XFormatFailure
	{
		offset = actual_length_formatter.fromMsg(in_msg, offset, length);
		
		length.data *= 2;
		
		return offset;
	}
	
	/**
	 * Writes half the given length with the wrapped formatter.
	 * @see ILengthFormatter#toMsg
	 **/
	public final int toMsg(int length, byte[] out_msg_buf, int offset)
	throws XFormatFailure
	{
		length /= 2;

		offset = actual_length_formatter.toMsg(length, out_msg_buf, offset);
		
		return offset;
	}

	/**
	* @see ILengthFormatter#checkLength
	**/
	public final boolean checkLength(int length)
	{
		return actual_length_formatter.checkLength(length/2);
	}

	/**
	 * @see ILengthFormatter#getFormatLength
	 **/
	public final int getFormatLength()
	{
		return actual_length_formatter.getFormatLength();
	}

	/**
	* @see ILengthFormatter#describePacking
	**/
	public final String describePacking()
	{
		return actual_length_formatter.describePacking();
	}

	/**
	* @see ILengthFormatter#describeFormat
	**/
	public final String describeFormat()
	{
		return actual_length_formatter.describeFormat();
	}

	/**
	* @see ILengthFormatter#describeLen
	**/
	public final String describeLen()
	{
		return actual_length_formatter.describeLen();
	}
}
