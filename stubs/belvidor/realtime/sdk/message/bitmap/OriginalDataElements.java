// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 90, the original data elements: message type (4), STAN (6), transmission date and time
 * (10, MMDDhhmmss), acquiring institution id (11) and forwarding institution id (11).
 */
public class OriginalDataElements
{
	private String msg_type;
	private String stan;
	private String date_time;
	private String acquiring_inst_id;
	private String forwarding_inst_id;

	/**
	 * Splits the 42-character field 90 text.
	 */
	OriginalDataElements(String original_data_elements)
	{
		msg_type = Parts.cut(original_data_elements, 0, 4);
		stan = Parts.cut(original_data_elements, 4, 10);
		date_time = Parts.cut(original_data_elements, 10, 20);
		acquiring_inst_id = Parts.cut(original_data_elements, 20, 31);
		forwarding_inst_id = Parts.cut(original_data_elements, 31, 42);
	}

	/**
	 * Builds the elements from their parts. The message type is an int whose hex digits are the MTI.
	 * A date and time longer than 10 characters (one with hundredths) keeps its first 10.
	 */
	public OriginalDataElements(int msg_type, String stan, String date_time, String acquiring_inst_id,
		String forwarding_inst_id)
	{
		this.msg_type = Iso8583.MsgType.toString(msg_type);
		this.stan = stan;
		this.date_time = date_time;
		this.acquiring_inst_id = acquiring_inst_id;
		this.forwarding_inst_id = forwarding_inst_id;
	}

	/**
	 * The original message type, 4 characters ("0200").
	 */
	public String getMsgType()
	{
		return msg_type;
	}

	/**
	 * The field 90 text.
	 */
	public String toMsgString()
	{
		return Parts.fitRight(msg_type, 4, '0') + Parts.fitRight(stan, 6, '0') + Parts.fit(date_time, 10, '0')
			+ Parts.fitRight(acquiring_inst_id, 11, '0') + Parts.fitRight(forwarding_inst_id, 11, '0');
	}
}
