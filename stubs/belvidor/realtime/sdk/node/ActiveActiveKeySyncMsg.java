// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;

/**
 * The message that hands a working key to the active/active partner: field 7 is the interchange
 * name, field 48 the key as DesKwp.getContents() / DesKwa.getContents() give it.
 */
public class ActiveActiveKeySyncMsg extends ActiveActiveMessage
{
	/**
	 * The active/active message type of the key sync message.
	 */
	public static final int MSG_TYPE = 0x22;

	/**
	 * The key contents.
	 */
	public static final int _048_KEY_CONTENTS = 48;

	private static final Formatter formatters[] = new Formatter[_048_KEY_CONTENTS + 1];

	static
	{
		formatters[_048_KEY_CONTENTS] = new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(),
				Validator.getAns());
	}

	public ActiveActiveKeySyncMsg()
	{
		super(formatters, true);
	}
}
