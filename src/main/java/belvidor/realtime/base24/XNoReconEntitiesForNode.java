/*
 * Records that a node has no reconciliation entities as a NoReconEntitiesForNode event record
 * carrying only the node name, and stores it in the XBase24 base.
 */
package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.NoReconEntitiesForNode;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class XNoReconEntitiesForNode extends XBase24
{
  public XNoReconEntitiesForNode(InterchangeContext interchange_context, String node_name)
  {
    super(interchange_context); // Pass the Interchange Context to the base class.
    // No context array reaches the event record; the InterchangeContext goes only to the base
    // class.
    AEventRecord event_record = new NoReconEntitiesForNode(new String [] { node_name } );
    super.setEventRecord(event_record);
  }
  
  public XNoReconEntitiesForNode(String node_name)
  {
    // Unlike the siblings, this overload takes no interchange name, so neither the base nor the
    // record gets any context.
    super(null); // No context for the base class.
    AEventRecord event_record = new NoReconEntitiesForNode(new String [] { node_name } );    
    super.setEventRecord(event_record);
  }
}
