package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * A meta data message holding the pre-authorization and chargeback data of a
 * BASE24 POS message.
 */
public final class Base24PosPreauthData extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static final class Field
  {
    /** A name used for accessing "Preauth Hold" data. */
    public static final String PREAUTH_HOLD          = new String("Hold");
    /** A name used for accessing "Preauth Seq Nr" data. */
    public static final String PREAUTH_SEQ_NR        = new String("Seq Nr");
    /** A name used for accessing "referral  Phone" data. */
    public static final String REFERRAL_PHONE      = new String("Phone");
    /** A name used for accessing "chargeback  Reason" data. */
    public static final String CHARGEBACK_REASON     = new String("Reason");
    /** A name used for accessing "nr of Chargeback" data. */
    public static final String NR_OF_CHARGEBACK      = new String("Chargeback Nr");
  }

  // Constructors
  /**
   * Creates a new <code>Base24PosPreauthData</code> object.
   */
  public Base24PosPreauthData()
  {
    // Unlike the other layouts, no field gets a starting value here. Fields hold nothing until a
    // caller puts them.
    super (MAX_SIZE,stream);
  }

  // Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields
  static {
    // Widths 3 + 12 + 20 + 2 + 1 give the 38 of MAX_SIZE, the same width as the pre-auth and
    // chargeback field of Base24PosEchoData. Only the hold field passes false as the fifth
    // argument.
    StreamFormatterFieldFixed preauth_hold       = new StreamFormatterFieldFixed(Field.PREAUTH_HOLD, Validator.getN(), 3, ' ',false,true);
    StreamFormatterFieldFixed preauth_seq_nr     = new StreamFormatterFieldFixed(Field.PREAUTH_SEQ_NR, Validator.getAns(), 12, ' ',true,true);
    StreamFormatterFieldFixed phone_number       = new StreamFormatterFieldFixed(Field.REFERRAL_PHONE, Validator.getAns(), 20, ' ',true,true);
    StreamFormatterFieldFixed chargeback_reason  = new StreamFormatterFieldFixed(Field.CHARGEBACK_REASON, Validator.getN(), 2, '0',true,true);
    StreamFormatterFieldFixed nr_of_chargeback   = new StreamFormatterFieldFixed(Field.NR_OF_CHARGEBACK, Validator.getAns(), 1, '0',true,true);
    // The add order sets each field's position in the stream, so moving a line shifts every later
    // field.
    stream.add(preauth_hold);
    stream.add(preauth_seq_nr);
    stream.add(phone_number);
    stream.add(chargeback_reason);
    stream.add(nr_of_chargeback);
  }

  /**
   * 3 + 12 + 20 + 2 + 1.
   */
  private static final int MAX_SIZE = 38;

  /**
   * For testing.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    Base24PosPreauthData test_preauth = new Base24PosPreauthData();

    try
    {
      // Each test value fills its field exactly: 3, 12, 20, 2 and 1 characters.
      test_preauth.putField(Field.PREAUTH_HOLD,       "123");
      test_preauth.putField(Field.PREAUTH_SEQ_NR,     "1234567890AB");
      test_preauth.putField(Field.REFERRAL_PHONE,   "1234567890ABCDEFGHIJ");
      test_preauth.putField(Field.CHARGEBACK_REASON,  "01");
      test_preauth.putField(Field.NR_OF_CHARGEBACK,   "2");

      System.out.println("Hold = "              + test_preauth.getField(Field.PREAUTH_HOLD));
      System.out.println("Seq Nr = "            + test_preauth.getField(Field.PREAUTH_SEQ_NR));
      System.out.println("Phone = "             + test_preauth.getField(Field.REFERRAL_PHONE));
      System.out.println("Reason = "            + test_preauth.getField(Field.CHARGEBACK_REASON));
      System.out.println("# Chargeback = "      + test_preauth.getField(Field.NR_OF_CHARGEBACK));
    }
    catch(Exception ex)
    {
      System.out.println("Exception.......");
    }
  }
}
