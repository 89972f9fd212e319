// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The EMV request data of a transaction, from the card and the terminal (hex text).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IccRequest
{
	@XmlElement(name = "AmountAuthorized")
	private String amount_authorized;
	@XmlElement(name = "AmountOther")
	private String amount_other;
	@XmlElement(name = "ApplicationIdentifier")
	private String application_identifier;
	@XmlElement(name = "ApplicationInterchangeProfile")
	private String application_interchange_profile;
	@XmlElement(name = "ApplicationTransactionCounter")
	private String application_transaction_counter;
	@XmlElement(name = "Cryptogram")
	private String cryptogram;
	@XmlElement(name = "CryptogramInformationData")
	private String cryptogram_information_data;
	@XmlElement(name = "CvmResults")
	private String cvm_results;
	@XmlElement(name = "InterfaceDeviceSerialNumber")
	private String interface_device_serial_number;
	@XmlElement(name = "IssuerApplicationData")
	private String issuer_application_data;
	@XmlElement(name = "IssuerScriptResults")
	private String issuer_script_results;
	@XmlElement(name = "TerminalApplicationVersionNumber")
	private String terminal_application_version_number;
	@XmlElement(name = "TerminalCapabilities")
	private String terminal_capabilities;
	@XmlElement(name = "TerminalCountryCode")
	private String terminal_country_code;
	@XmlElement(name = "TerminalType")
	private String terminal_type;
	@XmlElement(name = "TerminalVerificationResult")
	private String terminal_verification_result;
	@XmlElement(name = "TransactionCurrencyCode")
	private String transaction_currency_code;
	@XmlElement(name = "TransactionDate")
	private String transaction_date;
	@XmlElement(name = "TransactionType")
	private String transaction_type;
	@XmlElement(name = "UnpredictableNumber")
	private String unpredictable_number;

	/**
	 * Empty data.
	 */
	public IccRequest()
	{
	}

	/**
	 * The amount authorized (tag 9F02), or null.
	 */
	public String getAmountAuthorized()
	{
		return amount_authorized;
	}

	/**
	 * Sets the amount authorized (tag 9F02).
	 */
	public void setAmountAuthorized(String value)
	{
		this.amount_authorized = value;
	}

	/**
	 * The amount other (tag 9F03), or null.
	 */
	public String getAmountOther()
	{
		return amount_other;
	}

	/**
	 * Sets the amount other (tag 9F03).
	 */
	public void setAmountOther(String value)
	{
		this.amount_other = value;
	}

	/**
	 * The application identifier (tag 4F), or null.
	 */
	public String getApplicationIdentifier()
	{
		return application_identifier;
	}

	/**
	 * Sets the application identifier (tag 4F).
	 */
	public void setApplicationIdentifier(String value)
	{
		this.application_identifier = value;
	}

	/**
	 * The application interchange profile (tag 82), or null.
	 */
	public String getApplicationInterchangeProfile()
	{
		return application_interchange_profile;
	}

	/**
	 * Sets the application interchange profile (tag 82).
	 */
	public void setApplicationInterchangeProfile(String value)
	{
		this.application_interchange_profile = value;
	}

	/**
	 * The application transaction counter (tag 9F36), or null.
	 */
	public String getApplicationTransactionCounter()
	{
		return application_transaction_counter;
	}

	/**
	 * Sets the application transaction counter (tag 9F36).
	 */
	public void setApplicationTransactionCounter(String value)
	{
		this.application_transaction_counter = value;
	}

	/**
	 * The application cryptogram (tag 9F26), or null.
	 */
	public String getCryptogram()
	{
		return cryptogram;
	}

	/**
	 * Sets the application cryptogram (tag 9F26).
	 */
	public void setCryptogram(String value)
	{
		this.cryptogram = value;
	}

	/**
	 * The cryptogram information data (tag 9F27), or null.
	 */
	public String getCryptogramInformationData()
	{
		return cryptogram_information_data;
	}

	/**
	 * Sets the cryptogram information data (tag 9F27).
	 */
	public void setCryptogramInformationData(String value)
	{
		this.cryptogram_information_data = value;
	}

	/**
	 * The CVM results (tag 9F34), or null.
	 */
	public String getCvmResults()
	{
		return cvm_results;
	}

	/**
	 * Sets the CVM results (tag 9F34).
	 */
	public void setCvmResults(String value)
	{
		this.cvm_results = value;
	}

	/**
	 * The interface device serial number (tag 9F1E), or null.
	 */
	public String getInterfaceDeviceSerialNumber()
	{
		return interface_device_serial_number;
	}

	/**
	 * Sets the interface device serial number (tag 9F1E).
	 */
	public void setInterfaceDeviceSerialNumber(String value)
	{
		this.interface_device_serial_number = value;
	}

	/**
	 * The issuer application data (tag 9F10), or null.
	 */
	public String getIssuerApplicationData()
	{
		return issuer_application_data;
	}

	/**
	 * Sets the issuer application data (tag 9F10).
	 */
	public void setIssuerApplicationData(String value)
	{
		this.issuer_application_data = value;
	}

	/**
	 * The issuer script results, or null.
	 */
	public String getIssuerScriptResults()
	{
		return issuer_script_results;
	}

	/**
	 * Sets the issuer script results.
	 */
	public void setIssuerScriptResults(String value)
	{
		this.issuer_script_results = value;
	}

	/**
	 * The terminal application version number (tag 9F09), or null.
	 */
	public String getTerminalApplicationVersionNumber()
	{
		return terminal_application_version_number;
	}

	/**
	 * Sets the terminal application version number (tag 9F09).
	 */
	public void setTerminalApplicationVersionNumber(String value)
	{
		this.terminal_application_version_number = value;
	}

	/**
	 * The terminal capabilities (tag 9F33), or null.
	 */
	public String getTerminalCapabilities()
	{
		return terminal_capabilities;
	}

	/**
	 * Sets the terminal capabilities (tag 9F33).
	 */
	public void setTerminalCapabilities(String value)
	{
		this.terminal_capabilities = value;
	}

	/**
	 * The terminal country code (tag 9F1A), or null.
	 */
	public String getTerminalCountryCode()
	{
		return terminal_country_code;
	}

	/**
	 * Sets the terminal country code (tag 9F1A).
	 */
	public void setTerminalCountryCode(String value)
	{
		this.terminal_country_code = value;
	}

	/**
	 * The terminal type (tag 9F35), or null.
	 */
	public String getTerminalType()
	{
		return terminal_type;
	}

	/**
	 * Sets the terminal type (tag 9F35).
	 */
	public void setTerminalType(String value)
	{
		this.terminal_type = value;
	}

	/**
	 * The terminal verification results (tag 95), or null.
	 */
	public String getTerminalVerificationResult()
	{
		return terminal_verification_result;
	}

	/**
	 * Sets the terminal verification results (tag 95).
	 */
	public void setTerminalVerificationResult(String value)
	{
		this.terminal_verification_result = value;
	}

	/**
	 * The transaction currency code (tag 5F2A), or null.
	 */
	public String getTransactionCurrencyCode()
	{
		return transaction_currency_code;
	}

	/**
	 * Sets the transaction currency code (tag 5F2A).
	 */
	public void setTransactionCurrencyCode(String value)
	{
		this.transaction_currency_code = value;
	}

	/**
	 * The transaction date (tag 9A), or null.
	 */
	public String getTransactionDate()
	{
		return transaction_date;
	}

	/**
	 * Sets the transaction date (tag 9A).
	 */
	public void setTransactionDate(String value)
	{
		this.transaction_date = value;
	}

	/**
	 * The transaction type (tag 9C), or null.
	 */
	public String getTransactionType()
	{
		return transaction_type;
	}

	/**
	 * Sets the transaction type (tag 9C).
	 */
	public void setTransactionType(String value)
	{
		this.transaction_type = value;
	}

	/**
	 * The unpredictable number (tag 9F37), or null.
	 */
	public String getUnpredictableNumber()
	{
		return unpredictable_number;
	}

	/**
	 * Sets the unpredictable number (tag 9F37).
	 */
	public void setUnpredictableNumber(String value)
	{
		this.unpredictable_number = value;
	}
}
