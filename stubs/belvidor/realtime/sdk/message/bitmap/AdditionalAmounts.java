// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Field 54, a list of additional amounts of 20 characters each.
 */
public class AdditionalAmounts
{
	private List<AdditionalAmount> amounts = new ArrayList<>();

	/**
	 * An empty list.
	 */
	public AdditionalAmounts()
	{
	}

	/**
	 * Splits field 54 into its entries; null gives an empty list, and a short last entry is dropped.
	 */
	public AdditionalAmounts(String additional_amounts)
	{
		if (additional_amounts == null)
			return;
		for (int offset = 0; offset + AdditionalAmount.LENGTH <= additional_amounts.length(); offset += AdditionalAmount.LENGTH)
			amounts.add(new AdditionalAmount(additional_amounts.substring(offset, offset + AdditionalAmount.LENGTH)));
	}

	/**
	 * Appends an entry.
	 */
	public void addAdditionalAmount(AdditionalAmount amount)
	{
		amounts.add(amount);
	}

	/**
	 * The number of entries.
	 */
	public int getNrAdditionalAmounts()
	{
		return amounts.size();
	}

	/**
	 * The entry that matches the given account type, amount type and currency code (a null one
	 * matches any), skipping the first nr_to_skip matches; null when there is none.
	 */
	public AdditionalAmount searchAdditionalAmount(String account_type, String amount_type, String currency_code,
		int nr_to_skip)
	{
		for (AdditionalAmount amount : amounts)
		{
			if ((account_type == null || account_type.equals(amount.getAccountType()))
				&& (amount_type == null || amount_type.equals(amount.getAmountType()))
				&& (currency_code == null || currency_code.equals(amount.getCurrencyCode()))
				&& nr_to_skip-- == 0)
				return amount;
		}
		return null;
	}

	/**
	 * The field 54 text.
	 */
	public String toMsgString()
	{
		StringBuilder text = new StringBuilder();
		for (AdditionalAmount amount : amounts)
			text.append(amount.toMsgString());
		return text.toString();
	}
}
