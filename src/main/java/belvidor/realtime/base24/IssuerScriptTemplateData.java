package belvidor.realtime.base24;

import java.util.StringTokenizer;

import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
*
* Class for dealing with issuer script data received from Base24.
*
* The script content in the script template contain Issuer Script Template 1 and 2
* (EMV_TAG_ISSUER_SCRIPT_TEMPLATE_1 and EMV_TAG_ISSUER_SCRIPT_TEMPLATE_2 tags [0x71 and 0x72 respectively]).
*
* The script template pattern includes the prefix containing the tag for the template and the length octet.
* e.g: tag(2 hex chars)+length(2 hex chars)+question_list_with_prefix_removed
*
**/
public class IssuerScriptTemplateData
{
	// SCRIPT PIECES
	/**
	* Template of issuer script 1
	**/
	private String script_template1;

	/**
	* Template of issuer script 2
	**/
	private String script_template2;

	/*
	* Belvidor script separator
	*/
	public static final String BELVIDOR_SCRIPT_SEPARATOR = "|";

	/*
	* EMV formatted script tags
	*/
	public static final String ISSUER_SCRIPT_TEMPLATE_1_TAG = "71";
	public static final String ISSUER_SCRIPT_TEMPLATE_2_TAG = "72";

	/*
	* Instantiate an object containing the given script 1 and script 2
	* templates (in hex string formats).
	*
	* @param script_template1    A string representing script template 1 (hex format).
	* @param script_template2    A string representing script template 2 (hex format).
	*/
	public IssuerScriptTemplateData(
		String script_template1,
		String script_template2)
	{
		this.script_template1 = script_template1;
		this.script_template2 = script_template2;
	}

	/*
	* Instantiate an object containing the given script templates.
	*
	* The data is split in to the script templates.
	*
	* @param script_data    A string containing the script templates.
	* @param is_hex			Indicates if the given script data is hex format.
	*/
	public IssuerScriptTemplateData(
		String script_data,
		boolean is_hex) throws XStreamUnableToExtract
	{
		extractIssuerScriptTemplates(script_data, is_hex);
	}

	/*
	* Instantiate an object containing the given script templates.
	*
	* @param script1    A string containing script template 1.
	* @param script2    A string containing script template 2.
	* @param is_hex		Indicates if the given script data is hex format.
	*/
	public IssuerScriptTemplateData(
		String script1,
		String script2,
		boolean is_hex) throws XStreamUnableToExtract
	{
		this((script1 == null ? "" : script1) + (script2 == null ? "" : script2), is_hex);
	}

	/*
	* Gets the issuer script template 1.
	*/
	public String getIssuerScriptTemplate1()
	{
		return script_template1;
	}

	/*
	* Gets the issuer script template 2.
	*/
	public String getIssuerScriptTemplate2()
	{
		return script_template2;
	}

	/*
	* Converts the script template 1 in to hex data and returns the hex data.
	*/
	public String getIssuerScript1()
	{
		return getIssuerScript1(true);
	}

	/*
	* Converts the script template 1 and returns it in the requested format (hex or binary)
	* according to the data type (hex or binary)
	*
	* @param is_hex    Indicates if the data type to retrieve is hex or binary.
	*/
	public String getIssuerScript1(boolean is_hex)
	{
		String scripts = constructIssuerScript(script_template1, ISSUER_SCRIPT_TEMPLATE_1_TAG);
		if (!is_hex && scripts != null)
		{
			scripts = Convert.fromHexToBin(scripts);
		}
		return scripts;
	}

	/*
	* Converts the script template 2 in to hex data and returns the hex data.
	*/
	public String getIssuerScript2()
	{
		return getIssuerScript2(true);
	}

	/*
	* Converts the script template 2 and returns it in the requested format (hex or binary)
	* according to the data type (hex or binary)
	*
	* @param is_hex    Indicates if the data type to retrieve is hex or binary.
	*/
	public String getIssuerScript2(boolean is_hex)
	{
		String scripts = constructIssuerScript(script_template2, ISSUER_SCRIPT_TEMPLATE_2_TAG);
		if (!is_hex && scripts != null)
		{
			scripts = Convert.fromHexToBin(scripts);
		}
		return scripts;
	}

	/*
	* Converts script templates in to hex data and returns the hex data.
	*/
	public String getIssuerScripts()
	{
		return getIssuerScripts(true);
	}

	/*
	* Converts script templates and returns it in the requested format (hex or binary)
	* according to the data type (hex or binary)
	*
	* @param is_hex    Indicates if the data type to retrieve is hex or binary.
	*/
	public String getIssuerScripts(boolean is_hex)
	{
		String scripts = constructIssuerScripts(script_template1, script_template2);
		if (!is_hex && scripts != null)
		{
			scripts = Convert.fromHexToBin(scripts);
		}
		return scripts;
	}

	/*
	* Extracts the 1st and 2nd script templates from the given script data.
	*
	* The issuer script template format used is TAG[1byte]+LENGTH[1byte]+SCRIPT_CONTENT, repeated, eg:
	*
	* ISSUER_SCRIPT_TEMPLATE_1ISSUER_SCRIPT_TEMPLATE_1ISSUER_SCRIPT_TEMPLATE_2ISSUER_SCRIPT_TEMPLATE_2
	*
	* @param script_data    The script data containing both ISSUER scripts.
	* @param is_hex			Indicates if the given script data is hex format.
	*/
	protected void extractIssuerScriptTemplates(String script_data, boolean is_hex)
		throws XStreamUnableToExtract
	{
		StringBuffer script_template1_buffer = new StringBuffer();
		StringBuffer script_template2_buffer = new StringBuffer();

		int offset = 0;  // Used to track current offset when generating exception messages
		if (script_data != null)
		{
			String data = script_data;
			if (is_hex)
			{
				data = Convert.fromHexToBin(script_data);
			}

			// length of the Script Template data element is variable and must be stored in the field
			while (data.length() > 2)
			{
				// Extract the tag
				String tag = Convert.fromBinToHex(data.substring(0,1));
				offset++;
				// extract the length;
				int length = data.charAt(1);
				offset++;

				if (length < 0)
				{
					length = length + 256;
				}

				// Is the length remaining in the script data equal to or greater than specified length?
				if (length > data.length() - 2)
				{
					StringBuffer msg = new StringBuffer()
						.append("Invalid length: ")
						.append(length)
						.append(" in EMV script data.");
					throw new XStreamUnableToExtract(
						Convert.getData(script_data),
						offset,
						msg.toString());
				}

				// extract the script template
				String value = Convert.fromBinToHex(data.substring(2,(2+length)));
				if (ISSUER_SCRIPT_TEMPLATE_1_TAG.equals(tag))
				{
					addDataToTemplate(script_template1_buffer, value);
				}
				else if (ISSUER_SCRIPT_TEMPLATE_2_TAG.equals(tag))
				{
					addDataToTemplate(script_template2_buffer, value);
				}
				else
				{
					StringBuffer msg = new StringBuffer()
						.append("Unexpected script tag: ")
						.append(tag)
						.append(" in EMV script data.  Expected ")
						.append(ISSUER_SCRIPT_TEMPLATE_1_TAG)
						.append(" or ")
						.append(ISSUER_SCRIPT_TEMPLATE_2_TAG)
						.append(".");
					throw new XStreamUnableToExtract(
						Convert.getData(script_data),
						offset-1,
						msg.toString());
				}

				// Adjust data for next round
				data = data.substring(2 + length);
				offset += length;
			}
		}

		// Store script templates which have data
		if (script_template1_buffer.length() > 0)
		{
			script_template1 = script_template1_buffer.toString();
		}
		else
		{
			script_template1 = null;
		}

		if (script_template2_buffer.length() > 0)
		{
			script_template2 = script_template2_buffer.toString();
		}
		else
		{
			script_template2 = null;
		}
	}

/*
* Constructs a single string containing the data from both script templates.  The
* script templates will be translated in to the required EMV script tag data format
* (TAG[1byte]+LENGTH[1byte]+SCRIPT_CONTENT).
*
* Note:  the given script templates must be in hex string format.
*
* @param  script_template_1 		The script template 1 (tag 71).
* @param  script_template_2			The script template 2 (tag 72).
*/
protected String constructIssuerScripts(
	String script_template_1,
	String script_template_2)
{
	StringBuffer scripts = new StringBuffer();
	if (script_template_1 != null && script_template_1.length() > 0)
	{
		scripts.append(constructIssuerScript(script_template_1, ISSUER_SCRIPT_TEMPLATE_1_TAG));
	}
	if (script_template_2 != null && script_template_2.length() > 0)
	{
		scripts.append(constructIssuerScript(script_template_2, ISSUER_SCRIPT_TEMPLATE_2_TAG));
	}

	if (scripts.length() == 0)
	{
		return null;
	}
	return scripts.toString();
}
	/*
	* Builds script template from questions in the given template.  Questions
	* not already starting with the tag get the tag and their length prefixed.
	*
	* @param template	The template containing the questions for the issuer script template.
	* @param tag		The tag to use to mark the issuer script template data formation.
	*/
	protected String constructIssuerScript(
		String template,
		String tag)
	{
		if (template == null || "".equals(template))
		{
			return null;
		}
		StringTokenizer tokenizer = new StringTokenizer(template, BELVIDOR_SCRIPT_SEPARATOR);
		StringBuffer scripts = new StringBuffer();

		while (tokenizer.hasMoreTokens())
		{
			String data = tokenizer.nextToken();
			if ("".equals(data))
			{
				continue;
			}
			if (!data.startsWith(tag))
			{
				scripts.append(tag).append(getHexLength(data));
			}
			scripts.append(data);
		}

		return scripts.toString();
	}
	/*
	* Add the given data to the template.  If there is
	* already some data then attach BELVIDOR_SCRIPT_SEPARATOR
	* on the end of the existing data and then add the new data.
	*
	* @param template	The script template.
	* @param data		The data to append to the template.
	*/
	private void addDataToTemplate(StringBuffer template, String data)
	{
		if (template.length() > 0)
		{
			template.append(BELVIDOR_SCRIPT_SEPARATOR);
		}
		template.append(data);
	}

	/*
	* Returns the length of the given data in the TLV length format which
	* is formated as hex data.
	* @param data 		the field data to find the length for.
	*/
	static String getHexLength(String data)
	{
		int length = (data.length()/2);
		return Convert.fromBinToHex(String.valueOf((char)length));
	}
}
