package sa.gov.brivetra.gis.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import sa.gov.brivetra.gis.BuildingType;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.BuildingInfo;

import sure.android.distance.DistanceHelper;
import sure.android.distance.HaversineFormula;
import sure.android.distance.RectBoundary;

/**
 * Runs off the UI thread. It takes the user location as the first argument and returns at most the
 * configured number of nearest buildings of one type, or null on failure.
 */
public class ComputeNearbyBuilding extends
		AsyncTask<LatLng, Void, List<? extends BuildingInfo>> {

	private int _buildingType;
	Context context;
	public static final double MIN_RADIUS_METERS = 10000.0 ;//10 KM
	public static final double MAX_RADIUS_METERS = 100000.0 ;//100 KM
	/**
	 * Used when the per-type preference is absent. A building type not matched below leaves the
	 * count at 0.
	 */
	public static final int NEARBY_SIZE = 3; // is the default, if no value in settings

	public ComputeNearbyBuilding(Context context, int buildingType) {
		super();
		this._buildingType = buildingType;
		this.context = context;
	}

	@Override
	protected List<? extends BuildingInfo> doInBackground(LatLng... location) {
		List buildings = null ;
		try {
			//get the nearest_max_count
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Helper.getContext());
			int nearby_size = 0;
			if(_buildingType == BuildingType.Hospital.getValue()){
				nearby_size = Integer.valueOf(sharedPref.getString("pref_nearest_hospital_count", String.valueOf(NEARBY_SIZE)));
			}else if(_buildingType == BuildingType.HealthCenter.getValue()){
				nearby_size = Integer.valueOf(sharedPref.getString("pref_nearest_health_center_count", String.valueOf(NEARBY_SIZE)));
			}else if(_buildingType == BuildingType.RehabCenter.getValue()){
				nearby_size = Integer.valueOf(sharedPref.getString("pref_nearest_rehab_center_count", String.valueOf(NEARBY_SIZE)));
			}else if(_buildingType == BuildingType.KidneyCenter.getValue()){
				nearby_size = Integer.valueOf(sharedPref.getString("pref_nearest_kidney_center_count", String.valueOf(NEARBY_SIZE)));
			}else if(_buildingType == BuildingType.BloodBank.getValue()){
				nearby_size = Integer.valueOf(sharedPref.getString("pref_nearest_blood_bank_count", String.valueOf(NEARBY_SIZE)));
			}

			//get the search_distance from settings
			String max_distance = sharedPref.getString("pref_search_distance", String.valueOf(100));//max distance is 100 KM
			// The preference is in kilometres, so the default "100" gives 100000. That value is
			// the upper bound for the widening loop below.
			double radius = Double.valueOf(max_distance) * 1000; //convert distance to meters

			double lat = location[0].latitude, lng = location[0].longitude;
			double startRadius = MIN_RADIUS_METERS;
			// Widens the search by MIN_RADIUS_METERS each pass until enough buildings are found or the
			// bound is passed. With the default bound this is at most 10 passes (10000, 20000 ...
			// 100000). If the bound is hit first, the last and widest result is kept even when
			// short.
			do {
				RectBoundary boundary = DistanceHelper.getNearbyRectBoundary(new PointF( (float)lat, (float)lng), startRadius);
				if(_buildingType == BuildingType.Hospital.getValue()){
					buildings = HospitalBLL.getNearbyHospital(context, boundary);
				}else if(_buildingType == BuildingType.HealthCenter.getValue()) {
					buildings = HealthCenter.getInstance(context).getNearbyHealthCenter(boundary);
				}else if(_buildingType == BuildingType.RehabCenter.getValue()) {
					buildings = RehabCenter.getInstance(context).getNearbyRehabCenter(boundary);
				}else if(_buildingType == BuildingType.KidneyCenter.getValue()) {
					buildings = KidneyCenter.getInstance().getNearbyKidneyCenter(boundary);
				}else if(_buildingType == BuildingType.BloodBank.getValue()) {
					buildings =  BloodBank.getInstance(context).getNearbyBloodBank(boundary);
				}

				//search for nearby points, if not enough are found, then increase radius by 10 KM
				//Remove all elements that are out of circle
				for(ListIterator<? extends BuildingInfo> iter = buildings.listIterator(buildings.size()); iter.hasPrevious(); ) {
					BuildingInfo item = iter.previous();
					PointF centerPoint = new PointF(Float.valueOf(item.getCoordinate().getLatitude()), Float.valueOf(item.getCoordinate().getLongitude()));
					PointF pointForCheck = new PointF((float)lat, (float)lng);
					if(!DistanceHelper.isPointInCircle(pointForCheck, centerPoint, startRadius)) {
						iter.remove();
					}
				}
				if(buildings.size() >= nearby_size)
					break;
				startRadius += MIN_RADIUS_METERS;
			} while(startRadius <= radius);


			if(buildings == null) return null;

			//Compute the distance for each building info
			for(BuildingInfo building : (List<BuildingInfo>)buildings){
				double buildingLat = Double.valueOf(building.getCoordinate().getLatitude());
				double buildingLng = Double.valueOf(building.getCoordinate().getLongitude());
				// This distance is used only for sorting and for display by callers; filtering
				// above used the circle check.
				double distance = HaversineFormula.haversine(lat, lng, buildingLat, buildingLng);
				building.setDistance(distance);
			}

			//Sort ascending with distance
			Collections.sort(buildings, new Comparator<BuildingInfo>() {
				@Override
				public int compare(BuildingInfo lhs, BuildingInfo rhs) {
					// Compares distances truncated to hundredths as ints, so 1.234 and 1.239 (both
					// 123) tie. Ties keep their order because Collections.sort is stable.
					return (int)(lhs.getDistance() * 100) - (int)(rhs.getDistance() * 100);
				}
			});

			//In all case, the size will equals or less than nearby_size
			if(buildings.size() > nearby_size){
				// subList is a view backed by the sorted list, not a separate copy.
				buildings = buildings.subList(0, nearby_size);
			}

			return buildings;
		} catch (Exception e) {
			e.printStackTrace();
		}



		return null;
	} // End of doInBackground()
}
