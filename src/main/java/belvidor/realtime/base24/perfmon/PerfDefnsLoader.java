package belvidor.realtime.base24.perfmon;

import belvidor.realtime.sdk.node.perfmon.APerfDefnsLoader;

/**
 * 
 * PerfDefnsloader for Base24
 */

public class PerfDefnsLoader extends APerfDefnsLoader
{
}
