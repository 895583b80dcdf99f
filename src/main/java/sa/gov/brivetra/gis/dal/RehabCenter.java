/*
 * Stores rehabilitation-center rows in a local SQLite table and turns them back into
 * RehabCenterInfo objects. The write methods and the single and list lookups each open the
 * database, run one statement through the inherited db handle, and close it again. The two search
 * methods instead hand a live Cursor back to the caller. Every read builds its objects through
 * getItemInfo, so a column added to the table must be added to AllColumns and read there too. Rows
 * are looked up by the external RehabCenterID, which the schema makes unique, not by the
 * autoincrement _id.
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
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

import sure.android.distance.RectBoundary;

/**
 * Methods reuse the inherited db and cursor fields rather than locals, so two calls running at
 * once on one instance would replace each other's cursor.
 */
public class RehabCenter extends DataBaseHelper {

    public static final String IDField = "_id";
    public static final String RehabCenterIDField = "RehabCenterID";
    public static final String ArabicNameField = "ArabicName";
    public static final String EnglishNameField = "EnglishName";
    public static final String RegionIDField = "RegionID";
    public static final String CityIDField = "CityID";
    public static final String PhoneField = "Phone";
    public static final String WebsiteField = "Website";
    public static final String IsFavoriteField = "IsFavorite";
    public static final String LngField = "Lng";
    public static final String LatField = "Lat";
    public static final String TypeArabicNameField = "TypeArabicName";
    public static final String TypeEnglishNameField = "TypeEnglishName";
    /**
     * Projection used by every query here. getItemInfo looks up each of these names, so a query
     * that left one out would make getColumnIndex return -1.
     */
    public static final String[] AllColumns = new String[]{IDField, RehabCenterIDField,
        ArabicNameField, EnglishNameField, RegionIDField, CityIDField, PhoneField,
        WebsiteField, IsFavoriteField, LngField, LatField, TypeArabicNameField, TypeEnglishNameField};
    public static String TableName = "RehabCenters";
    /**
     * Column definitions pairing each name with its SQLite type. RehabCenterID is UNIQUE, and Lng
     * and Lat are stored as text rather than numbers.
     */
    public static String[] Columns = new String[]{
        IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
        RehabCenterIDField + " INTEGER UNIQUE",
        ArabicNameField + " VARCHAR",
        EnglishNameField + " VARCHAR",
        RegionIDField + " INTEGER",
        CityIDField + " INTEGER",
        PhoneField + " VARCHAR",
        WebsiteField + " VARCHAR",
        IsFavoriteField + " INTEGER",
        LngField + " VARCHAR",
        LatField + " VARCHAR",
        TypeArabicNameField + " VARCHAR",
TypeEnglishNameField + " VARCHAR"};
    /**
     * Always builds a new instance rather than returning a shared one. It passes the application
     * context, so the helper does not keep an Activity alive.
     */
    public static RehabCenter getInstance(Context con) {
        RehabCenter result = new RehabCenter(con.getApplicationContext());
        return result;
    }

    //Private Constructor 
    private RehabCenter(Context con) {
        super(con);
    }

    //Methods 
    public void insert(RehabCenterInfo rehabCenterInfo) throws ParseException {
        this.OpenDataBase(true);
        ContentValues initialValues = new ContentValues();
        initialValues.put(RehabCenterIDField, rehabCenterInfo.getRehabCenterId());
        initialValues.put(ArabicNameField, rehabCenterInfo.getArabicName());
        initialValues.put(EnglishNameField, rehabCenterInfo.getEnglishName());
        initialValues.put(RegionIDField, rehabCenterInfo.getRegion().getRegionId());
        initialValues.put(CityIDField, rehabCenterInfo.getCity().getCityId());
        initialValues.put(PhoneField, rehabCenterInfo.getPhoneNumber());
        initialValues.put(WebsiteField, rehabCenterInfo.getWebsite());
        // The favorite flag is written only here and in setFavorite.
        initialValues.put(IsFavoriteField, rehabCenterInfo.getIsFavorite());
        initialValues.put(LngField, rehabCenterInfo.getCoordinate().getLongitude());
        initialValues.put(LatField, rehabCenterInfo.getCoordinate().getLatitude());
        initialValues.put(TypeArabicNameField, rehabCenterInfo.getTypeArabicName());
        initialValues.put(TypeEnglishNameField, rehabCenterInfo.getTypeEnglishName());

        db.insert(TableName, null, initialValues);
        this.CloseDataBase();
    }

    public void deleteById(int rehabCenterId) throws ParseException {

        this.OpenDataBase(true);
        // Produces, for example, "RehabCenterID = 42". If no row matches, the delete removes
        // nothing.
        String guardExp = (String.format("%s = %s", RehabCenterIDField, rehabCenterId));
        db.delete(TableName, guardExp, null);
        this.CloseDataBase();
    }

    public RehabCenterInfo getByRehabCenterID(int rehabCenterId) throws ParseException {
        // Stays null when no row matches; the UNIQUE id means at most one row can match.
        RehabCenterInfo theRehabCenterInfo = null;

        this.OpenDataBase();
        String guardExp = (String.format("%s = %s", RehabCenterIDField, rehabCenterId));
        cursor = db.query(TableName, AllColumns, guardExp, null, null, null, null);
        if (cursor.moveToFirst()) {
            theRehabCenterInfo = this.getItemInfo(cursor);
        }
        this.CloseDataBase();
        return theRehabCenterInfo;
    }

    public List<RehabCenterInfo> getByRegionId(int regionId) throws ParseException {
        this.OpenDataBase();
        List<RehabCenterInfo> rehabCentersInfo = new ArrayList<RehabCenterInfo>();
        // A region with no centers yields an empty list, not null.
        String guardExp = (String.format("%s = %s", RegionIDField, regionId));
        cursor = db.query(TableName, AllColumns, guardExp, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                rehabCentersInfo.add(this.getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        this.CloseDataBase();
        return rehabCentersInfo;
    }

    /**
     * Matches on the id held in the object and rewrites every column but IsFavorite. If no row has
     * that id, nothing is inserted.
     */
    public void update(RehabCenterInfo rehabCenterInfo) throws ParseException {
        this.OpenDataBase(true);
        ContentValues initialValues = new ContentValues();
        initialValues.put(RehabCenterIDField, rehabCenterInfo.getRehabCenterId());
        initialValues.put(ArabicNameField, rehabCenterInfo.getArabicName());
        initialValues.put(EnglishNameField, rehabCenterInfo.getEnglishName());
        initialValues.put(RegionIDField, rehabCenterInfo.getRegion().getRegionId());
        initialValues.put(CityIDField, rehabCenterInfo.getCity().getCityId());
        initialValues.put(PhoneField, rehabCenterInfo.getPhoneNumber());
        initialValues.put(WebsiteField, rehabCenterInfo.getWebsite());
        initialValues.put(LngField, rehabCenterInfo.getCoordinate().getLongitude());
        initialValues.put(LatField, rehabCenterInfo.getCoordinate().getLatitude());
        initialValues.put(TypeArabicNameField, rehabCenterInfo.getTypeArabicName());
        initialValues.put(TypeEnglishNameField, rehabCenterInfo.getTypeEnglishName());
        
        // Filters on the same id that is written, so the id column is rewritten with its own
        // value.
        String guardExp = (String.format("%s = %s", RehabCenterIDField, rehabCenterInfo.getRehabCenterId()));
        db.update(TableName, initialValues, guardExp, null);
        this.CloseDataBase();
    }

    public List<RehabCenterInfo> getFavorites() throws ParseException {
        this.OpenDataBase();
        List<RehabCenterInfo> rehabCentersInfo = new ArrayList<RehabCenterInfo>();
        // Matches rows whose flag is stored as 1. setFavorite's boolean is bound as 1 or 0, so
        // rows marked true are the ones found.
        String guardExp = (String.format("%s = %s", IsFavoriteField, 1));
        cursor = db.query(TableName, AllColumns, guardExp, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                rehabCentersInfo.add(this.getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        this.CloseDataBase();
        return rehabCentersInfo;
    }

    public void setFavorite(boolean isFavorite, int rehabCenterId) throws ParseException {
        this.OpenDataBase(true);

        ContentValues initialValues = new ContentValues();
        // ContentValues binds the boolean as 1 or 0, which is the value getFavorites filters on
        // and getItemInfo turns back into a boolean.
        initialValues.put(IsFavoriteField, isFavorite);

        String guardExp = (String.format("%s = %s", RehabCenterIDField, rehabCenterId));
        db.update(TableName, initialValues, guardExp, null);
        this.CloseDataBase();
    }

    /**
     * Returns an open Cursor over AllColumns that the caller owns and must close. The keyword
     * matches anywhere in either name; for example, "al" becomes "%al%", and any % or _ in it acts
     * as a wildcard. SQLite LIKE ignores case only for ASCII letters. A regionId of -1 drops the
     * region filter.
     */
    public Cursor search(String keyword,
            int regionId) throws ParseException {
        StringBuilder whreExp = new StringBuilder();
        // keyword is bound as a parameter, not concatenated into the SQL
        String pattern = "%" + keyword + "%";

        whreExp.append("( ");
        whreExp.append(ArabicNameField + " like ?");
        whreExp.append(" or ");
        whreExp.append(EnglishNameField + " like ?");
        whreExp.append(" )");
        if (regionId != -1) {
            whreExp.append(" and ");
            whreExp.append(RegionIDField + " = '" + regionId + "'");
        }

        String orderField;
        // Sorts by the name in the current UI language, so results read alphabetically in the name
        // the user sees.
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            orderField = ArabicNameField;
        } else {
            orderField = EnglishNameField;
        }
        
        
        // Both ? placeholders receive the same pattern, one for each name column.
        Cursor results = db.query(TableName, AllColumns, whreExp.toString(),
                new String[]{pattern, pattern}, null, null,  orderField + " ASC");

        return results;
    }

    /**
     * Works like search but is always restricted by region. The subquery takes the given region
     * plus regions whose RegionParentId equals it, so for regionId 5 a center in region 5 or in a
     * direct child of 5 matches, while one in a grandchild region does not. There is no -1
     * shortcut here, and the caller must close the returned Cursor.
     */
    public Cursor searchRegionRehabCenters(String keyword, int regionId) throws ParseException {
        StringBuilder whreExp = new StringBuilder();
        // keyword is bound as a parameter, not concatenated into the SQL
        String pattern = "%" + keyword + "%";

        whreExp.append(RegionIDField + " in (SELECT RegionID from Regions where RegionId = '" + regionId
                + "' or RegionParentId = '" + regionId + "')");

        whreExp.append(" and ");

        whreExp.append("( ");
        whreExp.append(ArabicNameField + " like ?");
        whreExp.append(" or ");
        whreExp.append(EnglishNameField + " like ?");
        whreExp.append(" )");

        String orderField;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            orderField = ArabicNameField;
        } else {
            orderField = EnglishNameField;
        }

        Cursor results = db.query(TableName, AllColumns, whreExp.toString(),
                new String[]{pattern, pattern}, null, null, orderField + " ASC");

        return results;
    }

    /**
     * The where clause comes from RectBoundary.getQueryBoundary using the Lat and Lng column
     * names. An area containing no rows yields an empty list.
     */
    public List<RehabCenterInfo> getNearbyRehabCenter(RectBoundary rectBoundary) throws ParseException {
        List<RehabCenterInfo> rehabCentersInfo = new ArrayList<RehabCenterInfo>();

        this.OpenDataBase();
        String guardExp = RectBoundary.getQueryBoundary(LatField, LngField, rectBoundary);
        cursor = db.query(TableName, AllColumns, guardExp, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                rehabCentersInfo.add(this.getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        this.CloseDataBase();
        return rehabCentersInfo;
    }

    /**
     * Reads the row the cursor currently points at by column name, so column order in the
     * projection does not matter; the caller positions and advances the cursor. Each row costs one
     * extra lookup through Region for the region details, while the city is only a CityInfo
     * holding its id.
     */
    public RehabCenterInfo getItemInfo(Cursor cursor) throws ParseException {
        int rowId = cursor.getInt(cursor.getColumnIndex(IDField));
        int rehabCenterId = cursor.getInt(cursor.getColumnIndex(RehabCenterIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));

        int regionId = cursor.getInt(cursor.getColumnIndex(RegionIDField));
        RegionInfo regionInfo = Region.getInstance().getByRegionID(regionId);

        int cityId = cursor.getInt(cursor.getColumnIndex(CityIDField));
        CityInfo cityInfo = new CityInfo(cityId);

        String phone = cursor.getString(cursor.getColumnIndex(PhoneField));
        String website = cursor.getString(cursor.getColumnIndex(WebsiteField));
        int isFavoriteInt = cursor.getInt(cursor.getColumnIndex(IsFavoriteField));
        // Any positive stored value counts as favorite; 0 does not.
        boolean isFavorite = isFavoriteInt > 0;
        String lng = cursor.getString(cursor.getColumnIndex(LngField));
        String lat = cursor.getString(cursor.getColumnIndex(LatField));
        // Coordinates stay as the stored strings, and CoordinateInfo receives longitude first,
        // then latitude.
        CoordinateInfo coordinateInfo = new CoordinateInfo(lng, lat);

        String typeArabicName = cursor.getString(cursor.getColumnIndex(TypeArabicNameField));
        String typeEnglishName = cursor.getString(cursor.getColumnIndex(TypeEnglishNameField));

        RehabCenterInfo rehabCenterInfo = new RehabCenterInfo(rowId, rehabCenterId, arabicName, englishName, regionInfo, cityInfo, phone, website,
                isFavorite, coordinateInfo, typeArabicName, typeEnglishName, false);

        return rehabCenterInfo;
    }
}
