package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.KeyGenerationFailed;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Carries a KeyGenerationFailed event record holding one key description string.
 */
public class XKeyGenerationFailed extends XBase24
{
  public XKeyGenerationFailed(InterchangeContext interchange_context,
                                           String key_description)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // The record takes one context and one value, and both constructors build that same shape.
    AEventRecord event_record = new KeyGenerationFailed(new AContext[] { interchange_context },
                                                      new String[] { key_description });
    super.setEventRecord(event_record);
  }

  public XKeyGenerationFailed(String interchange_name, String key_description)
  {
    super(null); // No context for the base class; the event record gets one built from the name.
    // The base class gets null, so only this record's context names the interchange.
    AEventRecord event_record = new KeyGenerationFailed(
        new AContext[] { new InterchangeContext(interchange_name) },
        new String[] { key_description });
    super.setEventRecord(event_record);
  }
}
