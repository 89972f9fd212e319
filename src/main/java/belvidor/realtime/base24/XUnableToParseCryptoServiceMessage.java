/*
 * Builds an UnableToParseCryptoServiceMessage event record from the unparsed field value and
 * stores it in the XBase24 base. Only a constructor taking an InterchangeContext is provided.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.UnableToParseCryptoServiceMessage;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XUnableToParseCryptoServiceMessage extends XBase24
{
  public XUnableToParseCryptoServiceMessage(InterchangeContext interchange_context, String field_value)
  {
    super(interchange_context);
    // The same context goes to the base and into the record's one-element context array.
    AEventRecord event_record = new UnableToParseCryptoServiceMessage(new AContext[] { interchange_context }, new String[] { field_value } );
    super.setEventRecord(event_record);
  }
}
