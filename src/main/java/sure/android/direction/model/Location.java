/*
 * Holds a latitude and longitude as strings, kept exactly as passed, without parsing.
 */
package sure.android.direction.model;

public class Location {

	private String _lat;
	private String _lng;
	
	public Location(String lat,String lng){
		this._lat=lat;
		this._lng=lng;
	}
	
	public String getLat(){
		return this._lat;
	}
	
	public String getLng(){
		return this._lng;
	}
}
