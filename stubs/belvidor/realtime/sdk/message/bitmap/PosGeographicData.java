// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Private field 13, the POS geographic data: state (2), county (3), postal code (9) and country
 * (3) codes. A part that is absent is blank in the field and null here.
 */
public class PosGeographicData
{
	private String state_code;
	private String county_code;
	private String postal_code;
	private String country_code;

	/**
	 * Splits the private field 13 text.
	 */
	PosGeographicData(String geographic_data)
	{
		this(Parts.cutTrimmed(geographic_data, 0, 2), Parts.cutTrimmed(geographic_data, 2, 5),
			Parts.cutTrimmed(geographic_data, 5, 14), Parts.cutTrimmed(geographic_data, 14, 17));
	}

	/**
	 * Builds the geographic data from its parts; any may be null.
	 */
	public PosGeographicData(String state_code, String county_code, String postal_code, String country_code)
	{
		this.state_code = state_code;
		this.county_code = county_code;
		this.postal_code = postal_code;
		this.country_code = country_code;
	}

	/**
	 * The state code, or null.
	 */
	public String getStateCode()
	{
		return state_code;
	}

	/**
	 * The county code, or null.
	 */
	public String getCountyCode()
	{
		return county_code;
	}

	/**
	 * The country code, or null.
	 */
	public String getCountryCode()
	{
		return country_code;
	}

	/**
	 * The private field 13 text.
	 */
	public String toMsgString()
	{
		return Parts.fit(state_code, 2, ' ') + Parts.fit(county_code, 3, ' ') + Parts.fit(postal_code, 9, ' ')
			+ Parts.fit(country_code, 3, ' ');
	}
}
