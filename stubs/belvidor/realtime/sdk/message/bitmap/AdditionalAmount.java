// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * One 20-character entry of field 54: account type (2), amount type (2), currency code (3),
 * sign (C or D) and amount (12).
 */
public class AdditionalAmount
{
	/**
	 * The width of one entry in field 54.
	 */
	static final int LENGTH = 20;

	private String account_type;
	private String amount_type;
	private String currency_code;
	private String sign;
	private String amount;

	/**
	 * Splits one 20-character entry.
	 */
	AdditionalAmount(String entry)
	{
		this(Parts.cut(entry, 0, 2), Parts.cut(entry, 2, 4), Parts.cut(entry, 4, 7), Parts.cut(entry, 7, 8),
			Parts.cut(entry, 8, 20));
	}

	/**
	 * Builds an entry from its parts.
	 */
	public AdditionalAmount(String account_type, String amount_type, String currency_code, String sign,
		String amount)
	{
		this.account_type = account_type;
		this.amount_type = amount_type;
		this.currency_code = currency_code;
		this.sign = sign;
		this.amount = amount;
	}

	/**
	 * The account type.
	 */
	String getAccountType()
	{
		return account_type;
	}

	/**
	 * The amount type ("01" ledger balance, "02" available balance, "40" cash, ...).
	 */
	String getAmountType()
	{
		return amount_type;
	}

	/**
	 * The currency code.
	 */
	String getCurrencyCode()
	{
		return currency_code;
	}

	/**
	 * The sign, "C" (credit) or "D" (debit).
	 */
	public String getSign()
	{
		return sign;
	}

	/**
	 * The 12-digit amount.
	 */
	public String getAmount()
	{
		return amount;
	}

	/**
	 * The 20-character entry.
	 */
	public String toMsgString()
	{
		return Parts.fit(account_type, 2, '0') + Parts.fit(amount_type, 2, '0') + Parts.fit(currency_code, 3, '0')
			+ Parts.fit(sign, 1, 'C') + Parts.fitRight(amount, 12, '0');
	}
}
