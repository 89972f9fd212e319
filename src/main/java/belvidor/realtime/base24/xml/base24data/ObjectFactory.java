package belvidor.realtime.base24.xml.base24data;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the belvidor.realtime.base24.xml.base24data package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * These names use the empty namespace so they match the unqualified element names declared on
     * Base24Data and RetrievalRefNr. Changing the namespace in one place means changing it in all
     * of them.
     */
    private final static QName _Data_QNAME = new QName("", "Data");
    private final static QName _NumberOfLeadingSpaces_QNAME = new QName("", "NumberOfLeadingSpaces");
    private final static QName _OriginalDataElements_QNAME = new QName("", "OriginalDataElements");
    private final static QName _NumberOfTrailingSpaces_QNAME = new QName("", "NumberOfTrailingSpaces");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: belvidor.realtime.base24.xml.base24data
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link Base24Data }
     * 
     */
    public Base24Data createBase24Data()
    {
	// Returns an empty instance whose fields stay null until set.
	return new Base24Data();
    }

    /**
     * Create an instance of {@link RetrievalRefNr }
     * 
     */
    public RetrievalRefNr createRetrievalRefNr()
    {
	return new RetrievalRefNr();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Data")
    public JAXBElement<String> createData(String value)
    {
	// A null scope makes this a global element declaration. The wrapped value is stored as given
	// and may be null.
	return new JAXBElement<String>(_Data_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "NumberOfLeadingSpaces")
    public JAXBElement<String> createNumberOfLeadingSpaces(String value)
    {
	// Space counts are typed as String in the bindings, so this factory does no numeric checking
	// or conversion.
	return new JAXBElement<String>(_NumberOfLeadingSpaces_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "OriginalDataElements")
    public JAXBElement<String> createOriginalDataElements(String value)
    {
	return new JAXBElement<String>(_OriginalDataElements_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "NumberOfTrailingSpaces")
    public JAXBElement<String> createNumberOfTrailingSpaces(String value)
    {
	// Follows the same pattern as createNumberOfLeadingSpaces: it wraps the raw text under its own
	// QName.
	return new JAXBElement<String>(_NumberOfTrailingSpaces_QNAME, String.class, null, value);
    }

}
