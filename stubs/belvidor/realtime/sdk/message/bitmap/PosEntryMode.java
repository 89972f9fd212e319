// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * Field 22, the POS entry mode "ppc": PAN entry mode (2) and PIN entry capability (1).
 */
public class PosEntryMode
{
	private String pan_entry_mode;
	private String pin_entry_capability;

	/**
	 * Splits a 3-character POS entry mode; null gives empty parts.
	 */
	public PosEntryMode(String pos_entry_mode)
	{
		this(Parts.cut(pos_entry_mode, 0, 2), Parts.cut(pos_entry_mode, 2, 3));
	}

	/**
	 * Builds the entry mode from its parts.
	 */
	public PosEntryMode(String pan_entry_mode, String pin_entry_capability)
	{
		this.pan_entry_mode = pan_entry_mode;
		this.pin_entry_capability = pin_entry_capability;
	}

	/**
	 * The PAN entry mode (positions 1-2).
	 */
	public String getPanEntryMode()
	{
		return pan_entry_mode;
	}

	/**
	 * Replaces the PAN entry mode.
	 */
	public void putPanEntryMode(String pan_entry_mode)
	{
		this.pan_entry_mode = pan_entry_mode;
	}

	/**
	 * The PIN entry capability (position 3).
	 */
	public String getPinEntryCapability()
	{
		return pin_entry_capability;
	}

	/**
	 * The field 22 text.
	 */
	public String toMsgString()
	{
		return Parts.fit(pan_entry_mode, 2, '0') + Parts.fit(pin_entry_capability, 1, '0');
	}

	@Override
	public String toString()
	{
		return toMsgString();
	}
}
