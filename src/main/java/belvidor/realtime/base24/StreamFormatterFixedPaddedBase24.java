package belvidor.realtime.base24;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterUtils;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
 * Fixed stream formatter implementation. The class implements the
 * IStreamFormatter interface and pads the field out to its maximum
 * length with '0' characters. An optional length formatter writes the
 * actual length of the data in front of the field.
 * <p>
 */
public class StreamFormatterFixedPaddedBase24 implements IStreamFormatter
{

  /**
   * Constructor
   * 
   * @param name the name of the field
   * @param max_len the maximum allowable length of the field
   * @param mandatory if the field is mandatory or not.
   */
  public StreamFormatterFixedPaddedBase24(String name, IValidator validator, int max_len, ILengthFormatter length_formatter, boolean mandatory)
  {
    field_name = name;
    this.validator = validator;
    this.max_len = max_len;
    this.length_formatter = length_formatter;
    this.mandatory = mandatory;
    pad_buffer = Convert.getData(Convert.resize("", 260, '0', true));
  }

  /* -------------------------------------------------------------------- */
  /* -------- package level methods ----------------------------------- */

  /**
   * Extract the fields represented by this container from the specified
   * buffer starting at the specified offset.
   * 
   * @param in_msg message to read the fields from.
   * @param offset location to offset buffer reading from.
   * @param fields the hashtable to populate from extraction.
   * 
   * @return the next offset of the buffer for further extraction.
   * 
   * @exception XStreamBase is the base class for all stream based
   *                exceptions. If a specific nature of the error causing this
   *                exception is required, catch the exception variants.
   */

  public int fromMsg(byte[] in_msg, int offset, Hashtable fields)
      throws XStreamBase
  {
    // determine how much can be copied starting at the specified
      // offset.
      //
      int in_msg_len = in_msg.length;
      // Deal with the length.
      //
      int pos = offset;
      int field_len;
      if (length_formatter != null)
      {
        try
        {
          Int len = new Int();
          pos = length_formatter.fromMsg(in_msg, pos, len);
          offset = pos;
          field_len = len.data;
          
          pos += max_len;
        }
        catch (XFormatFailure e)
        {
          throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
        }
      }
      else
      {
        //
        // Fixed length formatter requires a fixed length, of course!
        //
        pos = in_msg_len;
        field_len = pos - offset;
        if (field_len > max_len)
        {
          throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
        }
      }

      
      // Extract into the field container.
      //
      Field field = new Field();
      if (field_len == 0)
      {
        //
        // If the field length is zero then we only need to check
        // the mandatory field behavior, otherwise we can just copy
        // all the data from the buffer into the field in one shot.
        //
        if (mandatory)
        {
          // then we need to exit now as this may propagate to other
          // fields, i.e. offset variable.
          throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
        }
      }
      else
      {
        // Copy from the message buffer.
        //
        field.data = new byte[field_len];
        System.arraycopy(in_msg, offset, field.data, 0, field_len);
      }

      // Add the field into the hashtable.
      //
      if (fields.put(field_name,field) != null)
      {
        throw new XStreamLogicFailure(this,"Duplicate field found: '" + field_name + "'");     
      }

      if (field.data != null && validator != null)
      {
        // validated the read data...
        //
        if (!validator.isValid(field))
        {
          // validator routine thinks this data is invalid!
          //
          throw new XStreamUnableToExtract(in_msg, offset, toString("",fields));
        }
      }


      // We need to add the length of the field now to the offset to
      // move the index into the message for the next extraction.
      //  
      return pos;
   

}
/**
  * Put all the valid field names used by this formatter into the
  * specified hashtable.
      *
      */
    public void getValidNames(Hashtable  valid_field_names,
        Hashtable valid_repeat_names)
    {
         // we don't deal with any repeat structs, all valid field names are in 
           // this struct, i.e. no recursion is allowed at all.
         //
         valid_field_names.put(field_name,this);
    }

  /**
   * Load all the relevent fields represented by this container into
   * the specified buffer starting at the specified index
   * 
   * @param fields the fields make up the encoding.
   * @param out_msg_buf the buffer to load the fields into.
   * @param offset location within the buffer to load fields.
   * 
   * @return the next offset of the buffer for further loading.
   * 
   * @exception XStreamBase the base class for all stream based
   *                exceptions. If a specific nature of the error causing this
   *                exception is required, try catch the variants of this
   *                exception.
   */
  public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset)
      throws XStreamBase
  {
    // check mandatory field is set...
    //
    Field field = (Field)fields.get(field_name);
    if (field != null && field.data != null)
    {

      if (validator != null)
      {
        // validated the read data...
        //
        if (!validator.isValid(field))
        {
          // validator routine thinks this data is invalid!
          //
          throw new XStreamUnableToConstruct(toString("",fields));
        }
      }

      int field_len = field.data.length;
      //
      // Serialize the field content into the specified out message
      // buffer.
      //
    
      if (length_formatter != null)
      {
        // configure the actual length of the field
        // need to go and work out just how much is data in there.
        //
        if (!length_formatter.checkLength(field_len))
        {
          throw new XStreamUnableToConstruct(toString("",fields));
        }
        try
        {
          offset = length_formatter.toMsg(field_len, out_msg_buf, offset);
        }
        catch (XFormatFailure e)
        {
          throw new XStreamUnableToConstruct(toString("",fields));
        }
      }
      else
      {
        // only check that the fixed length can be satisified by the
        // specified value field, at this point we CANNOT append to
        // the message buffer, because we still write to the entire
        // message anyway further down this method
        //
        if (field_len > max_len)
        {
          throw new XStreamUnableToConstruct(toString("",fields));
        }
      }
      //
      // Copy the specified array, trimming if required to
      // the specified length automatically, IF field length is 0,
      // then this method will be guaranteed to work!
      //
      
      StreamFormatterUtils.arraycopy(this,fields,field.data, 0, out_msg_buf, offset, field_len);
      offset += field_len;
    }
    else if (mandatory)
    {
      throw new XStreamLogicFailure(this,"Mandatory field not set: '" + field_name + "'");
    }
    else if (length_formatter != null)
    {
      // an unset optional field still gets its length, zero, in front of the padding
      try
      {
        offset = length_formatter.toMsg(0, out_msg_buf, offset);
      }
      catch (XFormatFailure e)
      {
        throw new XStreamUnableToConstruct(toString("",fields));
      }
    }


    // an unset optional field is padded over its full length
    int padding_len = max_len - ((field != null && field.data != null) ? field.data.length : 0);
    StreamFormatterUtils.arraycopy(this,fields,pad_buffer, 0, out_msg_buf, offset, padding_len);
    offset += padding_len;

    return offset;
  }

  /**
   * Return string representation of the fields in this container
   * 
   * @param pre_str prepend this string to the output.
   * @param fields the fields belonging to this container of fields.
   * 
   * @return string representation.
   */
  public String toString(String pre_str, Hashtable fields)
  {
    Field field = (Field)fields.get(field_name);
    String temp = pre_str + describeStruct() + " = ";
    if (field != null && field.data != null)
    {
      // If we have a binary validator, we assume that this code is
      // for the binary values.
      //
      if (validator != null && validator.describe().startsWith("b"))
      {
        temp += "*[" + Convert.fromBinToHex(Convert.getString(field.data)) + "]";
      }
      else
      {
        // print out like a string
        //
        temp += "'" + Convert.getString(field.data) + "'";
      }
    }
    else
    {
      // only the structure.
      //
      temp += "<not set>";
    }

    return temp + "\n";
  }

  public String describeStructure(String pre_str)
  {
    return pre_str + describeStruct() + "\n";
  }

  /* -------------------------------------------------------------------- */
  /* -------- private attributes -------------------------------------- */

  /**
   * Name of this field. *
   */
  private String field_name;

  /**
   * Validator used to check use of the field. *
   */
  private IValidator validator = null;

  /**
   * Length field formatter associated with this Fixed length field.
   */
  private ILengthFormatter length_formatter = null;

  /**
   * Maximum allowable length for this field.
   */
  private int max_len = 0;

  /**
   * Is the field mandatory or not
   */
  private boolean mandatory = false;
  
  /**
   * Bytes used for padding this guy out... 
   */
  private byte[] pad_buffer = null;

  /* -------------------------------------------------------------------- */
  /* -------- local functions ----------------------------------------- */

  /**
   * Generate a simple string containing the ehade and field
   * information about this field container (including the padding behaviour)
   */
  private String describeStruct()
  {
    String ret_str = "[Var-Pad 0  ";
    if (validator != null)
    {
      ret_str += validator.describe();
    }
    else
    {
      ret_str += "    ";
    }

    ret_str += Integer.toString(max_len) + " ";

    if (mandatory)
    {
      ret_str += "M";
    }
    else
    {
      ret_str += "O";
    }

    ret_str += "] : '" + field_name + "'";

    return ret_str;
  }

  // test harness
  public static void main(String[] args)
  {
    
  }

}
