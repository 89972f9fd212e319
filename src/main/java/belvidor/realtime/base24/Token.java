package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;

/**
 * Stream message - an extension of the standard BASE24 Stream message which has
 * a length implied in the message chosen via the length formatter.
 * <P>
 *      
 */

public class Token extends StreamMessage
{
  
  public Token(int length)
  {
    super(length + 10,stream);
  }
  
  public void setValues(String token_id, byte[] data) throws XStreamBase
  {
    TokenHeader token_header = new TokenHeader();
    
    token_header.putField(TokenHeader.Field.TOKEN_ID,token_id);
    token_header.putField(TokenHeader.Field.LENGTH,Convert.resize(String.valueOf(data.length),5,'0',false));
    putField(Field.HEADER,Convert.getString(token_header.toMsg()));
    putField(Field.DATA,Convert.getString(data));
  }
  
  /**
   * Field tags used by a Base24 Token.
   */
  public static class Field
  {
    /**
     * Token Header.
     */
    public static final String HEADER = "Header";

    /**
     * Token Data.
     */
    public static final String DATA = "Data";
  }
  
  public static class TokenId
  {
    public static final String _06_PIN_CHANGE = "06";
    public static final String _B2_EMV_REQUEST_DATA = "B2";
    public static final String _B3_EMV_DISCRETIONARY_DATA = "B3";
    public static final String _B4_EMV_STATUS_DATA = "B4";
    public static final String _B5_EMV_RESPONSE_DATA = "B5";
    public static final String _B6_EMV_SCRIPT_DATA = "B6";
    public static final String _C6_VISA_3D_SECURE_DATA = "C6";
    public static final String _C0_BASE24_POS_RELEASE_5_1_TOKEN = "C0";
    public static final String _BJ_EMV_ISS_SCRIPT_RSLTS = "BJ";
    public static final String _C4_POS_DATA_TOKEN = "C4";
  }
  

  /* -------------------------------------------------------------------- */
  /* -------- package level methods ----------------------------------- */

  /* ----------------------------------------------------------- */
  /* ---- private attributes ------------------------------- */

  /**
   * The central container for the Structure of the Token.
   */
  
  protected static StreamFormatterContainer stream = new StreamFormatterContainer();
  
  /**
   * Maximum theoretical size of the message payload.
   */
  private static final int MAX_SIZE = 10;

  static
  {
    
    // Load the fields into them data container

    StreamFormatterFieldFixed header = new StreamFormatterFieldFixed(Field.HEADER,Validator.getAns(), 10, ' ', true, false);
    StreamFormatterFieldVar data = new StreamFormatterFieldVar(Field.DATA,Validator.getNone(),500,true);


    stream.add(header);
    stream.add(data);
  }

}
