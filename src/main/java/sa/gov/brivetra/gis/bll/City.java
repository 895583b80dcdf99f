/*
 * Returns the city list by passing the call straight to the data-layer City singleton's getAll.
 */
package sa.gov.brivetra.gis.bll;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.model.CityInfo;

public class City {

	public static List<CityInfo> getAll() throws ParseException {
		return sa.gov.brivetra.gis.dal.City.getInstance().getAll();
	}
}
