// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A command gives a node parameter a value that the driver does not accept.
 */
public class XNodeParameterValueInvalid extends XBelvidor
{
}
