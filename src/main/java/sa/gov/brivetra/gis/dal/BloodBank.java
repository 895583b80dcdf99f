/*
 * Data access for the BloodBanks SQLite table: one shared instance maps BloodBankInfo objects to
 * rows and back. Each method opens the database through the inherited OpenDataBase, passing true
 * for writes, works through the inherited db and cursor fields, and closes it again. The two
 * search methods are the exception: they return a live cursor and leave closing to the caller.
 * Callers key rows by BloodBankID rather than the local _id, and getItemInfo turns a cursor row
 * back into an object.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.CoordinateInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

import sure.android.distance.RectBoundary;

public class BloodBank extends DataBaseHelper {

	// Define table name
	public static String TableName = "BloodBanks";

	// Define table Columns
	public static final String IDField = "_id";
	/**
	 * Declared UNIQUE in Columns, so inserting a second row with the same BloodBankID fails.
	 * SQLiteDatabase.insert reports that by returning -1 rather than throwing.
	 */
	public static final String BloodBankCenterIDField = "BloodBankID";
	public static final String ArabicNameField = "ArabicName";
	public static final String EnglishNameField = "EnglishName";
	public static final String RegionIDField = "RegionID";
	public static final String CityIDField = "CityID";
	public static final String PhoneField = "Phone";
	public static final String WebsiteField = "Website";
	public static final String IsFavoriteField = "IsFavorite";
	public static final String LngField = "Lng";
	public static final String LatField = "Lat";
	public static final String BloodBankTypeArField = "BloodBankTypeAr";
	public static final String BloodBankTypeEnField = "BloodBankTypeEn";

	/**
	 * Every query below projects these columns. getItemInfo finds each column by name, so their
	 * order here does not matter.
	 */
	public static final String[] AllColumns = { IDField,
			BloodBankCenterIDField, ArabicNameField, EnglishNameField,
			RegionIDField, CityIDField, PhoneField, WebsiteField,
			IsFavoriteField, LngField, LatField,

			BloodBankTypeArField, BloodBankTypeEnField };

	/**
	 * One column definition per string, matching AllColumns name for name; SQLite generates the
	 * _id values.
	 */
	public static String[] Columns = {
			IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
			BloodBankCenterIDField + " INTEGER UNIQUE",
			ArabicNameField + " VARCHAR", EnglishNameField + " VARCHAR",
			RegionIDField + " INTEGER", CityIDField + " INTEGER",
			PhoneField + " VARCHAR", WebsiteField + " VARCHAR",
			IsFavoriteField + " INTEGER", LngField + " VARCHAR",
			LatField + " VARCHAR", BloodBankTypeArField + " VARCHAR",
			BloodBankTypeEnField + " VARCHAR" };

	/**
	 * Created lazily by getInstance and reused for the life of the process.
	 */
	static BloodBank Instance = null;

	private BloodBank(Context context) {
		super(context);
	}

	/**
	 * Synchronized so two threads cannot each create an instance. Only the application context is
	 * kept, so an Activity passed in is not held.
	 */
	public synchronized static BloodBank getInstance(Context context) {
		if (Instance == null)
			Instance = new BloodBank(context.getApplicationContext());
		return Instance;
	}

	/**
	 * Writes every column, IsFavorite included. An item whose region, city or coordinate is null
	 * throws NullPointerException before anything is written.
	 */
	public void insert(BloodBankInfo item) throws ParseException {
		OpenDataBase(true);
		ContentValues values = new ContentValues();

		values.put(BloodBankCenterIDField, item.getBloodBankId());
		values.put(ArabicNameField, item.getArabicName());
		values.put(EnglishNameField, item.getEnglishName());

		values.put(RegionIDField, item.getRegion().getRegionId());
		values.put(CityIDField, item.getCity().getCityId());
		values.put(PhoneField, item.getPhoneNumber());
		values.put(WebsiteField, item.getWebsite());
		values.put(IsFavoriteField, item.getIsFavorite());
		values.put(LngField, item.getCoordinate().getLongitude());
		values.put(LatField, item.getCoordinate().getLatitude());

		values.put(BloodBankTypeArField, item.getBloodBankTypeAr());
		values.put(BloodBankTypeEnField, item.getBloodBankTypeEn());

		db.insert(TableName, null, values);

		CloseDataBase();
	}

	/**
	 * Returns null when no row has that BloodBankID.
	 */
	public BloodBankInfo getByID(int BloodBankCenterID) throws ParseException {

		OpenDataBase();
		BloodBankInfo item = null;

		String where = String.format("%s = %s", BloodBankCenterIDField,
				BloodBankCenterID);

		cursor = db.query(TableName, AllColumns, where, null, null, null, null);

		if (cursor.moveToFirst()) {

			item = getItemInfo(cursor);

		}

		CloseDataBase();

		return item;

	}

	/**
	 * Matches RegionID exactly, so child regions are not included, unlike searchRegionBloodBank.
	 * Returns an empty list when nothing matches.
	 */
	public List<BloodBankInfo> getByRegionId(int RegionId)
			throws ParseException {

		OpenDataBase();
		List<BloodBankInfo> items = new ArrayList<BloodBankInfo>();
		BloodBankInfo item;

		String where = String.format("%s = %s", RegionIDField,RegionId);

		cursor = db.query(TableName, AllColumns, where, null, null, null, null);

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
	 * Rewrites every column except IsFavorite, keyed on BloodBankID, so a favorite mark set by
	 * setFavorite survives an update of the other data. If the id is not present, no row changes.
	 */
	public void update(BloodBankInfo item) throws ParseException {
		OpenDataBase(true);

		ContentValues values = new ContentValues();

		values.put(BloodBankCenterIDField, item.getBloodBankId());
		values.put(ArabicNameField, item.getArabicName());
		values.put(EnglishNameField, item.getEnglishName());

		values.put(RegionIDField, item.getRegion().getRegionId());
		values.put(CityIDField, item.getCity().getCityId());
		values.put(PhoneField, item.getPhoneNumber());
		values.put(WebsiteField, item.getWebsite());
		values.put(LngField, item.getCoordinate().getLongitude());
		values.put(LatField, item.getCoordinate().getLatitude());
		values.put(BloodBankTypeArField, item.getBloodBankTypeAr());
		values.put(BloodBankTypeEnField, item.getBloodBankTypeEn());

		String where = String.format("%s = %s", BloodBankCenterIDField,
				item.getBloodBankId());

		db.update(TableName, values, where, null);

		CloseDataBase();
	}

	/**
	 * Returns rows stored with IsFavorite 1, in table order; setFavorite stores true as 1 and
	 * false as 0.
	 */
	public List<BloodBankInfo> getFavorites() throws ParseException {

		OpenDataBase();

		List<BloodBankInfo> items = new ArrayList<BloodBankInfo>();

		BloodBankInfo item;

		String where = String.format("%s = %s", IsFavoriteField, 1);

		cursor = db.query(TableName, AllColumns, where, null, null, null, null);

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
	 * Updates only the flag on the row whose BloodBankID is CenterId; an unknown id changes
	 * nothing.
	 */
	public void setFavorite(boolean IsFavorite, int CenterId)
			throws ParseException {

		OpenDataBase(true);

		ContentValues values = new ContentValues();
		values.put(IsFavoriteField, IsFavorite);

		String where = String
				.format("%s = %s", BloodBankCenterIDField, CenterId);

		db.update(TableName, values, where, null);

		CloseDataBase();
	}

	/**
	 * Opens the database but does not close it: the caller owns the returned cursor. A RegionId
	 * of -1 searches all regions.
	 */
	public Cursor search(String txtSearch, int RegionId) throws ParseException {

		OpenDataBase();

		// Search text is bound as an argument, not concatenated into SQL
		String pattern = "%" + txtSearch + "%";

		// The two LIKE tests sit in parentheses so that a region filter added below is ANDed with
		// both, not just the English one. For txtSearch "ri" the pattern is "%ri%", which matches
		// either name containing ri anywhere.
		StringBuilder where = new StringBuilder();

		where.append("( ArabicName like ?");

		where.append(" or ");
		where.append("EnglishName like ? )");

		if (RegionId!= -1) {
			where.append(" and ");
			where.append("RegionID = '"+RegionId+"'");
		}

		// Results are sorted by the name column of the UI language: ArabicName under an Arabic
		// locale, otherwise EnglishName.
		String language = (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) ? ArabicNameField
				: EnglishNameField;
		
		return db.query(TableName, AllColumns, where.toString(),
				new String[] { pattern, pattern }, null, null, language + " ASC");

	}

	/**
	 * Matches the region itself and every region whose RegionParentId is that region, so a parent
	 * region also returns its children's blood banks. Like search, it opens the db and hands the
	 * cursor to the caller.
	 */
	public Cursor searchRegionBloodBank(String txtSearch, int RegionId)
			throws ParseException {

		OpenDataBase();

		// Search text is bound as an argument, not concatenated into SQL
		String pattern = "%" + txtSearch + "%";

		// The subquery reads the Regions table and goes down one level only. For RegionId 4 it
		// takes region 4 and the regions whose parent is 4, but not their children.
		StringBuilder where = new StringBuilder();
		where.append("RegionID in (SELECT RegionID from Regions where RegionId = '"+RegionId+"' or RegionParentId = '"+RegionId+"')");

		where.append(" and ( ArabicName like ?");

		where.append(" or ");
		where.append("EnglishName like ? )");


		String language = (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) ? ArabicNameField
				: EnglishNameField;
		return db.query(TableName, AllColumns, where.toString(),
				new String[] { pattern, pattern }, null, null, language + " ASC");
	}

	/**
	 * RectBoundary builds the WHERE text from the Lat and Lng column names. The matching rows come
	 * back as a list, which is empty when none match.
	 */
	public List<BloodBankInfo> getNearbyBloodBank(RectBoundary rectBoundary)
			throws ParseException {

		OpenDataBase();
		List<BloodBankInfo> items = new ArrayList<BloodBankInfo>();
		BloodBankInfo item;

		String where = RectBoundary.getQueryBoundary(LatField, LngField,
				rectBoundary);

		cursor = db.query(TableName, AllColumns, where, null, null, null, null);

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
	 * Deletes by BloodBankID, not by the local _id.
	 */
	public void deleteById(int CenterId) throws ParseException {

		OpenDataBase(true);

		
		String where = String
				.format("%s = %s", BloodBankCenterIDField, CenterId);

		db.delete(TableName, where, null);

		CloseDataBase();
	}

	/**
	 * Reads each column by name from the current cursor row without moving the cursor. The region
	 * is loaded in full through Region.getInstance, one extra lookup per row, while the city gets
	 * only its id.
	 */
	public BloodBankInfo getItemInfo(Cursor cursor) throws ParseException {
		BloodBankInfo item;
		int ID = cursor.getInt(cursor.getColumnIndex(IDField));
		int CenterID = cursor.getInt(cursor
				.getColumnIndex(BloodBankCenterIDField));
		String ArabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
		String EnglishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));

		int RegionId = cursor.getInt(cursor.getColumnIndex(RegionIDField));
		RegionInfo region = Region.getInstance().getByRegionID(RegionId);
		int CityId = cursor.getInt(cursor.getColumnIndex(CityIDField));
		CityInfo city = new CityInfo(CityId);
		String Phone = cursor.getString(cursor.getColumnIndex(PhoneField));
		String Website = cursor.getString(cursor.getColumnIndex(WebsiteField));
		// Any positive stored value counts as a favorite.
		boolean IsFavorite = cursor.getInt(cursor.getColumnIndex(IsFavoriteField)) > 0 ? true: false;
		String Lng = cursor.getString(cursor.getColumnIndex(LngField));
		String Lat = cursor.getString(cursor.getColumnIndex(LatField));
		CoordinateInfo coordinate = new CoordinateInfo(Lng, Lat);
		
		String bloodBankTypeAr = cursor.getString(cursor.getColumnIndex(BloodBankTypeArField));
		String bloodBankTypeEn = cursor.getString(cursor.getColumnIndex(BloodBankTypeEnField));
		
		item = new BloodBankInfo(ID, CenterID, ArabicName, EnglishName, region,
				city, Phone, Website, IsFavorite, coordinate,false ,bloodBankTypeAr , bloodBankTypeEn);
		return item;
	}

}
