/*
 * Base exception for Base24 errors that attaches the interchange context given at construction to
 * each event record set on it.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.util.XBelvidor;

public abstract class XBase24 extends XBelvidor
{
    /**
     * Can be null, since some subclass constructors pass null.
     */
    protected InterchangeContext interchange_context;

    XBase24(InterchangeContext interchange_context)
    {
        this.interchange_context = interchange_context;
    }
    
    @Override
    protected void setEventRecord(AEventRecord event)
    {
        // Adds the stored context only if the event has no InterchangeContext yet, so a context
        // already on the event is kept.
        if (event.getContext(InterchangeContext.class) == null)
            event.addContext(interchange_context);
        
        super.setEventRecord(event);
    }
}
