/*
 * Stand-in for the ksoap2 SOAP client library: writes the request SoapObject with its parameters
 * as text elements, and reads the reply's Body into SoapObject, SoapPrimitive and null values.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true: the operation element takes its namespace as the default xmlns, as .NET services expect. */
	public boolean dotNet;

	private Object bodyIn;

	/**
	 * The version is ignored here and the SOAP 1.1 namespaces are always used, whereas ksoap2
	 * takes the envelope and encoding namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	@Override
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		// Parameters are written without the i:type attributes that ksoap2 adds unless
		// implicitTypes is set.
		for (PropertyInfo property : request.properties) {
			if (property.value == null)
				xml.append('<').append(property.name).append(" i:nil=\"true\" />");
			else
				xml.append('<').append(property.name).append('>').append(escape(property.value.toString()))
						.append("</").append(property.name).append('>');
		}
		return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		boolean hasBody = false;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			boolean isBody = ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName());
			Object value = read(parser);
			if (isBody) {
				hasBody = true;
				// The first element of the Body is the reply (or the fault).
				if (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() > 0)
					bodyIn = ((SoapObject) value).getProperty(0);
			}
		}
		if (!hasBody)
			throw new XmlPullParserException("SOAP reply without a Body");
	}

	/**
	 * The reply's value: null when it has no child, its one child's value, or a Vector of the
	 * values of its children.
	 */
	public Object getResponse() throws SoapFault {
		if (!(bodyIn instanceof SoapObject))
			return bodyIn;
		SoapObject response = (SoapObject) bodyIn;
		// ksoap2 keeps a fault as a SoapFault object and throws that one, while here it is found
		// by its element name and rebuilt from its faultstring alone.
		if (ENV.equals(response.namespace) && "Fault".equals(response.name))
			throw new SoapFault(response.getPropertySafelyAsString("faultstring", ""));
		if (response.getPropertyCount() <= 1)
			return response.getPropertyCount() == 0 ? null : response.getProperty(0);
		Vector<Object> values = new Vector<Object>();
		for (int i = 0; i < response.getPropertyCount(); i++)
			values.add(response.getProperty(i));
		return values;
	}

	/** Reads the element the parser is on, up to its end tag. */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo child = new PropertyInfo();
				child.setName(parser.getName());
				child.setValue(read(parser));
				element.addProperty(child);
			} else if (parser.getEventType() == XmlPullParser.TEXT)
				text.append(parser.getText());
			else
				throw new XmlPullParserException("unexpected end of document in " + element.name);
		}
		if (nil)
			return null;
		if (element.getPropertyCount() == 0)
			return text.length() == 0 ? element : new SoapPrimitive(text.toString());
		if (text.toString().trim().length() > 0)
			throw new XmlPullParserException("mixed content in " + element.name);
		return element;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
