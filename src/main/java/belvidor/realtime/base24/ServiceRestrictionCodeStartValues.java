package belvidor.realtime.base24;

/*
 * Start values of the service restriction code, which determine whether a
 * card's chip may be used for Track 2 copy:
 *           '2' - Chip may not be used for Track 2 copy
 *           '6' - Chip may be used for Track 2 copy
 */
public class ServiceRestrictionCodeStartValues 
{
  /**
   * These are Strings, not chars, so compare them with equals, not ==.
   */
  public static final String _2_EMV_TRACK_2 = "2";   // EMV: Chip may not be used for Track 2 copy
  public static final String _6_EMV_TRACK_2 = "6";   //      Chip may be used for Track 2 copy
}
