package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UserParametersNotConfigured;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries a UserParametersNotConfigured event record with one interchange context and no string
 * values.
 */
public class XUserParametersNotConfigured extends XBase24
{
  public XUserParametersNotConfigured(InterchangeContext interchange_context)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The same context object goes to both the base class and the event record.
    AEventRecord event_record = new UserParametersNotConfigured(new AContext[] { interchange_context } );
    super.setEventRecord(event_record);
  }

  public XUserParametersNotConfigured(String interchange_name)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The base class gets null here. The trailing comma adds no element, so the record holds one
    // context.
    AEventRecord event_record = new UserParametersNotConfigured(new AContext[] { new InterchangeContext(interchange_name), });
    super.setEventRecord(event_record);
  }
}
