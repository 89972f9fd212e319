package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.ResyncCounterError;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries a ResyncCounterError event record with a single interchange context and no string
 * values.
 */
public class XResyncCounterError extends XBase24
{
  public XResyncCounterError(InterchangeContext interchange_context)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The same context object goes to both the base class and the event record.
    AEventRecord event_record = new ResyncCounterError(new AContext[] { interchange_context } );
    super.setEventRecord(event_record);
  }

  /**
   * Creates the event record, using the supplied interchange name to create the InterchangeContext.
   * 
   * Use this constructor only when no InterchangeContext is available.
   *  
   * @param interchange_name 
   */
  public XResyncCounterError(String interchange_name)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The trailing comma adds no element, so the array still has one context.
    AEventRecord event_record = new ResyncCounterError(new AContext[] { new InterchangeContext(interchange_name), } );    
    super.setEventRecord(event_record);
  }
}
