package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;

/**
 * Stream message - an extension of the standard BASE24 Stream message which has
 * a length implied in the message chosen via the length formatter.
 * <P>
 *      
 */

public class TokenHeader extends StreamMessage
{
  
  /**
   * Constructor for the main Base24 Token Header type.
   */
  public TokenHeader()
  {
    super(MAX_SIZE,stream);
  }

  /**
   * Field tags used by a Base24 Token Header.
   */
  public static class Field
  {
    /**
     * Eye catcher at front of all Header tokens.
     */
    public static final String EYE_CATCHER = "Eye Catcher";

    /**
     * User Field 1.
     */
    public static final String USER_FLD1 = "User-Fld1";

    /**
     * Token Id
     */
    public static final String TOKEN_ID = "Token ID";

    /**
     * Token Length.
     */
    public static final String LENGTH = "Length";

    /**
     * User Field 2
     */
    public static final String USER_FLD2 = "User-Fld2";

  }

  /* -------------------------------------------------------------------- */
  /* -------- package level methods ----------------------------------- */

  /**
   * Overridden toMsg to appen spaces into the User-Fld1 and User-Fld2
   */
  @Override
  public byte[] toMsg() throws XStreamBase 
  {
    putField(Field.USER_FLD1, " ");
    putField(Field.USER_FLD2, " ");
    return super.toMsg();
  }

  /* ----------------------------------------------------------- */
  /* ---- private attributes ------------------------------- */

  /**
   * The central container for the Structure of the Token Header.
   */
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  /**
   * Maximum theoretical size of the message payload.
   */
  private static final int MAX_SIZE = 10;

  public static final String EYE_CATCHER = "!";
  static
  {
    // Load the fields into them data container

    StreamFormatterFieldFixed eye_catcher = new StreamFormatterFieldFixed(Field.EYE_CATCHER, EYE_CATCHER);
    StreamFormatterFieldFixed user_fld1 = new StreamFormatterFieldFixed(Field.USER_FLD1,Validator.getAns(),1 , ' ', true, false);
    StreamFormatterFieldFixed token_id = new StreamFormatterFieldFixed(Field.TOKEN_ID,Validator.getAns(), 2);
    StreamFormatterFieldFixed length = new StreamFormatterFieldFixed(Field.LENGTH,Validator.getN(), 5);
    StreamFormatterFieldFixed user_fld2  = new StreamFormatterFieldFixed(Field.USER_FLD2,Validator.getAns(),1 , ' ', true, false);
 

    stream.add(eye_catcher);
    stream.add(user_fld1);
    stream.add(token_id);
    stream.add(length);
    stream.add(user_fld2);
  }

}
