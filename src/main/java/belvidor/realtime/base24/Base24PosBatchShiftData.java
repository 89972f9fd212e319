/*
 * Describes a 9-character record of three 3-character fields, each checked with Validator.getN().
 * A static container of formatters is built once when the class loads and shared by every
 * instance. It reaches each instance through the StreamMessage constructor together with MAX_SIZE,
 * and values are stored and read by the Field key strings.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosBatchShiftData extends StreamMessage
{
	public Base24PosBatchShiftData()
	{
		super(MAX_SIZE, stream);
		// Only BATCH_NR and SHIFT_NR are seeded with "000"; BATCH_SEQ_NR gets no starting value
		// here.
		putField(Field.BATCH_NR	   	,"000");
		putField(Field.SHIFT_NR			,"000");
	}

	//-----------------------------------------------------------------------------------------------------------------
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	//-----------------------------------------------------------------------------------------------------------------
	private static final int MAX_SIZE = 9;
	static
	{
		// BATCH_SEQ_NR is built with the six-argument form (space fill, false, true), while the
		// other two use the three-argument form. The widths 3 + 3 + 3 = 9 match MAX_SIZE.
		StreamFormatterFieldFixed batch_seq_nr = new StreamFormatterFieldFixed(Field.BATCH_SEQ_NR	,Validator.getN() 	,3,' ',false,true);
		StreamFormatterFieldFixed batch_nr	 	= new StreamFormatterFieldFixed(Field.BATCH_NR		,Validator.getN() 	,3);
		StreamFormatterFieldFixed shift_nr	 	= new StreamFormatterFieldFixed(Field.SHIFT_NR		,Validator.getN() 	,3);
	
		stream.add(batch_seq_nr);
		stream.add(batch_nr);
		stream.add(shift_nr);
	}
	//-----------------------------------------------------------------------------------------------------------------
	public final static class Field
	{
		public static final String BATCH_SEQ_NR				= "Seq nr";
		public static final String BATCH_NR					= "Batch nr";
		public static final String SHIFT_NR	   			= "Shift nr";
	}

	public static void main(String[] args)
	{
		try
		{
			// Construction sits inside the try here, so a failure while seeding the defaults is
			// also caught and reported by the fixed message.
			Base24PosBatchShiftData test_pos_batch = new Base24PosBatchShiftData();
		
			test_pos_batch.putField(Base24PosBatchShiftData.Field.BATCH_SEQ_NR		,"123");
			test_pos_batch.putField(Base24PosBatchShiftData.Field.BATCH_NR	   	,"456");
			test_pos_batch.putField(Base24PosBatchShiftData.Field.SHIFT_NR			,"789");
	
			System.out.println("Seq nr = " + test_pos_batch.getField(Base24PosBatchShiftData.Field.BATCH_SEQ_NR));
			System.out.println("Batch nr = " + test_pos_batch.getField(Base24PosBatchShiftData.Field.BATCH_NR));
			System.out.println("Shift nr = " + test_pos_batch.getField(Base24PosBatchShiftData.Field.SHIFT_NR) );
		}	
		catch(Exception e)
		{
		    System.out.println("Exception.......");
		}
	}
}
