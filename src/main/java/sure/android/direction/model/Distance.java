/*
 * Holds one distance from a direction reply as the two strings it was given; nothing is parsed,
 * checked or converted.
 */
package sure.android.direction.model;

/**
 * The value is the reply's number as text, in metres; the text is the reply's readable form.
 */
public class Distance {

	private String _value;
	private String _text;
	
	public Distance(String value,String text){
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
