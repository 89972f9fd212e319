package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.KeyExchangeFailed;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries a KeyExchangeFailed event record with a single key description string.
 */
public class XKeyExchangeFailed extends XBase24
{
  public XKeyExchangeFailed(InterchangeContext interchange_context,
                                           String key_description)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // One context and one string value; the name-based constructor builds the same shape.
    AEventRecord event_record = new KeyExchangeFailed(new AContext[] { interchange_context },
                                                      new String[] { key_description });
    super.setEventRecord(event_record);
  }

  public XKeyExchangeFailed(String interchange_name, String key_description)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The base class gets null here, so the interchange appears only in the event record's
    // context.
    AEventRecord event_record = new KeyExchangeFailed(
        new AContext[] { new InterchangeContext(interchange_name) },
        new String[] { key_description });
    super.setEventRecord(event_record);
  }
}
