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
 *           &lt;element ref="{}RetrievalRefNr"/>
 *           &lt;element ref="{}OriginalDataElements"/>
 *         &lt;/sequence>
 *       &lt;/restriction>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "retrievalRefNr", "originalDataElements" })
@XmlRootElement(name = "Base24Data")
public class Base24Data
{

    // With field access, JAXB reads and writes these fields directly, not through the accessors.
    // propOrder writes RetrievalRefNr before OriginalDataElements.
    @XmlElement(name = "RetrievalRefNr")
    protected RetrievalRefNr retrievalRefNr;
    // Neither element is marked required here, so either field can be null after unmarshalling a
    // document that leaves it out.
    @XmlElement(name = "OriginalDataElements")
    protected String originalDataElements;

    /**
     * Gets the value of the retrievalRefNr property.
     * 
     * @return possible object is {@link RetrievalRefNr }
     * 
     */
    public RetrievalRefNr getRetrievalRefNr()
    {
	// Returns null when the element was absent, so callers must check before reading the nested
	// fields.
	return retrievalRefNr;
    }

    /**
     * Sets the value of the retrievalRefNr property.
     * 
     * @param value
     *            allowed object is {@link RetrievalRefNr }
     * 
     */
    public void setRetrievalRefNr(RetrievalRefNr value)
    {
	this.retrievalRefNr = value;
    }

    /**
     * Gets the value of the originalDataElements property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOriginalDataElements()
    {
	return originalDataElements;
    }

    /**
     * Sets the value of the originalDataElements property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOriginalDataElements(String value)
    {
	this.originalDataElements = value;
    }

}
