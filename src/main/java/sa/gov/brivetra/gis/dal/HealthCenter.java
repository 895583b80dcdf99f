/*
 * Maps HealthCenterInfo objects to rows of the HealthCenters table and back through one lazily
 * created shared instance. Each method opens the inherited database handle and runs one insert,
 * update, delete or query keyed on HealthCenterID, RegionID, the favorite flag or a bounding
 * rectangle. It then closes the handle, and list queries turn each row into an object through
 * getItemInfo. The two search methods instead return the live cursor without closing the database,
 * so rows are read by the caller.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.CoordinateInfo;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

import sure.android.distance.RectBoundary;

public class HealthCenter extends DataBaseHelper {

    /**
     * _id is the local autoincrement key; HealthCenterID is the UNIQUE identifier used by
     * getByHealthCenterID, update, setFavorite and deleteById.
     */
    public static final String IDField = "_id";
    public static final String HealthCenterIDField = "HealthCenterID";
    public static final String ArabicNameField = "ArabicName";
    public static final String EnglishNameField = "EnglishName";
    public static final String RegionIDField = "RegionID";
    public static final String CityIDField = "CityID";
    public static final String PhoneField = "Phone";
    public static final String WebsiteField = "Website";
    public static final String IsFavoriteField = "IsFavorite";
    public static final String LngField = "Lng";
    public static final String LatField = "Lat";

    public static String TableName = "HealthCenters";

    /**
     * Projection for every query; getItemInfo reads each of these names, so it must stay in step
     * with the Columns definitions.
     */
    public static final String[] AllColumns = {IDField, HealthCenterIDField, ArabicNameField, EnglishNameField, RegionIDField, CityIDField, PhoneField, WebsiteField, IsFavoriteField, LngField, LatField};
    /**
     * Column definitions given to CreateTable; IsFavorite holds 0 or 1 as an integer, and Lng and
     * Lat are stored as VARCHAR text.
     */
    public static String[] Columns = {

            IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
            HealthCenterIDField + " INTEGER UNIQUE",
            ArabicNameField + " VARCHAR",
            EnglishNameField + " VARCHAR",
            RegionIDField + " INTEGER",
            CityIDField + " INTEGER",
            PhoneField + " VARCHAR",
            WebsiteField + " VARCHAR",
            IsFavoriteField + " INTEGER",
            LngField + " VARCHAR",
            LatField + " VARCHAR"

    };

    /**
     * Created on first request under the class lock in getInstance and kept for later calls; it
     * holds the application context, not the caller's.
     */
    static HealthCenter Instance = null;

    private HealthCenter(Context context) {
        super(context);
    }

    public synchronized static HealthCenter getInstance(Context context) {

        if (Instance == null)
            Instance = new HealthCenter(context.getApplicationContext());

        return Instance;
    }

    /**
     * getRegion, getCity and getCoordinate must all be non-null or the call throws before anything
     * is written; a repeated HealthCenterID conflicts with the UNIQUE column, which
     * SQLiteDatabase.insert reports by returning -1 rather than throwing.
     */
    public void insert(HealthCenterInfo item) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        values.put(HealthCenterIDField, item.getHealthCenterId());
        values.put(ArabicNameField, item.getArabicName());
        values.put(EnglishNameField, item.getEnglishName());
        values.put(RegionIDField, item.getRegion().getRegionId());
        values.put(CityIDField, item.getCity().getCityId());
        values.put(PhoneField, item.getPhoneNumber());
        values.put(WebsiteField, item.getWebsite());
        values.put(IsFavoriteField, item.getIsFavorite());
        values.put(LngField, item.getCoordinate().getLongitude());
        values.put(LatField, item.getCoordinate().getLatitude());

        db.insert(TableName, null, values);

        CloseDataBase();
    }

    public HealthCenterInfo getByHealthCenterID(int healthCenterId) throws ParseException {
        OpenDataBase();

        HealthCenterInfo item = null;
        // The id is formatted straight into the clause, e.g. 42 gives "HealthCenterID = 42"; only
        // the first match is mapped, and null is returned when no row matches.
        final String WhereFilter = String.format("%s = %s", HealthCenterIDField, healthCenterId);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        if (cursor.moveToFirst()) {

            item = getItemInfo(cursor);
        }

        CloseDataBase();
        return item;
    }

    public List<HealthCenterInfo> getByRegionId(int regionId) throws ParseException {
        OpenDataBase();
        List<HealthCenterInfo> items = new ArrayList<>();

        final String WhereFilter = String.format("%s = %s", RegionIDField, regionId);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        // do-while after moveToFirst visits every row exactly once and leaves the list empty when
        // nothing matches.
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return items;
    }

    /**
     * IsFavorite is not among the values, so an update keeps the row's stored favorite mark; when
     * no row has the HealthCenterID, nothing changes.
     */
    public void update(HealthCenterInfo item) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        values.put(HealthCenterIDField, item.getHealthCenterId());
        values.put(ArabicNameField, item.getArabicName());
        values.put(EnglishNameField, item.getEnglishName());
        values.put(RegionIDField, item.getRegion().getRegionId());
        values.put(CityIDField, item.getCity().getCityId());
        values.put(PhoneField, item.getPhoneNumber());
        values.put(WebsiteField, item.getWebsite());
        values.put(LngField, item.getCoordinate().getLongitude());
        values.put(LatField, item.getCoordinate().getLatitude());

        String WhereFilter = String.format("%s = %s", HealthCenterIDField, item.getHealthCenterId());
        db.update(TableName, values, WhereFilter, null);

        CloseDataBase();
    }

    public List<HealthCenterInfo> getFavorites() throws ParseException {
        OpenDataBase();
        List<HealthCenterInfo> items = new ArrayList<>();

        final String WhereFilter = String.format("%s = %s", IsFavoriteField, 1);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return items;
    }

    /**
     * ContentValues stores the boolean as 1 or 0, which is what the IsFavorite = 1 filter in
     * getFavorites and the greater-than-zero test in getItemInfo expect.
     */
    public void setFavorite(boolean isChecked, int healthId) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        values.put(IsFavoriteField, isChecked);

        String WhereFilter = String.format("%s = %s", HealthCenterIDField, healthId);
        db.update(TableName, values, WhereFilter, null);

        CloseDataBase();
    }

    /**
     * Matches query as a substring of either name, ordered by the name for the current app
     * language; a regionId of -1 means no region filter. Example: "ab" with region 3 binds "%ab%"
     * to both placeholders and appends RegionID = '3'. A % or _ inside query also acts as a LIKE
     * wildcard.
     */
    public Cursor search(String query, int regionId) throws ParseException {

        OpenDataBase();

        StringBuilder WhereFilter = new StringBuilder();
        WhereFilter.append("( ArabicName like ?");
        WhereFilter.append(" or ");
        WhereFilter.append("EnglishName like ? )");

        if (regionId != -1) {
            WhereFilter.append(" and ");
            WhereFilter.append("RegionID = '" + regionId + "'");
        }

        String orderByField;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            orderByField = ArabicNameField;
        else
            orderByField = EnglishNameField;

        // the search text is bound as an argument, not concatenated into the SQL
        String pattern = "%" + query + "%";
        return db.query(TableName, AllColumns, WhereFilter.toString(), new String[]{pattern, pattern}, null, null, orderByField + " ASC");

    }

    public Cursor searchRegionHealthCenters(String query, int checkedRegionId) throws ParseException {

        OpenDataBase();

        StringBuilder WhereFilter = new StringBuilder();

        // The subquery keeps centers whose region is the checked one or a direct child of it, e.g.
        // checked 1 covers region 1 and regions whose RegionParentId is 1, but not their children.
        WhereFilter.append("RegionID in (SELECT RegionID from Regions where RegionId = '" + checkedRegionId + "' or RegionParentId = '" + checkedRegionId + "')");
        WhereFilter.append(" and ( ArabicName like ?");
        WhereFilter.append(" or ");
        WhereFilter.append("EnglishName like ? )");

        String orderByField;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            orderByField = ArabicNameField;
        else
            orderByField = EnglishNameField;

        String pattern = "%" + query + "%";
        return db.query(TableName, AllColumns, WhereFilter.toString(), new String[]{pattern, pattern}, null, null, orderByField + " ASC");

    }

    /**
     * RectBoundary.getQueryBoundary builds the where clause from the Lat and Lng column names and
     * the rectangle; every matching row is mapped.
     */
    public List<HealthCenterInfo> getNearbyHealthCenter(RectBoundary bRect) throws ParseException {
        OpenDataBase();
        List<HealthCenterInfo> items = new ArrayList<>();

        final String WhereFilter = RectBoundary.getQueryBoundary(LatField, LngField, bRect);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return items;
    }

    /**
     * Deletes by HealthCenterID, not the local _id; an unknown id removes nothing.
     */
    public void deleteById(int id) throws ParseException {
        OpenDataBase(true);

        String WhereFilter = String.format("%s = %s", HealthCenterIDField, id);
        db.delete(TableName, WhereFilter, null);

        CloseDataBase();
    }

    /**
     * Reads every column by name, so the cursor must be on a row and contain all of AllColumns.
     * For each row, the region is fetched by a separate lookup through Region, while the city
     * object carries only its id. The final constructor argument is false for every row.
     */
    public HealthCenterInfo getItemInfo(Cursor cursor) throws ParseException {

        int rowId = cursor.getInt(cursor.getColumnIndex(IDField));
        int healthCenterId = cursor.getInt(cursor.getColumnIndex(HealthCenterIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));
        int regionId = cursor.getInt(cursor.getColumnIndex(RegionIDField));
        RegionInfo region = Region.getInstance().getByRegionID(regionId);
        int cityId = cursor.getInt(cursor.getColumnIndex(CityIDField));
        CityInfo city = new CityInfo(cityId);
        String phone = cursor.getString(cursor.getColumnIndex(PhoneField));
        String website = cursor.getString(cursor.getColumnIndex(WebsiteField));
        boolean isFavorite = cursor.getInt(cursor.getColumnIndex(IsFavoriteField)) > 0;

        String lng = cursor.getString(cursor.getColumnIndex(LngField));
        String lat = cursor.getString(cursor.getColumnIndex(LatField));

        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);
        return new HealthCenterInfo(rowId, healthCenterId, arabicName, englishName, region, city, phone, website, isFavorite, coordinate,false);
    }
}
