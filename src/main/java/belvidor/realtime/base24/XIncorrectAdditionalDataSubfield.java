/*
 * Records a mismatch between a configured and an expected additional-data subfield value as an
 * IncorrectAdditionalDataSubfield event record, and stores that record in the XBase24 base through
 * setEventRecord. One constructor takes an existing InterchangeContext. The other takes only the
 * interchange name, so the base class gets null and the context exists only inside the event
 * record.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.IncorrectAdditionalDataSubfield;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XIncorrectAdditionalDataSubfield extends XBase24
{
  public XIncorrectAdditionalDataSubfield(InterchangeContext interchange_context,
                                          String subfield_name,
                                          String subfield_config_value,
                                          String subfield_expected_value)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The event record takes the three strings by position (subfield name, configured value,
    // expected value), so swapping arguments at a call site swaps what the event reports.
    AEventRecord event_record = 
      new IncorrectAdditionalDataSubfield(
          new AContext[] { interchange_context },
          new String[] { subfield_name, subfield_config_value, subfield_expected_value });
    super.setEventRecord(event_record);
  }

  public XIncorrectAdditionalDataSubfield(String interchange_name, 
      String subfield_name, String subfield_config_value, String subfield_expected_value)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The trailing comma in the initializer still yields a one-element context array.
    AEventRecord event_record = 
      new IncorrectAdditionalDataSubfield(
          new AContext[] { new InterchangeContext(interchange_name), },
          new String[] { subfield_name, subfield_config_value, subfield_expected_value });
    super.setEventRecord(event_record);
  }
}
