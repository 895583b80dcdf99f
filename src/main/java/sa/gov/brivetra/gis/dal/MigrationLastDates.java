/*
 * Records, per user name, the date of the last migration, stored as text in Helper.DateFormat.
 * insert adds a row, and updateByUserName rewrites the date on every row for that name.
 * GetByUserName reads back the newest date, so a name needs an insert before updates have anything
 * to change.
 */
package sa.gov.brivetra.gis.dal;

import android.content.ContentValues;
import android.content.Context;

import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.MigrationLastInfo;

public class MigrationLastDates extends DataBaseHelper {

    public MigrationLastDates(Context context,
                               String _TABLE_NAME,
                               String[] _COLUMNS) {
        super(context);
    }

    public static MigrationLastDates getInstance() {
        return new MigrationLastDates(Helper.getContext(), TableName, Columns);
    }

    //region :: Constants ::
    public static final String LastDateField = "LastDate";
    public static final String UserNameField = "UserName";

    //endregion

    //region :: Properties ::

    public static String TableName = "MigrationLastDates";
    /**
     * No column is a key, so nothing stops two rows from having the same UserName.
     */
    public static String[] Columns =
            {
                    LastDateField + " DATETIME",
                    UserNameField + " VARCHAR"

            };
    //endregion

    public void insert(MigrationLastInfo lastDate) throws ParseException {
        OpenDataBase(true);

        ContentValues cv = new ContentValues();
        // Dates are written as text in Helper.DateFormat and parsed back with the same format in
        // GetByUserName, so the two must stay in step.
        cv.put(LastDateField, CommonHelper.getDateAsString(lastDate.getLastDate(), Helper.DateFormat));
        cv.put(UserNameField, lastDate.getUserName());
        db.insert(TableName, null, cv);

        CloseDataBase();
    }

    public void updateByUserName(MigrationLastInfo lastDate) throws ParseException {
        OpenDataBase(true);
        ContentValues cv = new ContentValues();
        cv.put(LastDateField, CommonHelper.getDateAsString(lastDate.getLastDate(), Helper.DateFormat));

        String where = String.format("%s = ?",
                UserNameField);

        // The name is bound as a ? argument. Every row with that name gets the new date, and no
        // row changes when the name is unknown.
        db.update(TableName, cv, where, new String[]{String.valueOf(lastDate.getUserName())});

        CloseDataBase();
    }

    public MigrationLastInfo GetByUserName(String userName) throws ParseException {
        OpenDataBase();
        // The result is never null: with no matching row, the caller gets a fresh
        // MigrationLastInfo with nothing set on it.
        MigrationLastInfo result = new MigrationLastInfo();

        String where = String.format("%s = ?",
                UserNameField);

        // Sorting descends on the stored text, which puts the newest date first only when
        // Helper.DateFormat orders its parts from the year down.
        cursor = db.query(TableName, new String[]{LastDateField, UserNameField}, where, new String[]{String.valueOf(userName)}, null, null, LastDateField + " desc");

        if (cursor.moveToFirst()) {
            result.setLastDate(CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(LastDateField)), Helper.DateFormat));
            result.setUserName(cursor.getString(cursor.getColumnIndex(UserNameField)));
        }

        CloseDataBase();
        return result;
    }

}
