/*
 * Builds a NewKeyLoadFailed event record from a key type and its check digits, and stores it in
 * the XBase24 base. Only a constructor taking an InterchangeContext exists, so callers need a
 * context object.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.NewKeyLoadFailed;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XNewKeyLoadFailed extends XBase24
{
  public XNewKeyLoadFailed(InterchangeContext interchange_context,
                                          String key_type,
                                          String check_digits)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // Key type goes first and check digits second in the positional value array.
    AEventRecord event_record = new NewKeyLoadFailed(new AContext[] { interchange_context },
                                                      new String[] { key_type, check_digits });
    super.setEventRecord(event_record);
  }

}
