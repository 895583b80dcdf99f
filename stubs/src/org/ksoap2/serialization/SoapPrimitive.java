/*
 * Stand-in for the ksoap2 SOAP client library: the value of an element that holds text only.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String text;

	public SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
