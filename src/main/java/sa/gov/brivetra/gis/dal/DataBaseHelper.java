/*
 * Shared SQLite base for the table classes: every subclass opens the same database file at schema
 * version 2. The first open runs onCreate, which builds all nine tables through CreateTable.
 * Subclass methods call OpenDataBase to fill the db field, keep query results in cursor, and call
 * CloseDataBase when done, so db and cursor are per-instance state that overlapping calls on one
 * instance would share. Upgrading from version 1 to 2 rebuilds only the City table and refills it
 * through City's insertDefault.
 */
package sa.gov.brivetra.gis.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.lang3.StringUtils;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Every subclass passes this name and version, so all tables live in one file; raising the
     * version makes the next open run onUpgrade.
     */
    public static final String DATABASE_NAME = "sa.gov.brivetra.gis.db";
    public static final int DATABASE_VERSION = 2;

    /**
     * Set by OpenDataBase, onCreate or onUpgrade; CreateTable and DropTable run against whatever
     * handle it currently holds.
     */
    protected SQLiteDatabase db;
    protected Cursor cursor = null;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CreateTable reads the field, so the handle given by the framework must be stored before
        // any table is built.
        this.db = db;
        CreateTables();
    }

    /**
     * Closes the database first, then the cursor if it is still open; a null field skips that
     * step.
     */
    public void CloseDataBase() {

        if (db != null)
            db.close();

        if (cursor != null)
            if (!cursor.isClosed())
                cursor.close();

    }

    /**
     * Write mode is needed for insert, update and delete; false gives a readable handle.
     */
    public void OpenDataBase(boolean asWrite) {

        if (asWrite)
            db = this.getWritableDatabase();
        else
            db = this.getReadableDatabase();
    }

    public void OpenDataBase() {
        db = this.getReadableDatabase();
    }

    @Override
    public synchronized void close() {

        if (db != null)
            this.db.close();

        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;

        // Only the step from 1 to 2 is handled, and any other pair of versions leaves the schema
        // as it is.
        if (oldVersion == 1 && newVersion == 2) {
            DropTable(City.TableName);
            CreateTable(City.TableName, City.Columns);
            City.getInstance().insertDefault(db);
        }

    }

    protected void CreateTables() {
        CreateTable(MigrationLastDates.TableName, MigrationLastDates.Columns);
        CreateTable(Region.TableName, Region.Columns);
        CreateTable(City.TableName, City.Columns);
        CreateTable(Hospital.TableName, Hospital.Columns);
        CreateTable(HealthCenter.TableName, HealthCenter.Columns);
        CreateTable(RehabCenter.TableName, RehabCenter.Columns);
        CreateTable(KidneyCenter.TableName, KidneyCenter.Columns);
        CreateTable(HospitalType.TableName, HospitalType.Columns);
        CreateTable(BloodBank.TableName, BloodBank.Columns);

    }

    /**
     * Joins the column definitions with commas, e.g. table T with {"a INTEGER","b VARCHAR"} gives
     * "create table T( a INTEGER,b VARCHAR );".
     */
    protected void CreateTable(String TABLE_NAME, String[] Columns) {

        final String DATABASE_CREATE = "create table " + TABLE_NAME + "( "
                + StringUtils.join(Columns, ",") + " );";
        db.execSQL(DATABASE_CREATE);

    }

    protected void DropTable(String TABLE_NAME) {

        // The statement has no IF EXISTS clause, so the table must exist when this runs.
        final String DATABASE_CREATE = "drop table " + TABLE_NAME + ";";
        db.execSQL(DATABASE_CREATE);

    }
}
