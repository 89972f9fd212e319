/*
 * Builds an UnsupportedNmiForKeyExchangeMaster event record from a message type, NMI value and raw
 * message bytes, and stores it in the XBase24 base. Only a constructor taking an
 * InterchangeContext exists.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UnsupportedNmiForKeyExchangeMaster;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class XUnsupportedNmiForKeyExchangeMaster extends XBase24
{
  public XUnsupportedNmiForKeyExchangeMaster(InterchangeContext interchange_context,
                                             int msg_type, String nmi, byte[] msg )
  {
    super(interchange_context); 
    // The MessageContext is first in the context array, ahead of the interchange context, and msg
    // is passed as given.
    AEventRecord event_record = new UnsupportedNmiForKeyExchangeMaster(
        new AContext[] { new MessageContext(msg_type), interchange_context  },
        new String[] { nmi }, msg );
    super.setEventRecord(event_record);
  }
}
