/*
 * Holds a directions result as a status plus a list of routes, both stored as given and returned
 * by plain getters with no checks.
 */
package sure.android.direction.model;

import java.util.List;

public class DirectionResponse {

	private Status _status;
	private List<Route> _routes;
	
	public DirectionResponse(Status status,List<Route> routes){
		this._status=status;
		this._routes=routes;
	}
	
	public Status getStatus(){
		return this._status;
	}
	
	public List<Route> getRoutes(){
		return this._routes;
	}
	
	public enum Status{
		OK,
		NOT_FOUND,
		ZERO_RESULTS,
		MAX_WAYPOINTS_EXCEEDED,
		INVALID_REQUEST,
		OVER_QUERY_LIMIT,
		REQUEST_DENIED,
		UNKNOWN_ERROR
	}
}
