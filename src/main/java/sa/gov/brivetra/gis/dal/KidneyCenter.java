/*
 * Keeps kidney centers in the KidneyCenters table: names in two languages, region and city ids,
 * phone, website, a favorite flag and a coordinate stored as text. Most methods open the inherited
 * db, run one statement and close it. The two search methods instead leave it open and hand back a
 * live cursor for the caller to close. Rows are found by KidneyCenterID rather than the local _id,
 * and getItemInfo maps each row to a KidneyCenterInfo, reading the region through
 * Region.getByRegionID for every row it maps.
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
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

import sure.android.distance.RectBoundary;

public class KidneyCenter extends DataBaseHelper {

    private KidneyCenter(Context context) {
        super(context);
    }
    /**
     * Each call makes a new helper from the context Helper supplies, so nothing is shared between
     * callers.
     */
    public static KidneyCenter getInstance() {
        return new KidneyCenter(Helper.getContext());
    }

    //region :: Constants ::

    public static final String IDField = "_id";
    public static final String KidneyCenterIDField = "KidneyCenterID";
    public static final String ArabicNameField = "ArabicName";
    public static final String EnglishNameField = "EnglishName";
    public static final String RegionIDField = "RegionID";
    public static final String CityIDField = "CityID";
    public static final String PhoneField = "Phone";
    public static final String WebsiteField = "Website";
    public static final String IsFavoriteField = "IsFavorite";
    public static final String LngField = "Lng";
    public static final String LatField = "Lat";

    //endregion

    //region :: Properties ::
    public static String TableName = "KidneyCenters";
    /**
     * Query projection. getItemInfo finds each column by name, so the order here does not have to
     * match Columns.
     */
    public static final String[] AllColumns = new String[]{IDField, KidneyCenterIDField, ArabicNameField, EnglishNameField, RegionIDField, CityIDField, PhoneField, WebsiteField, IsFavoriteField, LngField,LatField};

    /**
     * _id is an autoincrementing local key that insert never sets. KidneyCenterID is UNIQUE and is
     * the key every lookup, update and delete here uses. Lng and Lat are kept as VARCHAR text.
     */
    public static String[] Columns = {
            IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
            KidneyCenterIDField + " INTEGER UNIQUE",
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

    public void insert(KidneyCenterInfo item) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        cv.put(KidneyCenterIDField, item.getKidneyCenterId());
        cv.put(ArabicNameField, item.getArabicName());
        cv.put(EnglishNameField, item.getEnglishName());
        // The item's region, city and coordinate must all be non-null, since the stored ids and
        // values are read through them.
        cv.put(RegionIDField, item.getRegion().getRegionId());
        cv.put(CityIDField, item.getCity().getCityId());
        cv.put(PhoneField, item.getPhoneNumber());
        cv.put(WebsiteField, item.getWebsite());
        cv.put(IsFavoriteField, item.getIsFavorite());
        cv.put(LngField, item.getCoordinate().getLongitude());
        cv.put(LatField, item.getCoordinate().getLatitude());
        // A KidneyCenterID that already exists breaks the UNIQUE constraint, and
        // SQLiteDatabase.insert then returns -1 rather than throwing, so no row is added. update
        // is the call that changes an existing center.
        db.insert(TableName, null, cv);
        CloseDataBase();
    }

    public void deleteById(int kidneyCenterId) throws ParseException {
        OpenDataBase(true);

        String where = String.format("%s = %s",
                KidneyCenterIDField, kidneyCenterId);

        // Deletes by KidneyCenterID, not _id, and an unknown id deletes nothing.
        db.delete(TableName, where, null);

        CloseDataBase();
    }

    public KidneyCenterInfo getByKidneyCenterID(int kidneyCenterId) throws ParseException {
        OpenDataBase();
        KidneyCenterInfo item = null;
        String where = String.format("%s = %s",
                KidneyCenterIDField, kidneyCenterId);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        // KidneyCenterID is UNIQUE, so at most one row matches, and item stays null when none
        // does.
        if (cursor.moveToFirst())
            item = getItemInfo(cursor);

        CloseDataBase();
        return item;
    }

    public List<KidneyCenterInfo> getByRegionId(int regionId) throws ParseException{
        OpenDataBase();
        List<KidneyCenterInfo> result = new ArrayList<KidneyCenterInfo>();

        // This is an exact match on RegionID only, so centers in child regions are left out,
        // unlike searchRegionKidneyCenters.
        String where = String.format("%s = %s",
                RegionIDField, regionId);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                KidneyCenterInfo item = getItemInfo(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return result;
    }

    /**
     * Rewrites every column but IsFavorite of the row with the item's KidneyCenterID. If no row
     * matches, nothing is changed and nothing is inserted.
     */
    public void update(KidneyCenterInfo item) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        // The key is written back with the same value the where clause matches, so it does not
        // change here.
        cv.put(KidneyCenterIDField, item.getKidneyCenterId());
        cv.put(ArabicNameField, item.getArabicName());
        cv.put(EnglishNameField, item.getEnglishName());
        cv.put(RegionIDField, item.getRegion().getRegionId());
        cv.put(CityIDField, item.getCity().getCityId());
        cv.put(PhoneField, item.getPhoneNumber());
        cv.put(WebsiteField, item.getWebsite());
        cv.put(LngField, item.getCoordinate().getLongitude());
        cv.put(LatField, item.getCoordinate().getLatitude());

        String where = String.format("%s = %s",
                KidneyCenterIDField, item.getKidneyCenterId());

        db.update(TableName, cv, where, null);

        CloseDataBase();
    }

    public List<KidneyCenterInfo> getFavorites() throws ParseException{
        OpenDataBase();
        List<KidneyCenterInfo> result = new ArrayList<KidneyCenterInfo>();
        // ContentValues stores a Boolean true as 1, so every center setFavorite has marked matches
        // this filter. The list is empty when none is marked.
        String where = String.format("%s = %s",
                IsFavoriteField, 1);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                KidneyCenterInfo item = getItemInfo(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return result;
    }

    public void setFavorite(boolean isChecked, int id) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        // Only IsFavorite is written, and update does not touch it, so the choice survives later
        // updates of the same center. The id here is the KidneyCenterID.
        cv.put(IsFavoriteField, isChecked);

        String where = String.format("%s = %s",
                KidneyCenterIDField, id);

        db.update(TableName, cv, where, null);
        CloseDataBase();
    }


    //region Search Methods
    public Cursor search(String text,int regionId) throws ParseException{
        OpenDataBase();
        // Opens the database but does not close it: the caller owns the returned cursor. The
        // text may match anywhere in either name. Rows are sorted by the name in the current
        // language. The text goes into a LIKE pattern, so % and _ in it act as wildcards, and
        // empty text matches every non-null name.
        StringBuilder whereStr = new StringBuilder();
        // The parentheses keep the or inside the name test, so the region filter below applies to
        // both names. For example, regionId 5 gives ( ArabicName like ? or EnglishName like ? )
        // and RegionID = '5'.
        whereStr.append("( " +ArabicNameField + " like ?");
        whereStr.append(" or ");
        whereStr.append(EnglishNameField + " like ? )");

        //filter By region (-1 means all regions)
        if(regionId != -1){
            whereStr.append(" and ");
            // RegionID has INTEGER affinity, so SQLite turns the quoted '5' into the number 5
            // before comparing, and the match still holds.
            whereStr.append(RegionIDField + " = '" + regionId + "'");
        }

        String sortColumn;
        if(Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic){
            sortColumn = ArabicNameField;
        }else{
            sortColumn = EnglishNameField;
        }

        String pattern = "%" + text + "%";
        // The same pattern is bound to both placeholders in order, so the text dam becomes %dam%
        // for each name.
        Cursor result = db.query(TableName,AllColumns,
                whereStr.toString(), new String[]{pattern, pattern},null, null,
                sortColumn + " ASC");
        return result;
    }
    /**
     * Like search, but limited to the region itself and its direct children (RegionParentID =
     * regionId). Deeper descendants are left out. Like search, it opens the db and the caller
     * closes the returned cursor.
     */
    public Cursor searchRegionKidneyCenters(String text,int regionId) throws ParseException{
        OpenDataBase();

        StringBuilder whereStr = new StringBuilder();

        // The subquery picks the region and its direct children. With regionId 4, it keeps centers
        // whose RegionID is 4 or belongs to a region with RegionParentID 4. Unlike search, -1 has
        // no special meaning here and is used as an ordinary id.
        whereStr.append(RegionIDField + " in " + "(SELECT " + Region.RegionIDField + " from "
                + Region.TableName +" where " + Region.RegionIDField + " = '" + regionId + "'"
                + " or " + Region.RegionParentIDField + " = '" + regionId + "')");

        whereStr.append(" and ");

        // The name test is in parentheses so its or stays separate from the and that joins it to
        // the region test.
        whereStr.append("( " +ArabicNameField + " like ?");
        whereStr.append(" or ");
        whereStr.append(EnglishNameField + " like ? )");

        String sortColumn;
        if(Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic){
            sortColumn = ArabicNameField;
        }else{
            sortColumn = EnglishNameField;
        }

        String pattern = "%" + text + "%";
        Cursor result = db.query(TableName,AllColumns,
                whereStr.toString(), new String[]{pattern, pattern},null, null,
                sortColumn + " ASC");
        return result;
    }
    //endregion

    public List<KidneyCenterInfo> getNearbyKidneyCenter(RectBoundary boundary) throws ParseException {
        OpenDataBase();
        List<KidneyCenterInfo> result = new ArrayList<KidneyCenterInfo>();
        // The where text comes from RectBoundary for the Lat and Lng columns, so which rows count
        // as nearby is decided there. The list keeps the query's order and is empty when nothing
        // falls inside.
        String strQuery = RectBoundary.getQueryBoundary(LatField, LngField, boundary);

        cursor = db.query(TableName, AllColumns, strQuery, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                KidneyCenterInfo item = getItemInfo(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        CloseDataBase();
        return result;

    }

    public KidneyCenterInfo getItemInfo(Cursor cursor) throws ParseException {

        int Id = cursor.getInt(cursor.getColumnIndex(IDField));
        int kidneyCenterID = cursor.getInt(cursor.getColumnIndex(KidneyCenterIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));
        int regionId = cursor.getInt(cursor.getColumnIndex(RegionIDField));
        // Each row triggers a separate Region lookup, which opens and closes the db of its own
        // helper. region is null when no Regions row has this id.
        RegionInfo region = Region.getInstance().getByRegionID(regionId);
        int cityId = cursor.getInt(cursor.getColumnIndex(CityIDField));
        // Only the city id is loaded, so the CityInfo carries no names from this table.
        CityInfo city = new CityInfo(cityId);
        String phone = cursor.getString(cursor.getColumnIndex(PhoneField));
        String website = cursor.getString(cursor.getColumnIndex(WebsiteField));
        int isFavorite = cursor.getInt(cursor.getColumnIndex(IsFavoriteField));
        String lng = cursor.getString(cursor.getColumnIndex(LngField));
        String lat = cursor.getString(cursor.getColumnIndex(LatField));
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);
        // Any IsFavorite value above 0 counts as a favorite, and the final argument is always
        // false for rows read here.
        return new KidneyCenterInfo(Id, kidneyCenterID,
                arabicName,
                englishName,
                region,
                city, phone,
                website, isFavorite > 0,
                coordinate, false);
    }
}
