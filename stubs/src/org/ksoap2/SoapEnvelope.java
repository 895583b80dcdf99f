/*
 * Stand-in for the ksoap2 SOAP client library: a SOAP 1.1 envelope, written for the request and
 * read from the reply.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected Object bodyOut;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request envelope as XML text. */
	public abstract String write();

	/** Reads a reply envelope from a namespace-aware parser that has not started yet. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
