package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.InvalidUserParameter;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries an InvalidUserParameter event record with a parameter name and its value.
 */
public class XInvalidUserParameter extends XBase24
{
  public XInvalidUserParameter(InterchangeContext interchange_context,
                                          String param_name,
                                          String param_value)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // Name comes before value, and the sibling constructor keeps the same two-element order.
    AEventRecord event_record = new InvalidUserParameter(new AContext[] { interchange_context },
        new String[] { param_name, param_value });
    super.setEventRecord(event_record);
  }

  public XInvalidUserParameter(String interchange_name, 
      String param_name, String param_value)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The trailing comma adds no element. The record gets one context built from the name, while
    // the base class gets null.
    AEventRecord event_record = new InvalidUserParameter(    
          new AContext[] { new InterchangeContext(interchange_name), },
          new String[] { param_name, param_value });
    super.setEventRecord(event_record);
  }
}
