// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.xml;

import java.io.OutputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Marshals JAXB-annotated objects to XML text (one byte per character) and back.
 */
public class XmlObjectFactory
{
	private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

	private XmlObjectFactory()
	{
	}

	/**
	 * Writes the object as an XML document (ISO 8859-1, no line breaks) to the stream.
	 * @throws XBelvidor if the object cannot be marshalled.
	 */
	public static void toXml(OutputStream out, Object object) throws XBelvidor
	{
		try
		{
			Marshaller marshaller = getContext(object.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
			marshaller.marshal(object, out);
		}
		catch (JAXBException e)
		{
			throw failure("Cannot write " + object.getClass().getName() + " as XML", e);
		}
	}

	/**
	 * Reads an object of the given class from an XML document.
	 * @throws XBelvidor if the text is not such a document.
	 */
	public static Object fromXml(Class<?> type, String xml) throws XBelvidor
	{
		try
		{
			return getContext(type).createUnmarshaller().unmarshal(new StringReader(xml));
		}
		catch (JAXBException e)
		{
			throw failure("Cannot read " + type.getName() + " from XML: " + xml, e);
		}
	}

	private static JAXBContext getContext(Class<?> type) throws JAXBException
	{
		JAXBContext context = contexts.get(type);
		if (context == null)
		{
			context = JAXBContext.newInstance(type);
			contexts.put(type, context);
		}
		return context;
	}

	private static XBelvidor failure(String message, JAXBException cause)
	{
		XBelvidor failure = new XBelvidor(message);
		failure.initCause(cause);
		return failure;
	}
}
