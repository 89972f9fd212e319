/*
 * Reports a message type from BASE24 that the slave role doesn't support, as an
 * UnsupportedMessageFromBase24ForSlave event record. Its contexts are the interchange and a
 * MessageContext built from the numeric type. The record goes to the XBase24 base through
 * setEventRecord.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UnsupportedMessageFromBase24ForSlave;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class XUnsupportedMessageFromBase24ForSlave extends XBase24
{
  public XUnsupportedMessageFromBase24ForSlave(InterchangeContext interchange_context, int msg_type)
  {
    super(interchange_context);
    // The record carries no string values; the message type reaches it only as a MessageContext,
    // placed after the interchange context.
    AEventRecord event_record = new UnsupportedMessageFromBase24ForSlave(new AContext[] { interchange_context, new MessageContext(msg_type) });
    super.setEventRecord(event_record);
  }

  public XUnsupportedMessageFromBase24ForSlave(String interchange_name, int msg_type)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // Same two-context order, with the interchange context built from the name.
    AEventRecord event_record = new UnsupportedMessageFromBase24ForSlave(
        new AContext[] { new InterchangeContext(interchange_name), new MessageContext(msg_type) });
    super.setEventRecord(event_record);
  }
}
