// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * The ICC (EMV) data of a TM message (private field 25), carried as the XML of an IccData.
 */
public class StructuredIccData
{
	private IccData icc_data;

	/**
	 * Empty ICC data.
	 */
	public StructuredIccData()
	{
	}

	/**
	 * Reads the XML text of private field 25.
	 */
	StructuredIccData(String xml) throws XBelvidor
	{
		icc_data = (IccData)XmlObjectFactory.fromXml(IccData.class, xml);
	}

	/**
	 * The ICC data, or null.
	 */
	public IccData getIccData()
	{
		return icc_data;
	}

	/**
	 * Replaces the ICC data.
	 */
	public void putIccData(IccData icc_data)
	{
		this.icc_data = icc_data;
	}

	/**
	 * The XML text of the ICC data.
	 */
	public String toMsgString() throws XBelvidor
	{
		AnsOutputStream xml = new AnsOutputStream(512);
		XmlObjectFactory.toXml(xml, icc_data);
		return xml.toString();
	}
}
