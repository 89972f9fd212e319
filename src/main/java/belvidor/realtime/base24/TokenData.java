package belvidor.realtime.base24;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
 * Stream message - an extension of the standard BASE24 Stream message which has
 * a length implied in the message chosen via the length formatter.
 * <P>
 *      
 */

public class TokenData extends StreamMessage
{
  
  /**
   * Constructor for the main Base24 Token Data type.
   */
  public TokenData()
  {
    super(MAX_SIZE,stream);
  }

  /**
   * Returns the data associated with the token_id specified.
   * 
   * @param token_id a unique identifer of the token to be returned if required.
   */
  public String getTokenData(String token_id)
  {
    return (String)token_list.get(token_id);
  }
  
  
  /**
   * returns the number of tokens in the hashtable
   * 
   */
  public int getNumTokens()
  {
    return token_list.size();
  }
  
  
  /**
   * sets the token data specified.
   * 
   * @param token_id a code identifying the token. There is a list of these in the TokenId static class
   * @param token_data the data for the token.
   */
  public void putTokenData(String token_id, String token_data)
  {
    // Ok, we aren't going to put null or empty values into this puppy
    if (token_data == null || token_data.length() == 0)
    {
      return;
    }
    
    token_list.put(token_id,token_data);
  }
  
  /**
   * unpacks the token data hashtable from a Token Data stream of data to
   * a hashtable.
   * 
   * @param token_data the message data to be packed into the hashtable.
   */
  protected void unPackTokens(String token_data) throws XStreamBase
  {
    TokenHeader header = new TokenHeader();
    int token_len;
    
    // take the token chunk apart.
    // really the data will not be < 10 chars (i.e token header)
    // but we check it all the same.
    while (token_data.length() >= 10)
    {
      // extract the next header and move the index of the data for the next iteration.
      String header_str = token_data.substring(0,10);
      token_data = token_data.substring(10);
      
      // unpack header
      header.fromMsg(header_str);
      
      // get id and length to put into hashtable
      String id = header.getField(TokenHeader.Field.TOKEN_ID);
      token_len = Integer.parseInt(header.getField(TokenHeader.Field.LENGTH));
      
      // the token length must fit within the remaining data.
      if (token_len < 0 || token_len > token_data.length())
      {
        throw new XStreamUnableToExtract(Convert.getData(header_str + token_data), 0, header.toString());
      }
      
      String data = token_data.substring(0,token_len);
      
      // store in structure
      token_list.put(id,data);
      
      // move to next data.
      token_data = token_data.substring(token_len);
    }
    
  }
  
  /**
   * Packs the hashtable into the field token data.
   * 
   * @returns the number of tokens added to the 'Token Data' string.
   */
  private int packTokens()
  {
    // Don't pack empty sets... that would be silly now wouldn't it!
    if (token_list.size() <= 0)
    {
      return 0;
    }
    
    // Time to go round
    Enumeration e = token_list.keys();
    String key,value;
    String data = "";
    while(e.hasMoreElements())
    {
      key = (String)e.nextElement();
      value = (String)token_list.get(key);
    
      data += value;
    }
    
    // set the Token Data attribute
    putField(Field.TOKEN_DATA,data);

    // extra one for the heaer token which is already going to be in there by the 
    // time we get here.
    return token_list.size() + 1;
  }
  
  /**
   * Overrididen fromMsg method to include unpacking of the fields into the hashtable
   */
  @Override
    public int fromMsg(byte[] data, int offset) throws XStreamBase
  {
    // call the base
    int return_val = super.fromMsg(data,offset);
    
    // unpack the token data
    unPackTokens(getField(Field.TOKEN_DATA));
    
    return return_val;
  }
    
  /**
   * Overrididen version of the toMsg method
   */
  @Override
    public byte[] toMsg() throws XStreamBase
  {
    // pack token first, and find out how many components there are.
    int no_tokens = packTokens();
    
    // check if header token is there.
    if (!isFieldSet(Field.HEADER_TOKEN) && no_tokens > 0)
    {
      // Need to create the header token and putting it into the fields.
      int token_length = getField(Field.TOKEN_DATA).length() + 12; 
      HeaderToken header_token = new HeaderToken();
      header_token.putField("Count",Convert.resize(String.valueOf(no_tokens),5,'0',false));
      header_token.putField("Length",Convert.resize(String.valueOf(token_length),5,'0',false));
      putField(Field.HEADER_TOKEN,Convert.getString(header_token.toMsg()));
    }
    
    return super.toMsg();
  }
  
  /**
   * Field tags used by an Base1 Token Data.
   */
  public static class Field
  {
    /**
     * Header Token used by this class.
     */
    public static final String HEADER_TOKEN = "Header Token";

    /**
     * Token Data.
     */
    public static final String TOKEN_DATA = "Token Data";
  }

  /* -------------------------------------------------------------------- */
  /* -------- package level methods ----------------------------------- */

  /* ----------------------------------------------------------- */
  /* ---- private attributes ------------------------------- */
  Hashtable token_list = new Hashtable();
  
  /**
   * The central container for the Structure of the Token Data.
   */
  private static StreamFormatterContainer stream = new StreamFormatterContainer();
  
  /**
   * Maximum theoretical size of the message payload.
   */
  private static final int MAX_SIZE = 999;

  
  static
  {
    
    // Load the fields into them data container

    StreamFormatterFieldFixed header_token = new StreamFormatterFieldFixed(Field.HEADER_TOKEN, Validator.getAns(), 12);
    StreamFormatterFieldVar token_data = new StreamFormatterFieldVar(Field.TOKEN_DATA,Validator.getNone(),987,true);


    stream.add(header_token);
    stream.add(token_data);
  }

}
