// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The EMV response data of a transaction, from the issuer (hex text).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IccResponse
{
	@XmlElement(name = "IssuerAuthenticationData")
	private String issuer_authentication_data;
	@XmlElement(name = "IssuerScriptTemplate1")
	private String issuer_script_template_1;
	@XmlElement(name = "IssuerScriptTemplate2")
	private String issuer_script_template_2;

	/**
	 * Empty data.
	 */
	public IccResponse()
	{
	}

	/**
	 * The issuer authentication data (tag 91), or null.
	 */
	public String getIssuerAuthenticationData()
	{
		return issuer_authentication_data;
	}

	/**
	 * Sets the issuer authentication data (tag 91).
	 */
	public void setIssuerAuthenticationData(String value)
	{
		this.issuer_authentication_data = value;
	}

	/**
	 * The issuer script template 1 (tag 71), or null.
	 */
	public String getIssuerScriptTemplate1()
	{
		return issuer_script_template_1;
	}

	/**
	 * Sets the issuer script template 1 (tag 71).
	 */
	public void setIssuerScriptTemplate1(String value)
	{
		this.issuer_script_template_1 = value;
	}

	/**
	 * The issuer script template 2 (tag 72), or null.
	 */
	public String getIssuerScriptTemplate2()
	{
		return issuer_script_template_2;
	}

	/**
	 * Sets the issuer script template 2 (tag 72).
	 */
	public void setIssuerScriptTemplate2(String value)
	{
		this.issuer_script_template_2 = value;
	}
}
