/*
 * Builds an InvalidSecurityRelatedControlInfo event record from an offending field value plus the
 * raw message bytes, and stores it in the XBase24 base. As in the sibling classes, one constructor
 * shares a caller's InterchangeContext with the base. The other creates a context from the
 * interchange name for the record alone.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.InvalidSecurityRelatedControlInfo;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XInvalidSecurityRelatedControlInfo extends XBase24
{
  public XInvalidSecurityRelatedControlInfo(InterchangeContext interchange_context,
                                          String field_value,
                                          byte[] msg)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The message bytes travel as a separate argument beside the string array, and this class
    // makes no copy of the array.
    AEventRecord event_record = new InvalidSecurityRelatedControlInfo(
    new AContext[] { interchange_context },
    new String[] { field_value }, msg);
    super.setEventRecord(event_record);
  }
  public XInvalidSecurityRelatedControlInfo(String interchange_name, 
      String field_value, byte[] msg)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // Same record shape as above; only the context source differs.
    AEventRecord event_record = new InvalidSecurityRelatedControlInfo(    
          new AContext[] { new InterchangeContext(interchange_name) },
          new String[] { field_value }, msg);
    super.setEventRecord(event_record);
  }
}
