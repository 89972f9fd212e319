// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 95, the replacement amounts: transaction amount (12), settlement amount (12), transaction
 * fee (sign and 8 digits) and settlement fee (sign and 8 digits).
 */
public class ReplacementAmounts
{
	private String tran_amount;
	private String settle_amount;
	private String tran_fee_sign;
	private String tran_fee;
	private String settle_fee_sign;
	private String settle_fee;

	/**
	 * Splits the 42-character field 95 text.
	 */
	ReplacementAmounts(String replacement_amounts)
	{
		this(Parts.cut(replacement_amounts, 0, 12), Parts.cut(replacement_amounts, 12, 24),
			Parts.cut(replacement_amounts, 24, 25), Parts.cut(replacement_amounts, 25, 33),
			Parts.cut(replacement_amounts, 33, 34), Parts.cut(replacement_amounts, 34, 42));
	}

	/**
	 * Builds the amounts from their parts.
	 */
	public ReplacementAmounts(String tran_amount, String settle_amount, String tran_fee_sign, String tran_fee,
		String settle_fee_sign, String settle_fee)
	{
		this.tran_amount = tran_amount;
		this.settle_amount = settle_amount;
		this.tran_fee_sign = tran_fee_sign;
		this.tran_fee = tran_fee;
		this.settle_fee_sign = settle_fee_sign;
		this.settle_fee = settle_fee;
	}

	/**
	 * The replacement transaction amount.
	 */
	public String getTranAmount()
	{
		return tran_amount;
	}

	/**
	 * The field 95 text.
	 */
	public String toMsgString()
	{
		return Parts.fitRight(tran_amount, 12, '0') + Parts.fitRight(settle_amount, 12, '0')
			+ Parts.fit(tran_fee_sign, 1, 'C') + Parts.fitRight(tran_fee, 8, '0')
			+ Parts.fit(settle_fee_sign, 1, 'C') + Parts.fitRight(settle_fee, 8, '0');
	}
}
