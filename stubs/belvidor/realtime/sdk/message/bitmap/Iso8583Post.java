// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;


import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * The host's own ISO 8583 message, exchanged with the transaction manager (TM). Besides fields 2
 * to 128 it has private fields 1 to 64, carried on the wire in field 127 as a bitmap (16 hex
 * characters) followed by the set private fields. Private fields used: 2 switch key, 4 POS data,
 * 6 authorization profile, 10 CVV2, 11 original key, 12 terminal owner, 13 POS geographic data,
 * 15 address verification data, 22 structured data, 25 ICC data (XML), 29 3-D secure data,
 * 30 3-D secure result, 33 extended transaction type.
 */
public class Iso8583Post extends Iso8583
{
	/**
	 * The field that carries the private fields.
	 */
	private static final int PRIVATE_FIELDS = 127;

	private static final Template template = newTemplate();
	private static final Formatter[] priv_formatters = new Formatter[65];

	static
	{
		priv_formatters[0] = template.formatters[0];
		for (int i = 1; i < priv_formatters.length; i++)
			priv_formatters[i] = template.newFormatter("ans...999");
		priv_formatters[2] = template.newFormatter("ans..32");
		priv_formatters[4] = template.newFormatter("ans22");
		priv_formatters[6] = template.newFormatter("n2");
		priv_formatters[10] = new Formatter(LengthFormatter.getVar(2, 4), FieldFormatter.getNone(), Validator.getAns(),
			FieldSensitizer.getAll());
		priv_formatters[11] = template.newFormatter("ans..32");
		priv_formatters[12] = template.newFormatter("ans..25");
		priv_formatters[13] = template.newFormatter("ans17");
		priv_formatters[15] = template.newFormatter("ans..29");
		priv_formatters[22] = new Formatter(LengthFormatter.getVar(5, 99999), FieldFormatter.getNone(), Validator.getNone());
		priv_formatters[25] = new Formatter(LengthFormatter.getVar(4, 9999), FieldFormatter.getNone(), Validator.getNone());
		priv_formatters[29] = template.newFormatter("b160");
		priv_formatters[30] = template.newFormatter("ans1");
		priv_formatters[33] = template.newFormatter("n4");
	}

	private BitmapMessage priv_fields = new BitmapMessage(priv_formatters);

	/**
	 * An empty message.
	 */
	public Iso8583Post()
	{
		super(template);
	}

	/**
	 * The value of the private field, or null when it is not set.
	 */
	public String getPrivField(int nr)
	{
		return priv_fields.getField(nr);
	}

	/**
	 * Sets the private field; null clears it.
	 */
	public void putPrivField(int nr, String value) throws XBelvidor
	{
		priv_fields.putField(nr, value);
	}

	/**
	 * Whether the private field is set.
	 */
	public boolean isPrivFieldSet(int nr)
	{
		return priv_fields.isFieldSet(nr);
	}

	/**
	 * Copies a private field of another message into this one; one not set there is cleared here.
	 */
	public void copyPrivFieldFrom(int nr, Iso8583Post other) throws XBelvidor
	{
		putPrivField(nr, other.getPrivField(nr));
	}

	/**
	 * Private field 6 as an AuthProfile (its reason is "" when the field is not set).
	 */
	public AuthProfile getAuthProfile()
	{
		return new AuthProfile(getPrivField(6));
	}

	/**
	 * Private field 4 as PosData, or null.
	 */
	public PosData getPosData()
	{
		String value = getPrivField(4);
		return value == null ? null : new PosData(value);
	}

	/**
	 * Sets private field 4; null clears it.
	 */
	public void putPosData(PosData pos_data) throws XBelvidor
	{
		putPrivField(4, pos_data == null ? null : pos_data.toMsgString());
	}

	/**
	 * Private field 13 as PosGeographicData, or null.
	 */
	public PosGeographicData getPosGeographicData()
	{
		String value = getPrivField(13);
		return value == null ? null : new PosGeographicData(value);
	}

	/**
	 * Sets private field 13; null clears it.
	 */
	public void putPosGeographicData(PosGeographicData geographic_data) throws XBelvidor
	{
		putPrivField(13, geographic_data == null ? null : geographic_data.toMsgString());
	}

	/**
	 * Private field 22 as StructuredData, or null.
	 * @throws IllegalArgumentException if the field is not structured data.
	 */
	public StructuredData getStructuredData()
	{
		String value = getPrivField(22);
		if (value == null)
			return null;
		StructuredData structured_data = new StructuredData();
		structured_data.fromMsgString(value);
		return structured_data;
	}

	/**
	 * Private field 25 as StructuredIccData, or null.
	 * @throws XBelvidor if the field is not ICC data XML.
	 */
	public StructuredIccData getStructuredIccData() throws XBelvidor
	{
		String value = getPrivField(25);
		return value == null ? null : new StructuredIccData(value);
	}

	/**
	 * Sets private field 25; null clears it.
	 * @throws XBelvidor if the ICC data cannot be written as XML.
	 */
	public void putStructuredIccData(StructuredIccData icc_data) throws XBelvidor
	{
		putPrivField(25, icc_data == null ? null : icc_data.toMsgString());
	}

	/**
	 * Sets field 22; null clears it.
	 */
	public void putPosEntryMode(PosEntryMode pos_entry_mode) throws XBelvidor
	{
		putField(22, pos_entry_mode == null ? null : pos_entry_mode.toMsgString());
	}

	/**
	 * Field 43 as a CardAcceptorNameLocation, or null.
	 */
	public CardAcceptorNameLocation getCardAcceptorNameLocation()
	{
		String value = getField(43);
		return value == null ? null : new CardAcceptorNameLocation(value);
	}

	/**
	 * Sets field 43; null clears it.
	 */
	public void putCardAcceptorNameLocation(CardAcceptorNameLocation name_location) throws XBelvidor
	{
		putField(43, name_location == null ? null : name_location.toMsgString());
	}

	/**
	 * Sets field 54; null clears it.
	 */
	public void putAdditionalAmounts(AdditionalAmounts additional_amounts) throws XBelvidor
	{
		putField(54, additional_amounts == null ? null : additional_amounts.toMsgString());
	}

	/**
	 * Field 90 as OriginalDataElements, or null.
	 */
	public OriginalDataElements getOriginalDataElements()
	{
		String value = getField(90);
		return value == null ? null : new OriginalDataElements(value);
	}

	/**
	 * Sets field 90; null clears it.
	 */
	public void putOriginalDataElements(OriginalDataElements original_data_elements) throws XBelvidor
	{
		putField(90, original_data_elements == null ? null : original_data_elements.toMsgString());
	}

	/**
	 * Field 95 as ReplacementAmounts, or null.
	 */
	public ReplacementAmounts getReplacementAmounts()
	{
		String value = getField(95);
		return value == null ? null : new ReplacementAmounts(value);
	}

	/**
	 * Sets field 95; null clears it.
	 */
	public void putReplacementAmounts(ReplacementAmounts replacement_amounts) throws XBelvidor
	{
		putField(95, replacement_amounts == null ? null : replacement_amounts.toMsgString());
	}

	/**
	 * Field 123 as a PosDataCode, or null.
	 */
	public PosDataCode getPosDataCode()
	{
		String value = getField(123);
		return value == null ? null : new PosDataCode(value);
	}

	/**
	 * Sets field 123; null clears it.
	 */
	public void putPosDataCode(PosDataCode pos_data_code) throws XBelvidor
	{
		putField(123, pos_data_code == null ? null : pos_data_code.toMsgString());
	}

	/**
	 * Builds the message, the private fields in field 127.
	 */
	@Override
	public byte[] toMsg() throws XBelvidor
	{
		Field carrier = null;
		for (int i = 1; i < priv_formatters.length && carrier == null; i++)
			if (priv_fields.isFieldSet(i))
				carrier = new Field();
		if (carrier != null)
			carrier.data = priv_fields.toMsg();
		fields[PRIVATE_FIELDS] = carrier;
		return super.toMsg();
	}

	/**
	 * Reads the message, the private fields from field 127.
	 */
	@Override
	public int fromMsg(byte[] msg, int offset) throws XBelvidor
	{
		offset = super.fromMsg(msg, offset);
		priv_fields = new BitmapMessage(priv_formatters);
		if (fields[PRIVATE_FIELDS] != null)
		{
			priv_fields.fromMsg(fields[PRIVATE_FIELDS].data, 0);
			fields[PRIVATE_FIELDS] = null;
		}
		return offset;
	}

	/**
	 * The message type, the set fields and then the set private fields ("[127.002] value").
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder(super.toString());
		appendFields(text, "127.", priv_fields.fields, priv_formatters);
		return text.toString();
	}

	private static Template newTemplate()
	{
		try
		{
			Template post_template = new Template(Template.ASCII, Template.ASCII, Template.ASCII, Template.HEX,
				Template.ASCII, Template.ASCII, Template.ASCII, Template.ASCII, Template.HEX, true);
			post_template.putFieldFormatter(PRIVATE_FIELDS,
				new Formatter(LengthFormatter.getVar(6, 999999), FieldFormatter.getNone(), Validator.getNone()));
			return post_template;
		}
		catch (XInputParameterError e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Helpers on response codes (field 39) of TM messages.
	 */
	public static class RspCode
	{
		/**
		 * Whether the response code says the issuer or switch is inoperative (91).
		 */
		public static boolean isSwitchInoperative(String rsp_code)
		{
			return "91".equals(rsp_code);
		}
	}

	/**
	 * The authorization profile (private field 6): the profile digit and the reason digit, why
	 * the transaction was authorized where it was.
	 */
	public static class AuthProfile
	{
		private String profile;

		AuthProfile(String profile)
		{
			this.profile = profile;
		}

		/**
		 * The reason digit, or "" when there is no profile.
		 */
		public String getReason()
		{
			return profile == null || profile.length() < 2 ? "" : profile.substring(1, 2);
		}
	}
}
