package belvidor.realtime.base24;

/**
 * Holds a reject flag and the name of the field in error, both set by the constructor.
 */
class RejectMessageInfo
{
  boolean  is_reject_msg;
  String   error_field;

  public 
  RejectMessageInfo (boolean is_reject_msg, String error_field)
  {
    this.is_reject_msg = is_reject_msg;
    this.error_field   = error_field;
  }
}
