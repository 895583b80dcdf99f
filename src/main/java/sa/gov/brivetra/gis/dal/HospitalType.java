/*
 * Stores hospital types, each an integer id with an Arabic and an English name, in the
 * HospitalTypes table of the database helper this class extends. Each insert or read opens the
 * inherited db, runs one statement through it and closes it again before returning. The read
 * methods turn each cursor row into a HospitalTypeInfo through getItemInfo.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sa.gov.brivetra.gis.model.HospitalTypeInfo;

public class HospitalType extends DataBaseHelper  {
    private HospitalType(Context context) {
        super(context);
    }

    public static HospitalType getInstance(Context context) {
        // Each call builds a new helper around the application context of the context passed in,
        // so callers get no shared instance.
        return new HospitalType(context.getApplicationContext());
    }

    //region :: Constants ::

    public static final String TypeIDField = "TypeID";
    public static final String TypeArNameField = "TypeArName";
    public static final String TypeEnNameField = "TypeEnName";

    //endregion

    //region :: Properties ::

    public static String TableName = "HospitalTypes";
    public static final String[] AllColumns = new String[]{TypeIDField, TypeArNameField, TypeEnNameField};

    /**
     * Column definitions, each a name followed by its SQL type. TypeID is an INTEGER PRIMARY KEY,
     * so SQLite keeps it unique and uses it as the row id.
     */
    public static String[] Columns = {
            TypeIDField + " INTEGER PRIMARY KEY",
            TypeArNameField + " VARCHAR",
            TypeEnNameField + " VARCHAR"
    };

    public void insert(HospitalTypeInfo item) throws ParseException {
        OpenDataBase(true);

        ContentValues contentValues = new ContentValues();
        contentValues.put(TypeIDField, item.getTypeId());
        contentValues.put(TypeArNameField, item.getTypeAr());
        contentValues.put(TypeEnNameField, item.getTypeEn());

        // With CONFLICT_IGNORE, a TypeID that already exists leaves the stored row as it is, and
        // the new names are dropped without an exception.
        db.insertWithOnConflict(TableName, null, contentValues,  SQLiteDatabase.CONFLICT_IGNORE);

        CloseDataBase();
    }

    public HospitalTypeInfo getByID(int hospitalTypeID) throws ParseException {
        OpenDataBase();
        HospitalTypeInfo result = null;

        // Locale.US keeps the number in ASCII digits whatever the device locale is, so id 3 gives
        // TypeID = 3.
        String where = String.format(Locale.US,"%s = %d",
                TypeIDField, hospitalTypeID);

        cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        // Only the first row is read, and result stays null when no row has that id.
        if (cursor.moveToFirst())
            result = getItemInfo(cursor);

        CloseDataBase();
        return result;
    }

    public List<HospitalTypeInfo> getAll() throws ParseException {
        OpenDataBase();
        List<HospitalTypeInfo> result = new ArrayList<HospitalTypeInfo>();
        cursor = db.query(TableName, AllColumns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                HospitalTypeInfo typeInfo = getItemInfo(cursor);
                result.add(typeInfo);
            } while (cursor.moveToNext());
        }

        CloseDataBase();
        return result;
    }

    private HospitalTypeInfo getItemInfo(Cursor cursor) throws ParseException {
        int typeID = cursor.getInt(cursor.getColumnIndex(TypeIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(TypeArNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(TypeEnNameField));

        HospitalTypeInfo result = new HospitalTypeInfo(typeID,arabicName,englishName);
        return result;
    }
}
