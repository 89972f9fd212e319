package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;

/**
 * This class represents the HashtableMessage field needed in the sink <b>save</b> message.
 * <p>The HashtableMessage in the save message is used to identify a transaction.
 * It contains the following fields:
 * <li>Retrieval Reference No.(Tag 037) = an intrinsic characteristic of a transaction.
 * <li>Tran Time (Tag 012)  = an intrinsic characteristic of a transaction.
 * <li>Tran Date (Tag 013)  = an intrinsic characteristic of a transaction.
 * <li>Date Capture (Tag 015)  = an intrinsic characteristic of a transaction.
 * <li>Switch Key (Tag 127.003)  = an object which uniquely identifies a transaction.
 * <li>Processing Code (Tag 003) = an intrinsic characteristic of a transaction.
 */
public final class Base24SinkSaveData
{
	//================================================================================
	//
	// PUBLIC CONSTRUCT
	//
	//================================================================================
	/**
     * Constructs instance of <code>Base24SinkSaveData</code>.
     */
	public Base24SinkSaveData()
	{
		
	}
	
    /**
     * Constructs instance of <code>Base24SinkSaveData</code> from data parameters.
     * @param retrieval_ref_nr Retrieval Reference Number (tag 037) - of a transaction.
     * @param tran_time Transaction Time (tag 012) - of a transaction.
     * @param tran_date Transaction Date (tag 013) - of a transaction.
     * @param date_capture Date Capture (tag 015) - of a transaction.
     * @param switch_key Switch Key (tag 127.003) - of a transaction.
     * @param processing_code Processing Code (tag 003) - of a transaction.
     */
    public Base24SinkSaveData
    (
    		final String retrieval_ref_nr
    	  , final String tran_time
    	  , final String tran_date
    	  , final String date_capture
    	  , final String switch_key
    	  , final String processing_code
    )      
    	{
    		// Each setter only assigns, so the call order does not matter. Null or empty values
    		// are stored as given, and no field is checked here.
    		putRetrievalRefNr(retrieval_ref_nr);
    		putTranTime(tran_time);
    		putTranDate(tran_date);
    		putDateCapture(date_capture);
    		putSwitchKey(switch_key);
    		putProcessingCode(processing_code);
    	}
    
	   /**
   * Sets the retrieval reference number of the message.
     * @param retrieval_ref_nr the retrieval reference number of the message.
     */
    public void putRetrievalRefNr(final String retrieval_ref_nr)
    {
        this.retrieval_ref_nr = retrieval_ref_nr;
    }
    
    /**
     * Sets the transaction time of the message.
     * @param tran_time the transaction time of the message.
     */
        public void putTranTime(final String tran_time)
        {
            this.tran_time = tran_time;
        }
        
        /**
         * Sets the transaction date of the message.
         * @param tran_date the transaction date of the message.
         */
            public void putTranDate(final String tran_date)
            {
                this.tran_date = tran_date;
            }
            
            /**
             * Sets the date capture of the message.
             * @param date_capture the date capture of the message.
             */
                public void putDateCapture(final String date_capture)
                {
                    this.date_capture = date_capture;
                }
                
                /**
                 * Sets the switch key of the message.
                 * @param switch_key the switch key of the message.
                 */
                    public void putSwitchKey(final String switch_key)
                    {
                        this.switch_key = switch_key;
                    }
                    
                    /**
                     * Sets the processing code of the message.
                     * @param processing_code the processing code of the message.
                     */
                        public void putProcessingCode(final String processing_code)
                        {
                            this.processing_code = processing_code;
                        }
                        
    
    //================================================================================
    //
    // GET
    //
    //================================================================================
    /**
     * Gets the retrieval reference number of the message.
     * @return The Retrieval Reference Number of the message
     */
    public String getRetrievalRefNr()
    {
        return retrieval_ref_nr;
    }
    
    /**
     * Gets the transaction time of the message.
     * @return transaction time of the message
     */
        public String getTranTime()
        {
            return tran_time;
        }
        
        /**
         * Gets the transaction date of the message.
         * @return transaction date of the message
         */
            public String getTranDate()
            {
                return tran_date;
            }
            
            /**
             * Gets date capture of the message.
             * @return date capture of the message.
             */
                public String getDateCapture()
                {
                    return date_capture;
                }
                
                /**
                 * Gets the switch key of the message.
                 * @return the switch key of the message.
                 */
                    public String getSwitchKey()
                    {
                        return switch_key;
                    }
                    /**
                     * Gets the processing code of the message.
                     * @return the processing code of the message.
                     */
                        public String getProcessingCode()
                        {
                            return processing_code;
                        }
                        
    /**
     * Includes data in an object of type <code>HashtableMessage</code>.
     * @return String Base24SinkSaveData in string format. 
     */
    @Override
    public String toString()
    {
        // The tag keys written here must stay the same as the ones read back in fromString, or a
        // round trip drops or swaps values.
        HashtableMessage sink_save_data = new HashtableMessage();
        sink_save_data.put("037", retrieval_ref_nr);

        sink_save_data.put("012", tran_time);        
        sink_save_data.put("013", tran_date);

        sink_save_data.put("015", date_capture);        
        // The switch key uses the subfield key 127.003, not a plain three-digit tag like the
        // others.
        sink_save_data.put("127.003", switch_key);
        
        sink_save_data.put("003", processing_code);

        // This string is the stored save data form, and fromString is its inverse for the same six
        // tags.
        return sink_save_data.toMsgString();
    }
    
    //================================================================================
    //
    // STATIC
    //
    //================================================================================
    /**
     * Fields identifying the transaction.
     */
    private String retrieval_ref_nr;
    /**
     * All six fields are plain mutable strings with no format check. Whatever a setter or
     * fromString supplies is kept as is, whatever its length or content.
     */
    private String tran_time;
    private String tran_date;
    private String date_capture;
    private String switch_key;
    private String processing_code;
    
    /**
     * Retrieves the transaction fields from a HashtableMessage string, and returns the data in
     * a <code>Base24SinkSaveData</code>.
     * @param base24_sink_save_data string representation of the message.
     * @return <code>Base24SinkSaveData</code> object, or null if <code>base24_sink_save_data</code> is null.
     */
    public static Base24SinkSaveData fromString(final String base24_sink_save_data)
    {
        // A null string yields null rather than an empty instance, so callers must check the
        // result.
        if (base24_sink_save_data != null)
        {
            HashtableMessage sink_save_data = new HashtableMessage();
            // HashtableMessage does the parsing, and the six tags are then read out by key.
            sink_save_data.fromMsgString(base24_sink_save_data);

            // Arguments go in constructor order: 037, 012, 013, 015, 127.003, 003. All are
            // strings, so swapping two would still compile and would silently mix up the values.
            return new Base24SinkSaveData
            (
                sink_save_data.get("037")
              , sink_save_data.get("012")         
              , sink_save_data.get("013")            
              , sink_save_data.get("015")            
              , sink_save_data.get("127.003")
              , sink_save_data.get("003")
            );     
        }
        else
        {
            return null;
        }
    }
    
    	/**
    	 * Empty entry point that does nothing when run.
    	 */
    	public static void main(String args[])
    	{}
}
