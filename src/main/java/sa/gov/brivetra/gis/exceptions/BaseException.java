/*
 * Base exception that can carry a separate inner exception. It keeps that exception in its own
 * field and does not pass it to Exception as the cause, so getCause() stays null.
 */
package sa.gov.brivetra.gis.exceptions;

public class BaseException extends Exception {

	private Exception _InnerException = null;

	public BaseException( Exception innerException) {
		_InnerException = innerException;
	}

	public BaseException(String msg) {
		super(msg);
	}

	public BaseException(String msg, Exception innerException) {
		super(msg);
		
		_InnerException = innerException;
	}

	public Exception getInnerException() {
		return _InnerException;
	}

	public void setInnerException(Exception InnerException) {
		this._InnerException = InnerException;
	}
}
