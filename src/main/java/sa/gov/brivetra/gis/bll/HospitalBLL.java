/*
 * Business-layer wrapper over the data-layer Hospital singleton. Each lookup that returns
 * HospitalInfo objects runs them through fillHospitalType, which swaps each hospital's partial
 * type for the full record fetched from HospitalType by type id. The two search methods return the
 * data layer's raw Cursor and skip that step. getNearbyHospital is called by the nearby-building
 * search with a rectangle boundary.
 */
package sa.gov.brivetra.gis.bll;

import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.HospitalType;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.HospitalTypeInfo;

import sure.android.distance.RectBoundary;

public class HospitalBLL {

	/**
	 * The data-layer result may be null; fillHospitalType returns early on null, so this method
	 * then returns null.
	 */
	public static HospitalInfo getByHospitalID(Context context, int hospitalID) throws ParseException {
		HospitalInfo hospitalInfo = Hospital.getInstance(context).getByHospitalID(hospitalID);
		fillHospitalType(context, hospitalInfo);
		return hospitalInfo;
	}

	public static List<HospitalInfo> getByRegionId(Context context, int regionId) throws ParseException {
		List<HospitalInfo> hospitalInfos = Hospital.getInstance(context).getByRegionId(regionId);
		fillHospitalType(context, hospitalInfos);
		return hospitalInfos;
	}



	public static List<HospitalInfo> getFavorites(Context context) throws ParseException {
		List<HospitalInfo> hospitalInfos = Hospital.getInstance(context).getFavorites();
		fillHospitalType(context, hospitalInfos);
		return hospitalInfos;
	}

	public static Cursor search(Context context, String key, int regionID) throws ParseException {
		return Hospital.getInstance(context).search(key, regionID);
	}

	public static Cursor searchRegionHospitals(Context context, String key, int regionId) throws ParseException {
		return Hospital.getInstance(context).searchRegionHospitals(key, regionId);
	}

	public static List<HospitalInfo> getNearbyHospital(Context context, RectBoundary rect) throws ParseException {
		List<HospitalInfo> hospitalInfos = Hospital.getInstance(context).getNearbyHospital(rect);
		fillHospitalType(context, hospitalInfos);
		return hospitalInfos;
	}

	/**
	 * Fills each element in place through the single-hospital overload, so the caller's list
	 * objects are changed and no new list is made.
	 */
	public static void fillHospitalType(Context context, List<HospitalInfo> hospitalInfos) throws ParseException {
		for (HospitalInfo hospitalInfo : hospitalInfos) {
			fillHospitalType(context, hospitalInfo);
		} // End of for
	} // End of method

	public static void fillHospitalType(Context context, HospitalInfo hospitalInfo) throws ParseException {
		// A null hospital or a hospital with no type is left as it is; only the type id of an
		// existing type is used for the lookup.
		if(hospitalInfo == null) return;
		if(hospitalInfo.getHospitalType() == null) return;
		HospitalTypeInfo typeInfo = HospitalType.getInstance(context).getByID(hospitalInfo.getHospitalType().getTypeId());
		// If the id is not found, the original partial type object stays on the hospital.
		if(typeInfo != null) {
			hospitalInfo.setHospitalType(typeInfo);
		} // End of if
	}
}
