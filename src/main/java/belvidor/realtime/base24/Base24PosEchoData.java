package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

/**
 * A meta data message holding the echoed data elements of a BASE24 POS
 * message.
 */
public class Base24PosEchoData extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static class Field
  {
    /** A name used for accessing "Header" data. */
    public static final String HEADER                               = "Header";
    /** A name used for accessing "Transaction Type" data. */
    public static final String TRAN_TYPE                            = "Transaction Type";
    /** A name used for accessing "Amount Transaction" data. */
    public static final String AMOUNT_TRANSACTION                   = "Amount Transaction";
    /** A name used for accessing "Capture Date" data. */
    public static final String CAPTURE_DATE                         = "Capture Date";
    /** A name used for accessing "Retrieval Reference Number" data. */
    public static final String RETRIEVAL_REF_NR                     = "Retrieval Reference Number";
    /** A name used for accessing "Card Acceptor Terminal ID" data. */
    public static final String CARD_ACCEPTOR_TERMINAL_ID            = "Card Acceptor Terminal ID";
    /** A name used for accessing "Retailer Data" data. */
    public static final String RETAILER_DATA                        = "Retailer Data";
    /** A name used for accessing "Additional Amounts" data. */
    public static final String ADDITIONAL_AMOUNTS                   = "Additional Amounts";
    /** A name used for accessing "Terminal Data" data. */
    public static final String TERMINAL_DATA                        = "Terminal Data";
    /** A name used for accessing "Card Issuer Data" data. */
    public static final String CARD_ISSUER_DATA                     = "Card Issuer Data";
    /** A name used for accessing "Original Data Elements" data. */
    public static final String ORIGINAL_DATA_ELEMENTS               = "Original Data Elements";
    /** A name used for accessing "Replacement Amounts" data. */
    public static final String REPLACEMENT_AMOUNTS                  = "Replacement Amounts";
    /** A name used for accessing "Authorization Indicators" data. */
    public static final String AUTHORIZATION_INDICATORS             = "Authorization Indicators";
    /** A name used for accessing "Batch And Shift Data" data. */
    public static final String BATCH_AND_SHIFT_DATA                 = "Batch And Shift Data";
    /** A name used for accessing "Settlement Data" data. */
    public static final String SETTLEMENT_DATA                      = "Settlement Data";
    /** A name used for accessing "Pre-Authorization And Chargeback Data" data. */
    public static final String PRE_AUTHORIZATION_AND_CHARGEBACK_DATA = "Pre-Auth and Chargeback Data";
    /** A name used for accessing "POS Entry Mode" data. */
    public static final String POS_ENTRY_MODE                       = "POS Entry Mode";
    /** A name used for accessing "Bit Flags" data. */
    public static final String BIT_FLAGS                            = "Bit Flags";
  }

  // Constructors
  /**
   * Creates a new <code>Base24PosEchoData</code> object.
   */
  public Base24PosEchoData()
  {
    // Every instance shares the one static formatter container, so all echo data messages have the
    // same layout. MAX_SIZE is a compile-time constant, so its declaration further down still
    // gives 247 here.
    super (MAX_SIZE, stream);
    // Bit flags is the only field given a value at construction. Every other field stays unset
    // until a caller puts it.
    putField (Field.BIT_FLAGS, Convert.resize("",  1, '0', true));
  }

  //Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields in fixed length section
  static {
    // Each fixed-width field must keep the width its content is built to. Terminal data (16),
    // settlement data (12) and pre-auth and chargeback data (38) match the MAX_SIZE of
    // Base24PosTerminalData, Base24PosSettlementData and Base24PosPreauthData.
    StreamFormatterFieldFixed header             = new StreamFormatterFieldFixed(Field.HEADER, Validator.getAns(), 9, ' ',true,true);
    StreamFormatterFieldFixed tran_type          = new StreamFormatterFieldFixed(Field.TRAN_TYPE, Validator.getN(),2, ' ',true,true);
    StreamFormatterFieldFixed amount_transaction = new StreamFormatterFieldFixed(Field.AMOUNT_TRANSACTION, Validator.getN(),12, ' ',true,true);
    StreamFormatterFieldFixed capture_date       = new StreamFormatterFieldFixed(Field.CAPTURE_DATE, Validator.getN(),4, ' ',true,true);
    // Retrieval reference number is the only field here built with the short constructor, so it
    // takes that constructor's own padding settings.
    StreamFormatterFieldFixed retrieval_ref_nr   = new StreamFormatterFieldFixed(Field.RETRIEVAL_REF_NR, Validator.getAns(), 12);
    StreamFormatterFieldFixed card_acceptor_terminal_id = new StreamFormatterFieldFixed(Field.CARD_ACCEPTOR_TERMINAL_ID,
                                                                              Validator.getAns(), 16, '$',true,true);
    StreamFormatterFieldFixed retailer_data      = new StreamFormatterFieldFixed(Field.RETAILER_DATA, Validator.getAns(),27, '$',true,true);
    StreamFormatterFieldFixed additional_amounts = new StreamFormatterFieldFixed(Field.ADDITIONAL_AMOUNTS, Validator.getN(),12, ' ',true,true);
    StreamFormatterFieldFixed terminal_data      = new StreamFormatterFieldFixed(Field.TERMINAL_DATA, Validator.getAns(),16, '$',true,true);
    StreamFormatterFieldFixed card_issuer_data   = new StreamFormatterFieldFixed(Field.CARD_ISSUER_DATA, Validator.getAns(),19, '$',true,true);

    StreamFormatterFieldFixed original_data_elements =
        new StreamFormatterFieldFixed(Field.ORIGINAL_DATA_ELEMENTS, Validator.getAns(), 20, ' ',true,true);
    StreamFormatterFieldFixed replacement_amounts =
        new StreamFormatterFieldFixed(Field.REPLACEMENT_AMOUNTS, Validator.getAn(), 12, ' ',true,true);
    StreamFormatterFieldFixed authorization_indicators =
        new StreamFormatterFieldFixed(Field.AUTHORIZATION_INDICATORS, Validator.getAns(), 20, '$',true,true);
    StreamFormatterFieldFixed batch_and_shift_data =
        new StreamFormatterFieldFixed(Field.BATCH_AND_SHIFT_DATA, Validator.getAns(), 9, '$',true,true);
    StreamFormatterFieldFixed settlement_data =
        new StreamFormatterFieldFixed(Field.SETTLEMENT_DATA, Validator.getAns(), 12, '$',true,true);
    StreamFormatterFieldFixed pre_authorization_and_chargeback_data =
        new StreamFormatterFieldFixed(Field.PRE_AUTHORIZATION_AND_CHARGEBACK_DATA, Validator.getAns(), 38, '$',true,true);
    StreamFormatterFieldFixed pos_entry_mode =
        new StreamFormatterFieldFixed(Field.POS_ENTRY_MODE, Validator.getN(),3, ' ',true,true);

    //  fields in variable length section
    StreamFormatterFieldVar bit_flags = new StreamFormatterFieldVar(Field.BIT_FLAGS, Validator.getN(), 1, true, '#');

    // The order of these add calls sets the order of fields in the formatted stream. Bit flags is
    // added last, after all seventeen fixed-width fields.
    stream.add(header);
    stream.add(tran_type);
    stream.add(amount_transaction);
    stream.add(capture_date);
    stream.add(retrieval_ref_nr);
    stream.add(card_acceptor_terminal_id);
    stream.add(retailer_data);
    stream.add(additional_amounts);
    stream.add(terminal_data);
    stream.add(card_issuer_data);
    stream.add(original_data_elements);
    stream.add(replacement_amounts);
    stream.add(authorization_indicators);
    stream.add(batch_and_shift_data);
    stream.add(settlement_data);
    stream.add(pre_authorization_and_chargeback_data);
    stream.add(pos_entry_mode);
    stream.add(bit_flags);
  }

  /**
   * The seventeen fixed fields take 9+2+12+4+12+16+27+12+16+19+20+12+20+9+12+38+3 = 243
   * characters, which leaves 4 of the 247 for the variable bit flags field. Keep this total in
   * step when a field is added, removed or resized.
   */
  private static final int MAX_SIZE = 247;

}
