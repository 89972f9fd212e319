/*
 * Describes a 20-character record of five fixed-width fields, each checked with
 * Validator.getAns(). A static formatter container is built once when the class loads and shared
 * by all instances, which pass it with MAX_SIZE to StreamMessage. The constructor then gives every
 * field a space-filled starting value, so a fresh record is complete before callers set anything.
 * Values are stored and read through putField and getField using the Field key strings.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

public final class Base24PosAuthIndicators extends StreamMessage
{
	public Base24PosAuthIndicators()
	{
		super(MAX_SIZE, stream);
		// Each seed width (6, 4, 8, 1, 1) matches the width of the formatter for the same key. The
		// static block has already run by the time any instance is built, so the formatters exist
		// when these calls are made.
		putField(Field.CLERK_ID					,Convert.resize("",6,' ',true));
		putField(Field.CRT_AUTH_GROUP			,Convert.resize("",4,' ',true));
		putField(Field.CRT_USER_ID	   		,Convert.resize("",8,' ',true));
		putField(Field.AUTH_INDICATOR				,Convert.resize("",1,' ',true));
		putField(Field.AUTH_INDICATOR2	  	   ,Convert.resize("",1,' ',true));
	}

	//-----------------------------------------------------------------------------------------------------------------
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	//-----------------------------------------------------------------------------------------------------------------
	private static final int MAX_SIZE = 20;
	static
	{
		// Widths total 6 + 4 + 8 + 1 + 1 = 20, matching MAX_SIZE. Each formatter is built with the
		// three-argument constructor, which names no fill character or flags.
		StreamFormatterFieldFixed clerk_id				= new StreamFormatterFieldFixed(Field.CLERK_ID					,Validator.getAns(),6);
		StreamFormatterFieldFixed crt_auth_group			= new StreamFormatterFieldFixed(Field.CRT_AUTH_GROUP		,Validator.getAns(),4);
		StreamFormatterFieldFixed crt_user_id				= new StreamFormatterFieldFixed(Field.CRT_USER_ID			,Validator.getAns(),8);
		StreamFormatterFieldFixed auth_indicator			= new StreamFormatterFieldFixed(Field.AUTH_INDICATOR		,Validator.getAns(),1);
		StreamFormatterFieldFixed auth_indicator2			= new StreamFormatterFieldFixed(Field.AUTH_INDICATOR2		,Validator.getAns(),1);
		stream.add(clerk_id);
		stream.add(crt_auth_group);
		stream.add(crt_user_id);
		stream.add(auth_indicator);
		stream.add(auth_indicator2);		
	}
	//-----------------------------------------------------------------------------------------------------------------
	public static final class Field
	{
		/**
		 * These keys are shared by the formatters, the constructor's seeds and callers of putField
		 * and getField, so each must match exactly and be distinct.
		 */
		public static final String CLERK_ID					= "Clerk";
		public static final String CRT_AUTH_GROUP			= "Auth Group";
		public static final String CRT_USER_ID	   		= "User ID";
		public static final String AUTH_INDICATOR			= "Auth Ind";
		public static final String AUTH_INDICATOR2	  	= "Auth Ind2";
	}

	public static void main(String[] args)
	{
		Base24PosAuthIndicators test_auth_inds = new Base24PosAuthIndicators();
	
		try
		{
			// The demo values fill each field exactly: 6, 4, 8, 1 and 1 characters.
			test_auth_inds.putField(Base24PosAuthIndicators.Field.CLERK_ID	       ,"ABCDEF");
			test_auth_inds.putField(Base24PosAuthIndicators.Field.CRT_AUTH_GROUP   ,"12AB");
			test_auth_inds.putField(Base24PosAuthIndicators.Field.CRT_USER_ID      ,"ABCD1234");
			test_auth_inds.putField(Base24PosAuthIndicators.Field.AUTH_INDICATOR   ,"1");
			test_auth_inds.putField(Base24PosAuthIndicators.Field.AUTH_INDICATOR2  ,"2");
	
			System.out.println("Clerk = " + test_auth_inds.getField(Base24PosAuthIndicators.Field.CLERK_ID));
			System.out.println("Auth Group = " + test_auth_inds.getField(Base24PosAuthIndicators.Field.CRT_AUTH_GROUP));
			System.out.println("User ID = " + test_auth_inds.getField(Base24PosAuthIndicators.Field.CRT_USER_ID) );
			System.out.println("Indicator = " + test_auth_inds.getField(Base24PosAuthIndicators.Field.AUTH_INDICATOR) );
			System.out.println("Indicator2 = " + test_auth_inds.getField(Base24PosAuthIndicators.Field.AUTH_INDICATOR2) );
		}	
		catch(Exception e)
		{
		    System.out.println("Exception.......");
		}
	}
}
