package sure.android.direction.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {

	private String _summary;
	private String _copyright;
	private List<Leg> _legs;
	private PolyLinePoint _polyline;
	/**
	 * Set only from the constructor; this class never decodes _polyline itself.
	 */
	private List<LatLng> _decodedPoints;
	
	public Route(String summary,String copyRight,List<Leg> legs,PolyLinePoint polylinePoint,List<LatLng> decodedPoints){
		this._summary=summary;
		this._copyright=copyRight;
		this._legs=legs;
		this._polyline=polylinePoint;
		this._decodedPoints=decodedPoints;
	}
	
	public String getSummary(){
		return this._summary;
	}
	
	public String getCopyright(){
		return this._copyright;
	}
	
	public List<Leg> getLegs(){
		return this._legs;
	}
	
	public PolyLinePoint getPolyline(){
		return this._polyline;
	}
	
	public List<LatLng> getDecodedPoints(){
		return this._decodedPoints;
	}
}
