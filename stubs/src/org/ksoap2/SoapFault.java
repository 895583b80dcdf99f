/*
 * Stand-in for the ksoap2 SOAP client library: a SOAP fault sent by the server, carrying its
 * faultstring as the message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultString) {
		super(faultString);
	}
}
