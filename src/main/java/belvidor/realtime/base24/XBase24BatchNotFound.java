package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.Base24BatchNotFound;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
Exception that indicates that an INTERCHANGE node has a settlement enabled but the corresponding batch is 
not defined in Base24.
*/
public class XBase24BatchNotFound extends XBase24
{
    /**
    * Constructor of exception.
    * @param interchange_context the interchange context.
    * @param node_name the name of the node.
    * @param settlement_date the settlement date of the node.
    */
    public XBase24BatchNotFound(InterchangeContext interchange_context, String node_name, String settlement_date)
    {
    	super(interchange_context);
        
        AEventRecord event_record = new Base24BatchNotFound(new String[]{node_name, settlement_date});
        
        super.setEventRecord(event_record);
    }
    
    /**
    * Constructor of the exception. This constructor should only be used when the node is
    * not derived from an interchange profile.
    * @param node_name the name of the node.
    * @param settlement_date the settlement date of the node.
    */
    public XBase24BatchNotFound(String node_name,String settlement_date)
    {
    	super(null);
        
        AEventRecord event_record = new Base24BatchNotFound(new String[]{node_name, settlement_date});
        
        super.setEventRecord(event_record);
    }
}
