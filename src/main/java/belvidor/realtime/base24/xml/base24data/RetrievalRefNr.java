package belvidor.realtime.base24.xml.base24data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *         &lt;sequence>
 *           &lt;element ref="{}Data"/>
 *           &lt;element ref="{}NumberOfLeadingSpaces"/>
 *           &lt;element ref="{}NumberOfTrailingSpaces"/>
 *         &lt;/sequence>
 *       &lt;/restriction>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "data", "numberOfLeadingSpaces", "numberOfTrailingSpaces" })
@XmlRootElement(name = "RetrievalRefNr")
public class RetrievalRefNr
{

    // propOrder writes Data, then NumberOfLeadingSpaces, then NumberOfTrailingSpaces.
    // required=true is a binding declaration only, and the setters still accept null.
    @XmlElement(name = "Data", required = true)
    protected String data;
    // Both counts are held as text, so a non-numeric or empty value passes through unchecked.
    // Callers that use them as numbers must parse them and handle failures.
    @XmlElement(name = "NumberOfLeadingSpaces", required = true)
    protected String numberOfLeadingSpaces;
    @XmlElement(name = "NumberOfTrailingSpaces", required = true)
    protected String numberOfTrailingSpaces;

    /**
     * Gets the value of the data property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getData()
    {
	return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setData(String value)
    {
	// Stores the value unchanged, with no trimming or padding. Any leading or trailing spaces in
	// Data are kept exactly as supplied.
	this.data = value;
    }

    /**
     * Gets the value of the numberOfLeadingSpaces property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNumberOfLeadingSpaces()
    {
	// Returns the raw text, or null if the element was missing or never set.
	return numberOfLeadingSpaces;
    }

    /**
     * Sets the value of the numberOfLeadingSpaces property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNumberOfLeadingSpaces(String value)
    {
	this.numberOfLeadingSpaces = value;
    }

    /**
     * Gets the value of the numberOfTrailingSpaces property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNumberOfTrailingSpaces()
    {
	return numberOfTrailingSpaces;
    }

    /**
     * Sets the value of the numberOfTrailingSpaces property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNumberOfTrailingSpaces(String value)
    {
	this.numberOfTrailingSpaces = value;
    }

}
