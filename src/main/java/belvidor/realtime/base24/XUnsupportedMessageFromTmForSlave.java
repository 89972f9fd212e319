/*
 * Reports a message type arriving from the TM side that the slave role doesn't support, as an
 * UnsupportedMessageFromTmForSlave event record. Its contexts are the interchange and a
 * MessageContext of the numeric type. The record is stored in the XBase24 base.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UnsupportedMessageFromTmForSlave;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class XUnsupportedMessageFromTmForSlave extends XBase24
{
  public XUnsupportedMessageFromTmForSlave(InterchangeContext interchange_context, int msg_type)
  {
    super(interchange_context);
    // Interchange context first, message context second, and no string values.
    AEventRecord event_record = new UnsupportedMessageFromTmForSlave(new AContext[] { interchange_context, new MessageContext(msg_type) });
    super.setEventRecord(event_record);
  }

  public XUnsupportedMessageFromTmForSlave(String interchange_name, int msg_type)
  {
    // The name-based overload keeps the same context order.
    super(null); // No context for the base class; the event record gets one built from the name.
    AEventRecord event_record = new UnsupportedMessageFromTmForSlave(
        new AContext[] { new InterchangeContext(interchange_name), new MessageContext(msg_type) });
    super.setEventRecord(event_record);
  }
}
