/*
 * Reports a mismatch between the expected and configured number of user parameters as an
 * IncorrectNrOfUserParameters event record, and stores it in the XBase24 base. One constructor
 * uses a caller's InterchangeContext. The other builds the context from a name and leaves the base
 * class without one.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.IncorrectNrOfUserParameters;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XIncorrectNrOfUserParameters extends XBase24
{
  public XIncorrectNrOfUserParameters(InterchangeContext interchange_context,
                                          String nr_params_expected,
                                          String nr_params_configured,
                                          String params)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // Both counts arrive as strings, so callers format the numbers themselves; the array order
    // (expected, configured, parameters) fixes which slot each lands in.
    AEventRecord event_record = new IncorrectNrOfUserParameters(
        new AContext[] { interchange_context },
        new String[] { nr_params_expected, nr_params_configured, params });
    super.setEventRecord(event_record);
  }

  public XIncorrectNrOfUserParameters(String interchange_name, 
      String nr_params_expected, String nr_params_configured, String params)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    AEventRecord event_record = new IncorrectNrOfUserParameters(
          new AContext[] { new InterchangeContext(interchange_name),},
          new String[] { nr_params_expected, nr_params_configured, params });
    super.setEventRecord(event_record);
  }
}
