/*
 * Holds one duration from a direction reply as the two strings it was given; nothing is parsed,
 * checked or converted, so the value stays text.
 */
package sure.android.direction.model;

/**
 * The value is the reply's number as text, in seconds; the text is the reply's readable form.
 */
public class Duration {

	private String _value;
	private String _text;
	
	public Duration(String value,String text){
		this._value=value;
		this._text=text;
	}
	
	public String getValue(){
		return this._value;
	}
	
	public String getText(){
		return this._text;
	}
}
