/*
 * Subclass of BaseException that only forwards its three constructors.
 */
package sa.gov.brivetra.gis.exceptions;

public class SOAPException extends BaseException {

	public SOAPException(String msg) {
		super(msg);
	}

	public SOAPException(String msg, Exception innerException) {
		super(msg, innerException);
	}

	public SOAPException(Exception innerException) {
		super(innerException);
	}

}
