// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 43, the card acceptor name/location: location (23), city (13), state (2), country (2).
 */
public class CardAcceptorNameLocation
{
	private String location_info;
	private String city;
	private String state;
	private String country;

	/**
	 * Splits the field 43 text.
	 */
	CardAcceptorNameLocation(String name_location)
	{
		this(Parts.cut(name_location, 0, 23), Parts.cut(name_location, 23, 36), Parts.cut(name_location, 36, 38),
			Parts.cut(name_location, 38, 40));
	}

	/**
	 * Builds the name/location from its parts.
	 */
	public CardAcceptorNameLocation(String location_info, String city, String state, String country)
	{
		this.location_info = location_info;
		this.city = city;
		this.state = state;
		this.country = country;
	}

	/**
	 * The location (name and street) part.
	 */
	public String getLocationInfo()
	{
		return location_info;
	}

	/**
	 * The city.
	 */
	public String getCity()
	{
		return city;
	}

	/**
	 * The state code.
	 */
	public String getState()
	{
		return state;
	}

	/**
	 * The country code.
	 */
	public String getCountry()
	{
		return country;
	}

	/**
	 * The field 43 text.
	 */
	public String toMsgString()
	{
		return Parts.fit(location_info, 23, ' ') + Parts.fit(city, 13, ' ') + Parts.fit(state, 2, ' ')
			+ Parts.fit(country, 2, ' ');
	}
}
