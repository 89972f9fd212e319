package belvidor.realtime.base24;

/**
 * The switch key field of table B1 is 32 characters wide.
 */
final class B1TableFieldLengths
{
  /**
   * field length for table B1 field SWITCH_KEY
   */
  public static final int _32_SWITCH_KEY   = 32;
}
