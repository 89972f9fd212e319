// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * A message exchanged with the active/active partner: an ISO 8583 message (message type, bitmaps,
 * fields) with only the fields its kind defines, after two status characters: '1' or '0' for
 * "is a response" and for "updates the partner's state".
 */
public class ActiveActiveMessage extends Iso8583
{
	private boolean response_status;
	private boolean state_update_status;

	/**
	 * An empty message whose fields are formatted by formatters[nr].
	 * @param core_fields whether fields 7 (interchange name) and 8 (an embedded message) take the
	 * host's formats where formatters has none.
	 */
	public ActiveActiveMessage(Formatter[] formatters, boolean core_fields)
	{
		super(newTemplate(formatters, core_fields));
	}

	/**
	 * Marks the message as a response (true) or a request.
	 */
	public void setResponseStatus(boolean response_status)
	{
		this.response_status = response_status;
	}

	/**
	 * Whether the message is a response.
	 */
	public boolean getResponseStatus()
	{
		return response_status;
	}

	/**
	 * Marks whether the message updates the partner's state.
	 */
	public void setStateUpdateStatus(boolean state_update_status)
	{
		this.state_update_status = state_update_status;
	}

	/**
	 * Builds the message: the two status characters, then the ISO 8583 message.
	 */
	@Override
	public byte[] toMsg() throws XBelvidor
	{
		byte[] body = super.toMsg();
		byte[] msg = new byte[body.length + 2];
		msg[0] = (byte)(response_status ? '1' : '0');
		msg[1] = (byte)(state_update_status ? '1' : '0');
		System.arraycopy(body, 0, msg, 2, body.length);
		return msg;
	}

	/**
	 * Reads the message: the two status characters, then the ISO 8583 message.
	 */
	@Override
	public int fromMsg(byte[] msg, int offset) throws XBelvidor
	{
		if (msg.length < offset + 2 || !isStatus(msg[offset]) || !isStatus(msg[offset + 1]))
			throw new XBitmapUnableToExtract(this, "status", "2 characters 0 or 1", offset, msg);
		boolean read_response_status = msg[offset] == '1';
		boolean read_state_update_status = msg[offset + 1] == '1';
		offset = super.fromMsg(msg, offset + 2);
		response_status = read_response_status;
		state_update_status = read_state_update_status;
		return offset;
	}

	private static boolean isStatus(byte status)
	{
		return status == '0' || status == '1';
	}

	private static Template newTemplate(Formatter[] formatters, boolean core_fields)
	{
		Template template;
		try
		{
			template = new Template(Template.ASCII, Template.ASCII, Template.ASCII, Template.HEX, Template.ASCII,
				Template.ASCII, Template.ASCII, Template.ASCII, Template.HEX, true);
		}
		catch (XInputParameterError e)
		{
			throw new IllegalStateException(e);
		}
		for (int i = 2; i < template.formatters.length; i++)
			template.putFieldFormatter(i, i < formatters.length ? formatters[i] : null);
		if (core_fields && template.formatters[Bit._007_INTERCHANGE_NAME] == null)
			template.putFieldFormatter(Bit._007_INTERCHANGE_NAME,
				new Formatter(LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getAns()));
		if (core_fields && template.formatters[Bit._008_EMBEDDED_MSG] == null)
			template.putFieldFormatter(Bit._008_EMBEDDED_MSG,
				new Formatter(LengthFormatter.getVar(5, 99999), FieldFormatter.getNone(), Validator.getNone()));
		return template;
	}

	/**
	 * The field numbers the host defines; each kind of message adds its own.
	 */
	public static class Bit
	{
		/**
		 * The name of the interchange the message is about.
		 */
		public static final int _007_INTERCHANGE_NAME = 7;

		/**
		 * A message of the interchange, embedded as it was received.
		 */
		public static final int _008_EMBEDDED_MSG = 8;
	}

	/**
	 * The message types; each kind of message adds its own.
	 */
	public static class MsgType
	{
	}
}
