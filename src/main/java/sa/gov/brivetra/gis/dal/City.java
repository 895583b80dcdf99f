/*
 * Data access for the Cities table, keyed by a CityID that callers supply rather than one SQLite
 * generates. Each call to getInstance builds a new City on Helper's context, unlike BloodBank's
 * shared instance. The read and write methods open the database through the inherited
 * OpenDataBase, work through the inherited db and cursor, and close it again; getItemInfo turns a
 * row into a CityInfo. onUpgrade and insertDefault act on an SQLiteDatabase passed in and neither
 * open nor close it.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.CoordinateInfo;

public class City extends DataBaseHelper {
	// Define table name
	public static String TableName = "Cities";

	// Define table Columns
	public static final String CityIDField = "CityID";
	public static final String CityNameField = "CityName";
	public static final String RegionIDField = "RegionID";
	public static final String LngField = "CityLng";
	public static final String LatField = "CityLat";
	public static final String CityNameENField = "CityNameEn";

	public static final String[] AllColumns = { CityIDField, CityNameField,
			RegionIDField, LngField, LatField, CityNameENField };

	/**
	 * CityID is the primary key without autoincrement, so the value from CityInfo is stored as
	 * given and a duplicate makes the insert fail.
	 */
	public static String[] Columns = { CityIDField + " INTEGER PRIMARY KEY",
			CityNameField + " VARCHAR", RegionIDField + " INTEGER",
			LngField + " VARCHAR", LatField + " VARCHAR",
			CityNameENField + " VARCHAR" };

	private City(Context context) {
		super(context);
	}

	/**
	 * Helper's context must be set first.
	 */
	public static City getInstance() {
		return new City(Helper.getContext());
	}

	public void insert(CityInfo item) throws ParseException {

		OpenDataBase(true);
		ContentValues values = new ContentValues();
		values.put(CityIDField, item.getCityId());
		values.put(CityNameField, item.getCityName());
		values.put(RegionIDField, item.getRegionId());
		values.put(LngField, item.getCoordinate().getLongitude());
		values.put(LatField, item.getCoordinate().getLatitude());
		values.put(CityNameENField, item.getCityNameEn());
		db.insert(TableName, null, values);
		CloseDataBase();

	}

	/**
	 * Returns null when no row has that CityID.
	 */
	public CityInfo getByID(int CityID) throws ParseException {

		OpenDataBase();
		CityInfo item = null;

		String where = String.format("%s = %s", CityIDField, CityID);

		cursor = db.query(TableName, AllColumns, where, null, null, null, null);

		if (cursor.moveToFirst()) {

			item = getItemInfo(cursor);

		}

		CloseDataBase();

		return item;
	}

	/**
	 * With no WHERE or ORDER BY, this returns every city in whatever order SQLite yields; an empty
	 * table gives an empty list.
	 */
	public List<CityInfo> getAll() throws ParseException {

		OpenDataBase();
		List<CityInfo> items = new ArrayList<CityInfo>();

		cursor = db.query(TableName, AllColumns, null, null, null, null, null);
		CityInfo item;
		if (cursor.moveToFirst()) {
			do {
				item = getItemInfo(cursor);
				items.add(item);

			} while (cursor.moveToNext());
		}
		CloseDataBase();

		return items;

	}

	/**
	 * Keyed on CityID; rewrites all columns, the id included, with its own value.
	 */
	public void update(CityInfo item) throws ParseException {
		OpenDataBase(true);

		ContentValues values = new ContentValues();

		values.put(CityIDField, item.getCityId());
		values.put(CityNameField, item.getCityName());
		values.put(RegionIDField, item.getRegionId());
		values.put(LngField, item.getCoordinate().getLongitude());
		values.put(LatField, item.getCoordinate().getLatitude());
		values.put(CityNameENField, item.getCityNameEn());
		String where = String.format("%s = %s", CityIDField, item.getCityId());

		db.update(TableName, values, where, null);

		CloseDataBase();
	}

	private CityInfo getItemInfo(Cursor cursor) throws ParseException {
		CityInfo item;
		int CityId = cursor.getInt(cursor.getColumnIndex(CityIDField));
		String CityName = cursor.getString(cursor.getColumnIndex(CityNameField));
		String CityNameEn = cursor.getString(cursor.getColumnIndex(CityNameENField));
		int RegionID = cursor.getInt(cursor.getColumnIndex(RegionIDField));

		String Lng = cursor.getString(cursor.getColumnIndex(LngField));
		String Lat = cursor.getString(cursor.getColumnIndex(LatField));
		CoordinateInfo coordinate = new CoordinateInfo(Lng, Lat);

		item = new CityInfo(CityId, CityName,CityNameEn, RegionID, coordinate);

		return item;
	}

	/**
	 * Adds the column as TEXT while Columns declares VARCHAR; SQLite gives both the same text
	 * affinity.
	 */
	private static final String ALTER_CITIES_TABLE_ADD_CITY_NAME_EN = "ALTER TABLE Cities ADD " + CityNameENField + " TEXT";

	/**
	 * Ignores both version numbers and adds CityNameEn to Cities.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ALTER_CITIES_TABLE_ADD_CITY_NAME_EN);
	}
	
	/**
	 * Runs the statements in the bundled asset db/cities.sql against the given database. The whole
	 * file is read before any statement runs, so an IOException while reading leaves the database
	 * untouched; that exception is printed and swallowed. An SQLException from execSQL is
	 * unchecked and propagates, after earlier statements have already run.
	 */
	public void insertDefault(SQLiteDatabase db){
		
		try {

			InputStream is = Helper.getContext().getResources().getAssets()
					.open("db/cities.sql");
			StringWriter writer = new StringWriter();
			// Reads in chunks of 2048 chars; each pass appends only the n chars actually read.
			char[] buffer = new char[2048];
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}

			} finally {

				is.close();

			}
			String query = writer.toString();

			// Splitting on every semicolon assumes none appears inside a value in the script. Each
			// piece gets its semicolon back before it runs; the blank piece after the last one is
			// skipped, since SQLite rejects an empty statement.
			String[] tokens = query.split(";");

			for (String string : tokens) {
				if (string.trim().length() > 0)
					db.execSQL(string + ";");

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

}
