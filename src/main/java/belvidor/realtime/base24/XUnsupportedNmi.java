/*
 * Builds an UnsupportedNmi event record from a message type, the NMI value and the raw message
 * bytes, and stores it in the XBase24 base. Here the MessageContext comes before the interchange
 * context in the context array, the reverse of the slave-role classes.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UnsupportedNmi;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class XUnsupportedNmi extends XBase24
{
  public XUnsupportedNmi(InterchangeContext interchange_context,
                                           int msg_type, String nmi, byte[] msg)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // Message context sits at index 0 and interchange context at index 1.
    AEventRecord event_record = new UnsupportedNmi(
        new AContext[] { new MessageContext(msg_type), interchange_context  },
        new String[] { nmi }, msg );
    super.setEventRecord(event_record);
  }

  /**
   * The parameter order differs from the context-taking constructor: the message type comes before
   * the interchange name.
   */
  public XUnsupportedNmi(int msg_type, String interchange_name, String nmi, 
      byte[] msg)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    AEventRecord event_record = new UnsupportedNmi(
        new AContext[] { new MessageContext(msg_type),
              new InterchangeContext(interchange_name), },
        new String[] { nmi }, msg);
    super.setEventRecord(event_record);
  }

}
