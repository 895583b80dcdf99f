/*
 * Stores four corner points of a rectangle and derives string latitude and longitude bounds from
 * them. Those bounds drive both an in-memory containment test and a textual range condition built
 * over two named fields.
 */
package sure.android.distance;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public class RectBoundary {

	private PointF _p1;
	private PointF _p2;
	private PointF _p3;
	private PointF _p4;
	private String _minimumLat;
	private  String  _maximumLat;
	private String _minimumLng;
	private String _maximumLng;
	
	
	/**
	 * Package-private, so only code in this package can construct one.
	 */
	RectBoundary(PointF p1,PointF p2,PointF p3,PointF p4){
		this._p1=p1;
		this._p2=p2;
		this._p3=p3;
		this._p4=p4;
		
		// Each corner's x is read as latitude and y as longitude: p3.x is the lower latitude, p1.x
		// the upper, p4.y the lower longitude and p2.y the upper; p1.x=10f and p3.x=5f give "5.0"
		// to "10.0".
		this._minimumLat=String.valueOf(p3.x);
		this._maximumLat=String.valueOf(p1.x);
		this._minimumLng=String.valueOf(p4.y);
		this._maximumLng=String.valueOf(p2.y);
	}
	
	public String getMaximumLat(){
		return this._maximumLat;
	}
	
	public String getMinimumLat(){
		return this._minimumLat;
		
	}
	
	public String getMaximumLng(){
		return this._maximumLng;
	}
	
	public String getMinimumLng(){
		return this._minimumLng;
	}
	
	public PointF getP1(){
		return this._p1;
	}
	
	public PointF getP2(){
		return this._p2;
	}
	
	public PointF getP3(){
		return this._p3;
	}
	
	public PointF getP4(){
		return this._p4;
	}
	
	public boolean isPointInsideBoundary(LatLng point){
		// Bounds are strict, so a point exactly on an edge counts as outside; each bound string is
		// parsed back to a double on every call.
		if((point.latitude>Double.valueOf(this.getMinimumLat()) && point.latitude<Double.valueOf(this.getMaximumLat()))
				&& (point.longitude>Double.valueOf(this.getMinimumLng()) && point.longitude<Double.valueOf(this.getMaximumLng()))){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getQueryBoundary(String latField,String lngField,RectBoundary rectBoundary){
		// With fields lat and lng and bounds 5..10 and 1..2 this yields "lat > 5.0 and lat < 10.0
		// and lng > 1.0 and lng < 2.0".
		String q1=latField+" > "+rectBoundary.getMinimumLat()+" and ";
		String q2=latField+" < "+rectBoundary.getMaximumLat()+" and ";
		String q3=lngField+" > "+rectBoundary.getMinimumLng()+" and ";
		String q4=lngField+" < "+rectBoundary.getMaximumLng();
		return q1+q2+q3+q4;
		
	}
}
