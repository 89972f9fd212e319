// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 40, the 3-digit service restriction (service) code of the card.
 */
public class ServiceRestrictionCode
{
	private String code;

	/**
	 * Wraps a service code.
	 */
	public ServiceRestrictionCode(String code)
	{
		this.code = code;
	}

	/**
	 * Whether the first digit says the card carries a chip (2: international, 6: national).
	 */
	public boolean isChipOnCard()
	{
		return code != null && code.length() > 0 && (code.charAt(0) == '2' || code.charAt(0) == '6');
	}
}
