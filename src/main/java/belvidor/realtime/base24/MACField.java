package belvidor.realtime.base24;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 *
 * Instances of this class facilitate MAC checks on Iso8583 messages received
 * from and sent to Base24.
 *
 * Quick usage guide
 * Load the MACField with the numbers of the fields to do the MAC on
 * (see addMACField() method).  You only need to do this once per
 * instance of MACField.
 *
 * For checking MACs from remote system: simply call
 * containsValidMAC(remote_msg, mac_key).
 *
 * For generating a new MAC for sending to remote: simply call
 * constructMACToRemote(to_remote_msg, mac_key).  The MAC is returned.
 *
 **/
public class MACField {

	/**
	 * Used to hold field numbers involved in the mac check
	 * mac_field numbers are stored as Integer objects in the vector
	 **/
	private Vector mac_fields = new Vector();

	/**
	*  Variable to hold the last mac calculated
	**/
	private String  last_mac_calculated = null;

	/**
	* Constructors
	**/
	public MACField() { }

	/**
	* Constructor adding the set fields of a message on creation
	* E.g. MACField mac_field = new MACField(msg, 7, 64);
	**/

	public MACField(Iso8583 msg, int start_field, int end_field)
	{
		addMACMessage(msg, start_field, end_field);
	}



	/**
	* Adds a field to the list of fields to be checked.
	* @param field_number the number of the field to add
	**/
	public void addMACField(int field_number)
	{
		mac_fields.addElement(new Integer(field_number));
	}

	/**
	 * Adds an int[] list of fields to the list of fields to be 
	 * checked.
	 * @param field_list the int[] list fo fields
	 **/
	public void addMACFields(int[] field_list)
	{
		if(field_list != null)
		{
			for(int i=0; i<field_list.length; i++)
			{
				addMACField(field_list[i]);
			}
		}
	}


	/**
	 * Adds the set fields of a message, from start_field up to but
	 * excluding end_field, to the list of fields to be checked.
	 * Fields 64 and 128 are skipped.
	 * @param msg the message whose set fields are added
	 * @param start_field the first field number
	 * @param end_field the field number to stop before
	 **/
	public void addMACMessage(Iso8583 msg, int start_field, int end_field)
	{
		for(int i=start_field; i<end_field; i++)
		{
			// exclude mac fields
			if(i != 64 && i != 128)
			{
				// exclude unset fields
				if(msg.isFieldSet(i))
				{
					addMACField(i);
				}
			}
		}
	}


	/**
	* Checks the given message against the added MAC fields. The method
	* determines whether each field in the MACFiels vector is present
	* in the incoming message and then determines if the message MAC
	* matches that supplied in the incoming message.
	* @param msg
	* @param mac_key
	* @return A status code corresponding to one of the constants
	* stored in Status class.
	* @throws XBelvidor 
	**/
	public String containsValidMAC(Iso8583Base24 msg, DesKwa mac_key)
	throws XBelvidor
	{
		// Check the all fields involved in the MAC are present in the message
		int num_mac_fields = mac_fields.size();
		for(int i=0; i<num_mac_fields; i++)
		{
			// Some mandatory field from this MAC is missing, so fail immediately
			if(!msg.isFieldSet(((Integer) mac_fields.elementAt(i)).intValue()))
			{
				return Status.MAC_INVALID;
			}
		}

		// Check that the message contains a mac
		String msg_stored_MAC = msg.getField(msg.isFieldSet(64) ? 64 : 128);
		if(msg_stored_MAC == null)
		{
			return Status.MAC_MISSING;
		}

		// Check length
		// NOTE: Length must be sufficient to compare the first 4 characters of the MAC.
		if(msg_stored_MAC.length() < 4)
		{
			return Status.MAC_INVALID;
		}

		// Create message's corresponding MAC localy
		String msg_calculated_MAC = constructMAC(msg, mac_key);

		// Compare the MAC's based on the first 4 characters
		if (!macPrefixEquals(msg_stored_MAC, msg_calculated_MAC, 4))
		{
			return Status.MAC_INVALID;
		}

		return Status.MAC_OK;
	}


	/**
	* Compares the first len characters of two MACs, always examining
	* every character.
	**/
	private static boolean macPrefixEquals(String a, String b, int len)
	{
		if (a == null || b == null || a.length() < len || b.length() < len)
		{
			return false;
		}
		int diff = 0;
		for (int i = 0; i < len; i++)
		{
			diff |= a.charAt(i) ^ b.charAt(i);
		}
		return diff == 0;
	}

	/**
	* Constructs a MAC on the outgoing message
	*
	* @return The MAC for the message.
	* @throws XBelvidor 
	* 
	**/
	public String constructMACToRemote(Iso8583Base24 msg, DesKwa mac_key) throws XBelvidor
	{	
		return constructMAC(msg, mac_key);
	}
	
	/**
	*  Method to access the calculated mac
	**/
	public String getLastMACCalculated()
	{
		return last_mac_calculated;
	}	

	/**
	* Method used to determine whether the MAC belongs at 64 or 128
	*
	* @return Returns the location of the mac (64 or 128)
	**/
	public int getMACLocation()
	{
		int highest_set_field = 0;
		int current_field = 0;

		// Retrieve the enumerator for the vector containing the mac fields to use
		// and find that field with the highest field number
		Enumeration mac_fields_enum = mac_fields.elements();
		while (mac_fields_enum.hasMoreElements())
		{
			current_field = ((Integer)mac_fields_enum.nextElement()).intValue();
			highest_set_field = current_field > highest_set_field
								? current_field
								: highest_set_field;
		}
		// Determine which mac field to return
		if (highest_set_field > 64)
		{
			return 128;
		}
		else
		{
			return 64;
		}
	}

	/**
	* Constructs a 64 bit MAC on the message based on the fields
	* that have been added.
	* @throws XBelvidor 
	**/
	protected String constructMAC(Iso8583Base24 msg, DesKwa mac_key) throws XBelvidor
	{
		// Need to allocate space in the buffer for the mac'ing operation.  This value  is the
		// sum of the length (in bytes) of all the field values associated with the mac_fields
		// plus 32 trailing zero bytes.
		int total_bytes = 32;

		Enumeration mac_fields_enum = mac_fields.elements();
		while (mac_fields_enum.hasMoreElements())
		{
			total_bytes += msg.getField(((Integer)mac_fields_enum.nextElement()).intValue()).length();
		}

		// We can now build our working buffer of the correct size
		byte[] msg_bytes = new byte[total_bytes];

		// Fill the buffer with the contents of the fields involved in the mac'ing process
		int offset = 0;
		mac_fields_enum = mac_fields.elements();
		while (mac_fields_enum.hasMoreElements())
		{
			// Retrieve the current field bytes
			byte[] field_bytes = Convert.getData(msg.getField(((Integer)mac_fields_enum.nextElement()).intValue()));

			// Add field bytes to the buffer of bytes being used for the mac'ing procedure
			System.arraycopy(field_bytes,0, msg_bytes, offset, field_bytes.length);
			offset += field_bytes.length;
		}

		// Hex store for the completed MAC
		
		String mac = mac_key.authenticate(msg_bytes);
		
		
		// pad out the MAC to 16 hex digits
		last_mac_calculated = Convert.resize(mac, 16, '0', true);

		// return the MAC in binary form
		return Convert.fromHexToBin(last_mac_calculated);
	}

	/**
	* MAC check status codes
	**/
	public static class Status
	{
		/**
		* Status code returned by containsValidMAC when the MAC is matched correctly.
		**/
		public static final String MAC_OK = "MAC_OK";

		/**
		* Status code returned by containsValidMAC when there is no mac in
		* the message at all.
		**/
		public static final String MAC_MISSING = "MAC_MISSING";

		/**
		* Status code returned by containsValidMAC when a MAC field is missing,
		* the mac is too short, or it fails to match the mac we calculate locally.
		**/
		public static final String MAC_INVALID = "MAC_INVALID";
	}
}
