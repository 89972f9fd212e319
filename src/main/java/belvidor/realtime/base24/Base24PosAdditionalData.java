/*
 * Describes a 27-character record of three fixed-width fields, each checked with
 * Validator.getAns() and declared with a space fill character. A static container of formatters is
 * built once when the class loads and shared by every instance. It is passed with MAX_SIZE to the
 * StreamMessage constructor, and values are then stored and read by the Field key strings. The
 * constructor sets no starting values.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24PosAdditionalData extends StreamMessage
{
	public Base24PosAdditionalData()
	{
		super(MAX_SIZE, stream);
	}
	//-----------------------------------------------------------------------------------------------------------------
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	//-----------------------------------------------------------------------------------------------------------------
	private static final int MAX_SIZE = 27;
	//-----------------------------------------------------------------------------------------------------------------
	static
	{
		// Widths 19 + 4 + 4 = 27, the value of MAX_SIZE.
		StreamFormatterFieldFixed retailer_id			= new StreamFormatterFieldFixed(Field.RETAILER_ID			,Validator.getAns(),19,' ',true,true);
		StreamFormatterFieldFixed retailer_group	   = new StreamFormatterFieldFixed(Field.RETAILER_GROUP	,Validator.getAns(), 4,' ',true,true);
		StreamFormatterFieldFixed retailer_region	   = new StreamFormatterFieldFixed(Field.RETAILER_REGION	,Validator.getAns(), 4,' ',true,true);
		stream.add(retailer_id);
		stream.add(retailer_group);
		stream.add(retailer_region);
	}
	//-----------------------------------------------------------------------------------------------------------------
	public static class Field
	{
		public static final String RETAILER_ID			   = "ID";
		public static final String RETAILER_GROUP			= "Group";
		public static final String RETAILER_REGION		= "Region";
	}

	public static void main(String[] args)
	{
		Base24PosAdditionalData test_add_data = new Base24PosAdditionalData();

		try
		{
			// This 9-character value is shorter than the 19-character field; how it is padded or
			// checked is left to the formatter and StreamMessage.
			test_add_data.putField(Base24PosAdditionalData.Field.RETAILER_ID			,"test retl");
			test_add_data.putField(Base24PosAdditionalData.Field.RETAILER_GROUP		,"12AB");
			test_add_data.putField(Base24PosAdditionalData.Field.RETAILER_REGION	,"34CD");
				
			System.out.println("retailer id = " + test_add_data.getField(Base24PosAdditionalData.Field.RETAILER_ID) );
			System.out.println("retailer group = " + test_add_data.getField(Base24PosAdditionalData.Field.RETAILER_GROUP) );
			System.out.println("retailer region = " + test_add_data.getField(Base24PosAdditionalData.Field.RETAILER_REGION) );
		}	
		catch(Exception e)
		{
		    // Only a fixed line is printed; the exception itself is not shown.
		    System.out.println("Exception.......");
		}
	}
}
