// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Private field 4, the POS data: terminal id (8), batch number (6) and POS operator id (8).
 */
public class PosData
{
	private String pos_terminal_id;
	private String pos_batch_nr;
	private String pos_operator_id;

	/**
	 * Splits the private field 4 text.
	 */
	PosData(String pos_data)
	{
		this(Parts.cut(pos_data, 0, 8), Parts.cut(pos_data, 8, 14), Parts.cut(pos_data, 14, 22));
	}

	/**
	 * Builds the POS data from its parts.
	 */
	public PosData(String pos_terminal_id, String pos_batch_nr, String pos_operator_id)
	{
		this.pos_terminal_id = pos_terminal_id;
		this.pos_batch_nr = pos_batch_nr;
		this.pos_operator_id = pos_operator_id;
	}

	/**
	 * The POS operator (clerk) id.
	 */
	public String getPOSOperatorId()
	{
		return pos_operator_id;
	}

	/**
	 * The private field 4 text.
	 */
	public String toMsgString()
	{
		return Parts.fit(pos_terminal_id, 8, ' ') + Parts.fit(pos_batch_nr, 6, ' ') + Parts.fit(pos_operator_id, 8, ' ');
	}
}
