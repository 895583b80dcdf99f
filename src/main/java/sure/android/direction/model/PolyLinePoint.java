/*
 * Wraps one encoded polyline string, stored and returned unchanged without decoding.
 */
package sure.android.direction.model;

public class PolyLinePoint {

	private String _encodedPoint;
	public PolyLinePoint(String points){
		this._encodedPoint=points;
	}
	
	public String getEncodedPoint(){
		return this._encodedPoint;
	}
}
