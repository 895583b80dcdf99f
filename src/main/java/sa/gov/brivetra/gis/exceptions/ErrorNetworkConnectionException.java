/*
 * Network-connection subclass of BaseException whose three constructors forward the message and
 * inner exception unchanged.
 */
package sa.gov.brivetra.gis.exceptions;

public class ErrorNetworkConnectionException extends BaseException {
	
	 public  ErrorNetworkConnectionException(String msg){
		  
		  super(msg);

	  }
	  
	  public  ErrorNetworkConnectionException(String msg, Exception innerException){
		  
		  super(msg, innerException);

	  }
	  
	  public  ErrorNetworkConnectionException( Exception innerException){
		  
		  super(innerException);

	  }

}
