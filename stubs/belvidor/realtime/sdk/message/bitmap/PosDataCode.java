// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 123 of the TM message, the 15-position POS data code: thirteen 1-character codes and the
 * 2-character terminal type.
 */
public class PosDataCode
{
	/**
	 * The 13 one-character positions, in field order.
	 */
	private static final int
		CARD_DATA_INPUT_CAPABILITY = 0,
		CARDHOLDER_AUTH_CAPABILITY = 1,
		CARD_CAPTURE_CAPABILITY = 2,
		OPERATING_ENVIRONMENT = 3,
		CARDHOLDER_PRESENT = 4,
		CARD_PRESENT = 5,
		CARD_DATA_INPUT_MODE = 6,
		CARDHOLDER_AUTH_METHOD = 7,
		CARDHOLDER_AUTH_ENTITY = 8,
		CARD_DATA_OUTPUT_CAPABILITY = 9,
		TERMINAL_OUTPUT_CAPABILITY = 10,
		PIN_CAPTURE_CAPABILITY = 11,
		TERMINAL_OPERATOR = 12;

	private String[] codes = new String[13];
	private String terminal_type;

	/**
	 * Splits the 15-character field 123 text.
	 */
	public PosDataCode(String pos_data_code)
	{
		for (int i = 0; i < codes.length; i++)
			codes[i] = Parts.cut(pos_data_code, i, i + 1);
		terminal_type = Parts.cut(pos_data_code, 13, 15);
	}

	/**
	 * Builds the code from its 14 parts, in field order.
	 */
	public PosDataCode(String card_data_input_capability, String cardholder_auth_capability,
		String card_capture_capability, String operating_environment, String cardholder_present,
		String card_present, String card_data_input_mode, String cardholder_auth_method,
		String cardholder_auth_entity, String card_data_output_capability, String terminal_output_capability,
		String pin_capture_capability, String terminal_operator, String terminal_type)
	{
		codes = new String[] {card_data_input_capability, cardholder_auth_capability, card_capture_capability,
			operating_environment, cardholder_present, card_present, card_data_input_mode, cardholder_auth_method,
			cardholder_auth_entity, card_data_output_capability, terminal_output_capability, pin_capture_capability,
			terminal_operator};
		this.terminal_type = terminal_type;
	}

	/**
	 * Position 1.
	 */
	public String getCardDataInputCapability()
	{
		return codes[CARD_DATA_INPUT_CAPABILITY];
	}

	/**
	 * Position 3.
	 */
	public String getCardCaptureCapability()
	{
		return codes[CARD_CAPTURE_CAPABILITY];
	}

	/**
	 * Position 4.
	 */
	public String getOperatingEnvironment()
	{
		return codes[OPERATING_ENVIRONMENT];
	}

	/**
	 * Position 5.
	 */
	public String getCardholderPresent()
	{
		return codes[CARDHOLDER_PRESENT];
	}

	/**
	 * Position 6.
	 */
	public String getCardPresent()
	{
		return codes[CARD_PRESENT];
	}

	/**
	 * Position 8.
	 */
	public String getCardholderAuthMethod()
	{
		return codes[CARDHOLDER_AUTH_METHOD];
	}

	/**
	 * Position 9.
	 */
	public String getCardholderAuthEntity()
	{
		return codes[CARDHOLDER_AUTH_ENTITY];
	}

	/**
	 * Positions 14-15.
	 */
	public String getTerminalType()
	{
		return terminal_type;
	}

	/**
	 * Replaces the terminal type.
	 */
	public void putTerminalType(String terminal_type)
	{
		this.terminal_type = terminal_type;
	}

	/**
	 * The field 123 text.
	 */
	public String toMsgString()
	{
		StringBuilder text = new StringBuilder(15);
		for (String code : codes)
			text.append(Parts.fit(code, 1, '0'));
		return text.append(Parts.fit(terminal_type, 2, '0')).toString();
	}
}
