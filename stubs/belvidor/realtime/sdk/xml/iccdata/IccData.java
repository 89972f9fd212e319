// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The ICC (EMV) data of a transaction: the request data from the card and terminal and the
 * response data from the issuer. Bound to XML as &lt;IccData&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"icc_request", "icc_response"})
@XmlRootElement(name = "IccData")
public class IccData
{
	@XmlElement(name = "IccRequest")
	private IccRequest icc_request;
	@XmlElement(name = "IccResponse")
	private IccResponse icc_response;

	/**
	 * Empty ICC data.
	 */
	public IccData()
	{
	}

	/**
	 * The request data, or null.
	 */
	public IccRequest getIccRequest()
	{
		return icc_request;
	}

	/**
	 * Replaces the request data.
	 */
	public void setIccRequest(IccRequest icc_request)
	{
		this.icc_request = icc_request;
	}

	/**
	 * The response data, or null.
	 */
	public IccResponse getIccResponse()
	{
		return icc_response;
	}

	/**
	 * Replaces the response data.
	 */
	public void setIccResponse(IccResponse icc_response)
	{
		this.icc_response = icc_response;
	}
}
