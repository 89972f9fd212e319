/*
 * Wraps a user parameter with a wrong length in an IncorrectUserParameterLength event record and
 * stores it in the XBase24 base. The context-taking constructor passes the same InterchangeContext
 * to both the base and the record. The name-taking one gives the base null.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.IncorrectUserParameterLength;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XIncorrectUserParameterLength extends XBase24
{
  public XIncorrectUserParameterLength(InterchangeContext interchange_context,
                                          String param_name,
                                          String param_length)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // Name comes before length in the array; the length is already a string here.
    AEventRecord event_record = new IncorrectUserParameterLength(new AContext[] { interchange_context },
        new String[] { param_name, param_length });
    super.setEventRecord(event_record);
  }

  public XIncorrectUserParameterLength(String interchange_name, 
      String param_name, String param_length)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // A fresh InterchangeContext is built from the name for the record only; the trailing comma
    // adds no element.
    AEventRecord event_record = new IncorrectUserParameterLength(new AContext[] { new InterchangeContext(interchange_name),},
          new String[] { param_name, param_length });
    super.setEventRecord(event_record);
  }
}
