/*
 * Holds one step of a leg: travel mode, start and end locations, its encoded polyline, duration,
 * distance and the instruction text. All state is set once in the constructor and read back
 * through getters with no validation.
 */
package sure.android.direction.model;

public class Step {

	private String _travelMode;
	private Location _startLocation;
	private Location _endLocation;
	private PolyLinePoint _polylinePoint;
	private Duration _duration;
	private Distance _distance;
	private String _htmlInstruction;
	
	/**
	 * Every argument is stored unchecked, and htmlInstruction is kept verbatim, including any
	 * markup.
	 */
	public Step(String travelMode,Location startLoc,Location endLoc,PolyLinePoint polylinePoint,
			Duration duration,Distance distance,String htmlInstruction){
		this._travelMode=travelMode;
		this._startLocation=startLoc;
		this._endLocation=endLoc;
		this._polylinePoint=polylinePoint;
		this._duration=duration;
		this._distance=distance;
		this._htmlInstruction=htmlInstruction;
	}
	
	public String getTravelMode(){
		return this._travelMode;
	}
	
	public Location getStartLocation(){
		return this._startLocation;
	}
	
	public Location getEndLocation(){
		return this._endLocation;
	}
	
	public PolyLinePoint getPolylinePoint(){
		return this._polylinePoint;
	}
	
	public Duration getDuration(){
		return this._duration;
	}
	
	public Distance getDistance(){
		return this._distance;
	}
	
	/**
	 * Unlike the other accessors this has no get prefix; it returns the instruction with any
	 * markup still in it, so removing tags is left to the caller.
	 */
	public String htmlInstruction(){
		return this._htmlInstruction;
	}
	
}
