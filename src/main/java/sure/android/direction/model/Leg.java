/*
 * Groups one leg of a route: its ordered steps, total distance and duration, start and end
 * locations and addresses. Each constructor argument is stored as given and getters return the
 * same references, so a caller that changes a returned list changes the leg.
 */
package sure.android.direction.model;

import java.util.List;

public class Leg {

	private List<Step> _steps;
	private Distance _distance;
	private Duration _duration;
	private Location _startLocation;
	private Location _endLocation;
	private String  _startAddress;
	private String _endAddress;
	
	/**
	 * Arguments are positional: the two Location parameters come before the two address strings,
	 * and none is checked for null.
	 */
	public Leg(List<Step> steps,Distance distance,Duration duration,Location startLoc,Location endLoc,
			String startAddr,String endAddr){
		this._steps=steps;
		this._distance=distance;
		this._duration=duration;
		this._startLocation=startLoc;
		this._endLocation=endLoc;
		this._startAddress=startAddr;
		this._endAddress=endAddr;
	}
	
	public List<Step> getSteps(){
		return this._steps;
	}
	
	public Distance getDistance(){
		return this._distance;
	}
	
	public Duration getDuration(){
		return this._duration;
	}
	
	public Location getStartLocation(){
		return this._startLocation;
	}
	
	public Location getEndLocation(){
		return this._endLocation;
	}
	
	public String getStartAddress(){
		return this._startAddress;
	}
	
	public String getEndAddress(){
		return _endAddress;
	}
}
