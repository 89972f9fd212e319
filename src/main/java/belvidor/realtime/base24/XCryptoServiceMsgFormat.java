package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.CryptoServiceMsgFormat;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
Exception that indicates an invalid message format received from the Crypto Service process.
*/
public class XCryptoServiceMsgFormat extends XBase24
{
    /**
    * Constructor of exception.
    * @param interchange_context the interchange context.
    * @param subfield_name the name of the subfield associated with the subfield field_value.
    * @param field_value the value of the subfield field_value referenced by subfield_name.
    */
    public XCryptoServiceMsgFormat(InterchangeContext interchange_context, String subfield_name, String field_value)
    {
    	super(interchange_context);
        
        AEventRecord event_record = new CryptoServiceMsgFormat(new String[]{subfield_name, field_value});
        
        super.setEventRecord(event_record);
    }
    
    /**
    * Constructor of the exception. This constructor should only be used when the node is
    * not derived from an interchange profile.
    * @param subfield_name the name of the subfield associated with the subfield field_value.
    * @param field_value the value of the subfield field_value referenced by subfield_name.
    */
    public XCryptoServiceMsgFormat(String subfield_name,String field_value)
    {
    	super(null);
        
        AEventRecord event_record = new CryptoServiceMsgFormat(new String[]{subfield_name, field_value});
        
        super.setEventRecord(event_record);
    }
}
