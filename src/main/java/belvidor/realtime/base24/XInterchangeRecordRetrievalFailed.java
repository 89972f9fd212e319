package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.InterchangeRecordRetrievalFailed;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries an InterchangeRecordRetrievalFailed event record, which holds a context but no string
 * values.
 */
public class XInterchangeRecordRetrievalFailed extends XBase24
{
  /**
   * Use this constructor if possible.
   */
  public XInterchangeRecordRetrievalFailed(InterchangeContext interchange_context)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    AEventRecord event_record = new InterchangeRecordRetrievalFailed(new AContext[] { interchange_context });
    super.setEventRecord(event_record);
  }

  /**
   * Otherwise if you don't have one handy use this constructor.
   */
  public XInterchangeRecordRetrievalFailed(String interchange_name)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The base class receives null, so the interchange is known only through this built context.
    AEventRecord event_record = new InterchangeRecordRetrievalFailed(new AContext[] { new InterchangeContext(interchange_name) });
    super.setEventRecord(event_record);
  }
}
