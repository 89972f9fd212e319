package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.IncompatibleAdditionalDataUserParameter;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
Exception that indicates that a key processing subfield value of the additional
data user parameter is incompatible with the key management role.
*/
public class XIncompatibleAdditionalDataUserParameter extends XBase24
{
    /**
    * Constructor of the exception.
    * @param interchange_context the interchange context.
    * @param key_processing_subfield_value the key processing subfield key value.
    * @param key_management_role_value the key management role value.
    */
    public XIncompatibleAdditionalDataUserParameter(InterchangeContext interchange_context, String key_processing_subfield_value, String key_management_role_value)
    {
        super(interchange_context);
        
        AEventRecord event_record = new IncompatibleAdditionalDataUserParameter(new AContext[]{interchange_context},
                                  new String[]{key_processing_subfield_value, key_management_role_value});
        
        super.setEventRecord(event_record);
    }
}
