// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 3, the processing code "ttffaa": transaction type, from account type, to account type.
 */
public class ProcessingCode
{
	private String tran_type;
	private String from_account;
	private String to_account;

	/**
	 * Splits a 6-character processing code.
	 */
	public ProcessingCode(String processing_code)
	{
		this(Parts.cut(processing_code, 0, 2), Parts.cut(processing_code, 2, 4), Parts.cut(processing_code, 4, 6));
	}

	/**
	 * Builds the code from its three 2-character parts.
	 */
	public ProcessingCode(String tran_type, String from_account, String to_account)
	{
		this.tran_type = tran_type;
		this.from_account = from_account;
		this.to_account = to_account;
	}

	/**
	 * The transaction type (positions 1-2).
	 */
	public String getTranType()
	{
		return tran_type;
	}

	/**
	 * The from account type (positions 3-4).
	 */
	public String getFromAccount()
	{
		return from_account;
	}

	/**
	 * The to account type (positions 5-6).
	 */
	public String getToAccount()
	{
		return to_account;
	}

	/**
	 * The field 3 text.
	 */
	public String toMsgString()
	{
		return Parts.fit(tran_type, 2, '0') + Parts.fit(from_account, 2, '0') + Parts.fit(to_account, 2, '0');
	}
}
