/*
 * Signals that a field expected in a key exchange response was absent, by building a
 * KeyExchangeRspFieldNotPresent event record with the field description and the raw message bytes
 * and storing it in the XBase24 base. One constructor takes a context, the other an interchange
 * name.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.KeyExchangeRspFieldNotPresent;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XKeyExchangeRspFieldNotPresent extends XBase24
{
  public XKeyExchangeRspFieldNotPresent(InterchangeContext interchange_context,
                                           String field_description, byte[] msg)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The msg array is handed on as given next to the one-element description array.
    AEventRecord event_record = new KeyExchangeRspFieldNotPresent(new AContext[] { interchange_context },
                                                      new String[] { field_description }, msg );
    super.setEventRecord(event_record);
  }

  public XKeyExchangeRspFieldNotPresent(String interchange_name, String field_description, byte[] msg)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // Only the record receives a context here, built from the name; the base was given null.
    AEventRecord event_record = new KeyExchangeRspFieldNotPresent(
        new AContext[] { new InterchangeContext(interchange_name) },
        new String[] { field_description }, msg );
    super.setEventRecord(event_record);
  }
}
