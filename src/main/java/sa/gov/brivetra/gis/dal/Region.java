/*
 * Keeps regions in the Regions table, each with names in two languages, a parent region id and a
 * coordinate stored as text, forming a tree through RegionParentID. Each insert, read or update
 * opens the inherited db, runs one statement and closes it. KidneyCenter calls getByRegionID for
 * every center row it maps and queries this table directly in its region search.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.CoordinateInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

public class Region extends DataBaseHelper {

    private Region(Context context) {
        super(context);

    }
    /**
     * A new helper is made on each call, from the context Helper supplies.
     */
    public static Region getInstance() {
        return new Region(Helper.getContext());
    }


    //region :: Constants ::
    public static final String IDField = "_id";
    public static final String RegionIDField = "RegionID";
    public static final String RegionArabicNameField = "RegionArabicName";
    public static final String RegionEnglishNameField = "RegionEnglishName";
    public static final String RegionParentIDField = "RegionParentID";
    public static final String RegionLngField = "RegionLng";
    public static final String RegionLatField = "RegionLat";

    //endregion

    //region :: Properties ::
    public static String TableName = "Regions";
    public static final String[] AllColumns = new String[]{IDField, RegionIDField, RegionArabicNameField, RegionEnglishNameField, RegionParentIDField, RegionLngField,RegionLatField};

    /**
     * Apart from the two keys, every column is NOT NULL, and RegionID is UNIQUE, so names, parent
     * id and coordinate must all be set before insert.
     */
    public static String[] Columns =
            {
                IDField + " INTEGER PRIMARY KEY AUTOINCREMENT",
                RegionIDField + " INTEGER UNIQUE",
                RegionArabicNameField + " TEXT NOT NULL",
                RegionEnglishNameField + " TEXT NOT NULL",
                RegionParentIDField + " INTEGER NOT NULL",
                RegionLngField + " TEXT NOT NULL",
                RegionLatField + " TEXT NOT NULL"
            };
    //endregion
    public void insert(RegionInfo item) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        cv.put(RegionIDField, item.getRegionId());
        cv.put(RegionArabicNameField, item.getRegionArabicName());
        cv.put(RegionEnglishNameField, item.getRegionEnglishName());
        cv.put(RegionParentIDField, item.getParentRegionId());
        cv.put(RegionLngField, item.getCoordinate().getLongitude());
        cv.put(RegionLatField, item.getCoordinate().getLatitude());
        // A duplicate RegionID or a null required value makes SQLiteDatabase.insert return -1
        // instead of throwing, so no row is added. update changes an existing region.
        db.insert(TableName, null, cv);
        CloseDataBase();
    }

    public List<RegionInfo> getAll(int regionIDParent) throws ParseException {
        OpenDataBase();
        List<RegionInfo> result = new ArrayList<RegionInfo>();

        // Only direct children are listed: getAll(4) returns regions whose RegionParentID is 4,
        // without region 4 itself or its grandchildren. An empty list means the region has no
        // children.
        String where = String.format("%s = %s",
                RegionParentIDField, regionIDParent);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                RegionInfo item = getItemInfo(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return result;
    }

    public RegionInfo getByRegionID(int regionID) throws ParseException {
        OpenDataBase();
        RegionInfo result = null;

        String where = String.format("%s = %s",
                RegionIDField, regionID);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        // RegionID is UNIQUE, so at most one row matches. result is null when none does, and
        // KidneyCenter.getItemInfo passes that on as a null region.
        if (cursor.moveToFirst())
            result = getItemInfo(cursor);

        CloseDataBase();
        return result;
    }

    public void update(RegionInfo item) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        cv.put(RegionIDField, item.getRegionId());
        cv.put(RegionArabicNameField, item.getRegionArabicName());
        cv.put(RegionEnglishNameField, item.getRegionEnglishName());
        cv.put(RegionParentIDField, item.getParentRegionId());
        cv.put(RegionLngField, item.getCoordinate().getLongitude());
        cv.put(RegionLatField, item.getCoordinate().getLatitude());

        // The row is matched by RegionID, and an id with no row changes nothing and inserts
        // nothing. Every column is overwritten, parent id included, so this can move a region
        // under another parent.
        String where = String.format("%s = %s",
                RegionIDField, item.getRegionId());

        db.update(TableName, cv, where, null);

        CloseDataBase();
    }

    private RegionInfo getItemInfo(Cursor cursor) throws ParseException {
        int id = cursor.getInt(cursor.getColumnIndex(IDField));
        int regionID = cursor.getInt(cursor.getColumnIndex(RegionIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(RegionArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(RegionEnglishNameField));
        int parentId = cursor.getInt(cursor.getColumnIndex(RegionParentIDField));
        String lng = cursor.getString(cursor.getColumnIndex(RegionLngField));
        String lat = cursor.getString(cursor.getColumnIndex(RegionLatField));

        // Longitude comes first, then latitude, the same order KidneyCenter uses when it builds a
        // CoordinateInfo.
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        return new RegionInfo(id, regionID, arabicName, englishName, parentId, coordinate);
    }

}
