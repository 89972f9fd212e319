// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A command names a node parameter that the driver does not know.
 */
public class XNodeParameterUnknown extends XBelvidor
{
}
