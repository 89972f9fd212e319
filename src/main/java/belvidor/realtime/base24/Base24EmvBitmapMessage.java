package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.BitmapMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A class that defines a Bitmap message.
 */
public class Base24EmvBitmapMessage extends BitmapMessage
{
   //----------------------------------------------------------------------------------------
	/**
	 * Creates the message.
	 * @param formatters a description of the fields contained within the message.
	 * @param msg_size the size of the buffer into which the message will be formatted.
	 */	
	public Base24EmvBitmapMessage(Formatter[] formatters, int msg_size)
	{
		// formatters[0] formats the bitmap itself, and formatters[i] formats fields[i] for every i
		// from 1 on.
		super(formatters);
		// toMsg formats into a buffer of this size and then trims it to the bytes actually
		// written.
		this.msg_size	= msg_size;
	}
	//----------------------------------------------------------------------------------------
	/**
	 * Builds a byte array from the message object.
	 * @return A byte array representation of the message.
	 * @throws belvidor.realtime.sdk.util.XBelvidor if there is a problem constructing the byte array from the 
	 * message object.
	 */
	public byte[] toMsg() throws XBelvidor
	{
		int nr_fields = fields.length;
		int byte_nr = -1;
		Field empty_field = new Field(0);
		int bit_val = 1;
		// One bit per field from 1 upward, rounded up to whole bytes. For example, 129 fields (0
		// to 128) give 127/8+1 = 16 bytes.
		Field bitmap = new Field((nr_fields-2/*since field one and 0 don't appear on the bitmap*/)/8+1);
		for(int i=1; i<nr_fields; i++)
		{
			// Because bit_val starts at 1, the first pass moves to byte 0 with mask 0x80. Field 1
			// maps to byte 0 bit 0x80, field 8 to 0x01, and field 9 to byte 1 bit 0x80.
			if(bit_val == 1)
			{
				bit_val = 128;
				byte_nr++;
			}
			else
			bit_val >>>= 1;
			if(fields[i] != null)
				bitmap.data[byte_nr] |= bit_val;
		}
		byte[] msg	 = new byte[msg_size];
		int i			 = 0;
		int offset	 = 0;
		try
		{
			/*
			** Set the bitset field first
			*/
			offset = formatters[i++].toMsg(bitmap,msg,offset);
		}
		catch(XFormatFailure xex)
		{
			// Decrementing i undoes the post-increment, so the error names formatter 0, the bitmap
			// formatter.
			throw new XBitmapUnableToConstruct(this,"0",formatters[--i].describeType(),bitmap.data,msg);
		}
		try
		{
			// A field that has a formatter but no value is still formatted, as an empty field, so
			// every formatted position is written in order.
			for(;i<=(nr_fields-1); i++)
				if(fields[i] != null)
					offset = formatters[i].toMsg(fields[i],msg,offset);
				else
					if(formatters[i] != null)
						offset = formatters[i].toMsg(empty_field,msg,offset);
		}
		catch(XFormatFailure xex)
		{
			throw new XBitmapUnableToConstruct(this,"bitmap",formatters[i].describeType(),(fields[i] != null ? fields[i] : empty_field).data,msg);
		}
		// Example: with msg_size 512 and 300 bytes written, the caller gets a 300-byte array.
		if (offset != msg.length)
		{
			byte[] new_msg = new byte[offset];
			System.arraycopy(msg,0,new_msg,0,offset);
			msg = new_msg;
		}
		return msg;
	}
	//----------------------------------------------------------------------------------------
	/**
	 * Populate the fields of the message object from a byte array.
	 * @param msg the byte array from which the data is read.
	 * @param offset the byte offset from which the data is to be read.
	 * @return the byte offset at which reading stopped, or 0 if there was nothing to read.
	 * @exception belvidor.realtime.sdk.util.XBelvidor if there is an error populating the fields from the message.
	 */
	public int fromMsg(byte msg[], int offset) throws XBelvidor
	{
		// A null message, or an offset already at the end, returns 0 and leaves the fields
		// untouched.
		if(msg != null && offset != msg.length)
		{
			Field bitmap = new Field();			
			int i			 = 0;
			try
			{
				/*
				** Set the bitset field first
				*/
				offset = formatters[i++].fromMsg(msg,offset,bitmap);
			}
			catch(XFormatFailure xex)
			{
				throw new XBitmapUnableToExtract(this,"bitset",formatters[--i].describeType(),offset,msg);
			}
			try
			{
				// Every field that has a formatter is read in sequence whatever the bitmap says,
				// because each read starts where the previous one stopped. Presence from the
				// bitmap is applied afterwards.
				for(;i<fields.length;i++)
				{
					if(formatters[i] != null)
					{
						fields[i] = new Field();
						offset = formatters[i].fromMsg(msg,offset,fields[i]);
					}
				}
			}
			catch(XFormatFailure xex)
			{
				// The failing field is cleared, but the fields read before it keep their values.
				fields[i] = null;
				throw new XBitmapUnableToExtract(this,String.valueOf(i),formatters[i].describeType(),offset,msg);
			}
			/*
			** Set fields that are not sent to null
			*/
			int bitmap_byte = 0;
			int byte_nr 	 = 0;
			int bit_val 	 = 1;
			// Fields whose bit is clear are set to null. If the bitmap is shorter than the field
			// list, the missing bytes count as 0 and those fields are cleared.
			for(i=1; i<fields.length; i++)
			{
				if(bit_val == 1)
				{
					bit_val = 128;
					// Each byte is sign-extended (0x80 becomes -128), but the mask bit_val is at
					// most 128 and tests only the low eight bits, so the result is unaffected.
					if(byte_nr < bitmap.data.length)
						bitmap_byte = bitmap.data[byte_nr++]; 
					else
						bitmap_byte = 0;
				}
				else
					bit_val >>= 1;
				if((bitmap_byte & bit_val) == 0)
					fields[i] = null;
			}
			return offset;
		}
		return 0;
	}
	//----------------------------------------------------------------------------------------
	private int msg_size;
	//----------------------------------------------------------------------------------------
}
