// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

/**
 * The fields do not fit the layout: a mandatory field is missing or a field appears twice.
 */
public class XStreamLogicFailure extends XStreamBase
{
	/**
	 * @param formatter the formatter that found the fault.
	 * @param reason what is wrong.
	 */
	public XStreamLogicFailure(IStreamFormatter formatter, String reason)
	{
		super(reason + " in " + formatter.describeStructure("").trim());
	}
}
