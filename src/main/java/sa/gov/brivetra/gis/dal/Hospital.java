/*
 * Maps HospitalInfo objects, with bed count and hospital type id, to rows of the Hospitals table
 * and back. Every getInstance call builds a new helper over the application context. Each method
 * opens the inherited handle, runs one statement keyed on HospitalID, RegionID, the favorite flag
 * or a bounding rectangle, and closes it again, while list queries turn rows into objects through
 * getItemInfo. The two search methods store their result in the cursor field and return it without
 * closing the database, so a later CloseDataBase on the same instance also closes that cursor.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.CoordinateInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.HospitalTypeInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

import sure.android.distance.RectBoundary;

public class Hospital extends DataBaseHelper {
    /**
     * _id is the local autoincrement key; HospitalID is the UNIQUE identifier used by
     * getByHospitalID, update, setFavorite and deleteById.
     */
    public static final String IDField = "_id";
    public static final String HospitalIDField = "HospitalID";
    public static final String ArabicNameField = "ArabicName";
    public static final String EnglishNameField = "EnglishName";
    public static final String RegionIDField = "RegionID";
    public static final String CityIDField = "CityID";
    public static final String PhoneField = "Phone";
    public static final String WebsiteField = "Website";
    public static final String IsFavoriteField = "IsFavorite";
    public static final String LngField = "Lng";
    public static final String LatField = "Lat";
    /**
     * Only the type id is stored in this table; getItemInfo reads type names solely when the
     * cursor also carries them.
     */
    public static final String NumberOfBedsField = "NumberOfBeds";
    public static final String HospitalTypeIdField = "HospitalTypeId";

    public static String TableName = "Hospitals";

    /**
     * This projection holds only this table's columns, so cursors from these queries never include
     * the type name columns and getItemInfo leaves both names empty for them.
     */
    public static final String[] AllColumns = {IDField, HospitalIDField, ArabicNameField, EnglishNameField, RegionIDField, CityIDField, PhoneField, WebsiteField, IsFavoriteField, LngField, LatField, NumberOfBedsField, HospitalTypeIdField};
    public static String[] Columns = {

            IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
            HospitalIDField + " INTEGER UNIQUE",
            ArabicNameField + " VARCHAR",
            EnglishNameField + " VARCHAR",
            RegionIDField + " INTEGER",
            CityIDField + " INTEGER",
            PhoneField + " VARCHAR",
            WebsiteField + " VARCHAR",
            IsFavoriteField + " INTEGER",
            LngField + " VARCHAR",
            LatField + " VARCHAR",
            NumberOfBedsField + " INTEGER",
            HospitalTypeIdField + " INTEGER"
    };


    private Hospital(Context context) {
        super(context);
    }

    /**
     * Each call constructs a new helper, so each caller gets its own db and cursor fields instead
     * of sharing one instance.
     */
    public static Hospital getInstance(Context context) {
        return new Hospital(context.getApplicationContext());
    }

    /**
     * Besides region, city and coordinate, getHospitalType must be non-null because its type id is
     * written; here, unlike update, IsFavorite is taken from the item.
     */
    public void insert(HospitalInfo item) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        values.put(HospitalIDField, item.getHospitalId());
        values.put(ArabicNameField, item.getArabicName());
        values.put(EnglishNameField, item.getEnglishName());
        values.put(RegionIDField, item.getRegion().getRegionId());
        values.put(CityIDField, item.getCity().getCityId());
        values.put(PhoneField, item.getPhoneNumber());
        values.put(WebsiteField, item.getWebsite());
        values.put(IsFavoriteField, item.getIsFavorite());
        values.put(LngField, item.getCoordinate().getLongitude());
        values.put(LatField, item.getCoordinate().getLatitude());
        values.put(NumberOfBedsField, item.getNumberOfBeds());
        values.put(HospitalTypeIdField, item.getHospitalType().getTypeId());

        db.insert(TableName, null, values);

        CloseDataBase();
    }

    public void deleteById(int id) throws ParseException {
        OpenDataBase(true);

        // Locale.US fixes the locale used to format the clause, e.g. id 7 gives "HospitalID = 7";
        // an unknown id deletes nothing.
        String WhereFilter = String.format(Locale.US, "%s = %s", HospitalIDField, id);
        db.delete(TableName, WhereFilter, null);

        CloseDataBase();
    }

    /**
     * Returns null when no row has the given HospitalID, otherwise the first matching row mapped
     * through getItemInfo.
     */
    public HospitalInfo getByHospitalID(int hospitalId) throws ParseException {
        OpenDataBase();

        HospitalInfo item = null;
        final String WhereFilter = String.format(Locale.US, "%s = %s", HospitalIDField, hospitalId);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }

        CloseDataBase();
        return item;
    }

    /**
     * Exact match on RegionID only; child regions are not included, unlike searchRegionHospitals.
     */
    public List<HospitalInfo> getByRegionId(int regionId) throws ParseException {
        OpenDataBase();
        List<HospitalInfo> items = new ArrayList<>();

        final String WhereFilter = String.format(Locale.US, "%s = %s", RegionIDField, regionId);
        cursor = db.query(TableName, AllColumns, WhereFilter, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return items;
    }

    public List<HospitalInfo> getFavorites() throws ParseException {
        OpenDataBase();
        List<HospitalInfo> items = new ArrayList<>();

        // Only rows whose IsFavorite equals 1 match, which is how setFavorite stores true.
        final String WhereFilter = String.format(Locale.US, "%s = %s", IsFavoriteField, 1);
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
     * IsFavorite is left out of the values, so refreshing a hospital keeps the stored favorite
     * mark, while bed count and type id are overwritten.
     */
    public void update(HospitalInfo item) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        values.put(HospitalIDField, item.getHospitalId());
        values.put(ArabicNameField, item.getArabicName());
        values.put(EnglishNameField, item.getEnglishName());
        values.put(RegionIDField, item.getRegion().getRegionId());
        values.put(CityIDField, item.getCity().getCityId());
        values.put(PhoneField, item.getPhoneNumber());
        values.put(WebsiteField, item.getWebsite());
        values.put(LngField, item.getCoordinate().getLongitude());
        values.put(LatField, item.getCoordinate().getLatitude());
        values.put(NumberOfBedsField, item.getNumberOfBeds());
        values.put(HospitalTypeIdField, item.getHospitalType().getTypeId());

        String WhereFilter = String.format(Locale.US, "%s = %s", HospitalIDField, item.getHospitalId());
        db.update(TableName, values, WhereFilter, null);

        CloseDataBase();
    }

    public void setFavorite(boolean isChecked, int hospitalId) throws ParseException {
        OpenDataBase(true);

        ContentValues values = new ContentValues();
        // The boolean is kept as 1 or 0, matching the filter in getFavorites and the
        // greater-than-zero test in getItemInfo.
        values.put(IsFavoriteField, isChecked);

        String WhereFilter = String.format(Locale.US, "%s = %s", HospitalIDField, hospitalId);
        db.update(TableName, values, WhereFilter, null);

        CloseDataBase();
    }

    /**
     * A regionId of -1 skips the region filter; otherwise RegionID = 'n' is appended after the
     * name test. Rows are sorted ascending by ArabicName when the app language is Arabic, and by
     * EnglishName in every other case.
     */
    public Cursor search(String query, int regionId) throws ParseException {
        ArrayList<HospitalInfo> items = new ArrayList<>();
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
        // The cursor is kept in the field as well as returned, and the database stays open until
        // CloseDataBase or close runs on this instance.
        cursor = db.query(TableName, AllColumns, WhereFilter.toString(), new String[]{pattern, pattern}, null, null, orderByField + " ASC");
        return cursor;
    }

    public Cursor searchRegionHospitals(String query, int checkedRegionId) throws ParseException {
        ArrayList<HospitalInfo> items = new ArrayList<>();
        OpenDataBase();

        StringBuilder WhereFilter = new StringBuilder();

        // Covers the checked region and its direct children through Regions.RegionParentId;
        // regions two levels down are not reached.
        WhereFilter.append("RegionID in (SELECT RegionID from Regions where RegionId = '" + checkedRegionId + "' or RegionParentId = '" + checkedRegionId + "')");
        WhereFilter.append(" and ( ArabicName like ?");
        WhereFilter.append(" or ");
        WhereFilter.append("EnglishName like ? )");

        String orderByField;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            orderByField = ArabicNameField;
        else
            orderByField = EnglishNameField;

        // Both name placeholders get the same pattern, e.g. "city" becomes "%city%", so the text
        // may appear anywhere in either name.
        String pattern = "%" + query + "%";
        cursor = db.query(TableName, AllColumns, WhereFilter.toString(), new String[]{pattern, pattern}, null, null, orderByField + " ASC");
        return cursor;
    }

    public List<HospitalInfo> getNearbyHospital(RectBoundary bRect) throws ParseException {
        OpenDataBase();
        List<HospitalInfo> items = new ArrayList<>();

        // RectBoundary.getQueryBoundary builds the clause from the Lat and Lng column names and
        // the rectangle.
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
     * The cursor must be on a row and contain at least AllColumns; the region is looked up through
     * Region once per row, and the city object carries only its id.
     */
    public HospitalInfo getItemInfo(Cursor cursor) throws ParseException {

        int rowId = cursor.getInt(cursor.getColumnIndex(IDField));
        int hospitalId = cursor.getInt(cursor.getColumnIndex(HospitalIDField));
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
        int numberOfBeds = cursor.getInt(cursor.getColumnIndex(NumberOfBedsField));

        // The type object always gets the stored id, and its names stay empty strings unless both
        // name columns are present.
        int typeId = cursor.getInt(cursor.getColumnIndex(HospitalTypeIdField));
        String typeArName = "";
        String typeEnName = "";
        // type names are only present when the cursor comes from a join with the hospital types
        if (cursor.getColumnIndex(HospitalType.TypeArNameField) != -1 && cursor.getColumnIndex(HospitalType.TypeEnNameField) != -1) {
             typeArName = cursor.getString(cursor.getColumnIndex(HospitalType.TypeArNameField));
             typeEnName = cursor.getString(cursor.getColumnIndex(HospitalType.TypeEnNameField));
        }

        HospitalTypeInfo type = new HospitalTypeInfo(typeId, typeArName, typeEnName);

        // The false before the type argument is passed as a fixed value for every row.
        return new HospitalInfo(rowId, hospitalId, arabicName, englishName, region, city, phone, website, isFavorite, coordinate, numberOfBeds,false, type);
    }

}
