/*
 * Describes a fixed-width 40-character record with four text fields, and gives each new instance
 * space-filled starting values. A static container holding one fixed-width formatter per field is
 * built once when the class loads. It is passed, with MAX_SIZE, to every instance through the
 * StreamMessage constructor. Instances then store and read values through putField and getField
 * using the Field key strings. The main method runs a small fill-and-print demonstration.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

public class Base24CardAcceptorNameLocation extends StreamMessage
{
	public Base24CardAcceptorNameLocation()
	{
		super(MAX_SIZE, stream);
		// Seeds each field with Convert.resize of an empty string to that field's formatter width
		// (22, 13, 3, 2) with a space fill character, so a new record holds a value for every
		// field before any caller sets one.
		putField(Field.TERM_OWNER				,Convert.resize("",22,' ',true));
		putField(Field.TERM_CITY					,Convert.resize("",13,' ',true));
		putField(Field.TERM_STATE					,Convert.resize("",3,' ',true));
		putField(Field.TERM_COUNTRY				,Convert.resize("",2,' ',true));
	}

	//-----------------------------------------------------------------------------------------------------------------
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	//-----------------------------------------------------------------------------------------------------------------
	private static final int MAX_SIZE = 40;
	//-----------------------------------------------------------------------------------------------------------------
	static
	{
		// Widths 22 + 13 + 3 + 2 sum to 40, equal to MAX_SIZE, so changing a width also means
		// changing MAX_SIZE and the matching seed in the constructor.
		StreamFormatterFieldFixed term_owner	= new StreamFormatterFieldFixed(Field.TERM_OWNER	,Validator.getAns(),22);
		StreamFormatterFieldFixed term_city	= new StreamFormatterFieldFixed(Field.TERM_CITY	,Validator.getAns(),13);
		StreamFormatterFieldFixed term_state	= new StreamFormatterFieldFixed(Field.TERM_STATE	,Validator.getAns(),3);
		StreamFormatterFieldFixed term_country	= new StreamFormatterFieldFixed(Field.TERM_COUNTRY,Validator.getAns(),2);
		stream.add(term_owner);
		stream.add(term_city);
		stream.add(term_state);
		stream.add(term_country);		
	}
	//-----------------------------------------------------------------------------------------------------------------
	public static class Field
	{
		/**
		 * These strings are the keys shared by the formatters and by putField and getField, so
		 * each must be distinct within this class and match exactly at both ends.
		 */
		public static final String TERM_OWNER					= "Owner";
		public static final String TERM_CITY					= "City";
		public static final String TERM_STATE					= "State";
		public static final String TERM_COUNTRY				= "Country";
	}

		public static void main(String[] args)
		{
		Base24CardAcceptorNameLocation test_data = new Base24CardAcceptorNameLocation();
	
		try
		{
			test_data.putField(Base24CardAcceptorNameLocation.Field.TERM_OWNER		,"12345678901234567890AB");
			test_data.putField(Base24CardAcceptorNameLocation.Field.TERM_CITY			,"1234567890ABC");
			test_data.putField(Base24CardAcceptorNameLocation.Field.TERM_STATE		,"A2C");
			test_data.putField(Base24CardAcceptorNameLocation.Field.TERM_COUNTRY	,"UK");
		
			System.out.println("Owner = " + test_data.getField(Base24CardAcceptorNameLocation.Field.TERM_OWNER) );
			System.out.println("City = " + test_data.getField(Base24CardAcceptorNameLocation.Field.TERM_CITY) );
			System.out.println("State = " + test_data.getField(Base24CardAcceptorNameLocation.Field.TERM_STATE) );
			System.out.println("Country = " + test_data.getField(Base24CardAcceptorNameLocation.Field.TERM_COUNTRY) );
		}	
		catch(Exception e)
		{
		    System.out.println("Exception.......");
		}
	}
//-----------------------------------------------------------------------------------------------------------------
}
