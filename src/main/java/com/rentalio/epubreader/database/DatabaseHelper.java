/*
 * Creates and upgrades the app's SQLite database through the platform SQLiteOpenHelper. The
 * constructor fills ALL_TABLES with ten name/column pairs read from string resources. The platform
 * then calls onCreate on first open to build each of those tables plus a small lookup table, or
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. Callers get a connection
 * through getDBObject, which opens the database lazily.
 */
package com.rentalio.epubreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.epubreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "epubreader.db";
    /**
     * Raising this number makes the platform call onUpgrade on devices that hold an older file;
     * new installs go straight to onCreate.
     */
    private static final int DATABASE_VERSION = 23;
    private Context _mContext;
    /**
     * Each map holds two keys, TABLE_NAME and FIELD_NAME, which onCreate joins into one CREATE
     * statement, so FIELD_NAME must be a valid column-definition list.
     */
    private List<Map<String, String>> ALL_TABLES = new ArrayList<Map<String, String>>();

    public DatabaseHelper(Context mContext)
    {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        _mContext = mContext;
        // Must run here in the constructor: the platform calls onCreate lazily on first open, and
        // the list has to be filled by then, or onCreate would loop over nothing and create none
        // of these tables.
        onSetCreateQuery(mContext);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The default SQLiteOpenHelper implementation throws, so opening a file written with a
        // higher version fails rather than being reused.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS leaves an existing table and its rows alone. Example: TABLE_NAME t with
        // FIELD_NAME "a TEXT, b INTEGER" runs "CREATE TABLE IF NOT EXISTS t ( a TEXT, b INTEGER
        // );".
        for (int i = 0; i < ALL_TABLES.size(); i++) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + " ( " + ALL_TABLES.get(i).get("FIELD_NAME") + " );");
        }

        // Helper table holding zero-padded row numbers 01..99
        db.execSQL("DROP TABLE IF EXISTS dual;");
        // Plain CREATE without IF NOT EXISTS depends on the DROP just above; without that DROP, a
        // second run of onCreate would fail here.
        db.execSQL("CREATE TABLE dual (idx INTEGER PRIMARY KEY, rownum TEXT);");
        // The unique index makes any repeated rownum text fail on insert.
        db.execSQL("CREATE UNIQUE INDEX idx_rownum ON dual (rownum);");
        // The 99 inserts run in one transaction and commit together; if any throws,
        // setTransactionSuccessful is skipped and endTransaction rolls all of them back, leaving
        // dual empty.
        db.beginTransaction();
        try {
            for (int i = 1; i < 100; i++) {
                // Pads to two digits: i = 7 gives "07", while i = 42 gives "042", which
                // substring(1) trims to "42".
                String s = "0" + i;
                if (i > 9)
                    s = s.substring(1);

                db.execSQL("INSERT INTO dual (idx, rownum) VALUES (" + i + ",'" + s + "');");
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // The error is only printed, so onCreate still returns normally and the database opens
            // without these rows.
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only the table named by BM_TBL_NAME is dropped and rebuilt from BM_TBL_FIELDS, so its
        // rows are lost on every version increase; every other table, including dual, keeps its
        // old shape and data.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + _mContext.getResources().getString(R.string.BM_TBL_NAME) + ";");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + _mContext.getResources().getString(R.string.BM_TBL_NAME) + " ( " + _mContext.getResources().getString(R.string.BM_TBL_FIELDS) + " );");
        }
    }

    private void onSetCreateQuery(final Context mContext)
    {
        Map<String, String> TABLE_ONE = new HashMap<>();
        TABLE_ONE.put("TABLE_NAME", mContext.getResources().getString(R.string.BOOK_TBL_NAME));
        TABLE_ONE.put("FIELD_NAME", mContext.getResources().getString(R.string.BOOK_TBL_FIELDS));
        ALL_TABLES.add(TABLE_ONE);

        Map<String, String> TABLE_TWO = new HashMap<>();
        TABLE_TWO.put("TABLE_NAME", mContext.getResources().getString(R.string.TOC_TBL_NAME));
        TABLE_TWO.put("FIELD_NAME", mContext.getResources().getString(R.string.TOC_TBL_FIELDS));
        ALL_TABLES.add(TABLE_TWO);

        Map<String, String> TABLE_THREE = new HashMap<>();
        TABLE_THREE.put("TABLE_NAME", mContext.getResources().getString(R.string.BM_TBL_NAME));
        TABLE_THREE.put("FIELD_NAME", mContext.getResources().getString(R.string.BM_TBL_FIELDS));
        ALL_TABLES.add(TABLE_THREE);

        Map<String, String> TABLE_FOUR = new HashMap<>();
        TABLE_FOUR.put("TABLE_NAME", mContext.getResources().getString(R.string.OVERLAY_TBL_NAME));
        TABLE_FOUR.put("FIELD_NAME", mContext.getResources().getString(R.string.OVERLAY_TBL_FIELDS));
        ALL_TABLES.add(TABLE_FOUR);

        Map<String, String> TABLE_FIVE = new HashMap<>();
        TABLE_FIVE.put("TABLE_NAME", mContext.getResources().getString(R.string.RESOURCES_TBL_NAME));
        TABLE_FIVE.put("FIELD_NAME", mContext.getResources().getString(R.string.RESOURCES_TBL_FIELDS));
        ALL_TABLES.add(TABLE_FIVE);

        Map<String, String> TABLE_six = new HashMap<>();
        TABLE_six.put("TABLE_NAME", mContext.getResources().getString(R.string.GLOSSARY_TBL_NAME));
        TABLE_six.put("FIELD_NAME", mContext.getResources().getString(R.string.GLOSSARY_TBL_FIELDS));
        ALL_TABLES.add(TABLE_six);

        Map<String, String> TABLE_seven = new HashMap<>();
        TABLE_seven.put("TABLE_NAME", mContext.getResources().getString(R.string.HIGHLIGHT_TBL_NAME));
        TABLE_seven.put("FIELD_NAME", mContext.getResources().getString(R.string.HIGHLIGHT_TBL_FIELDS));
        ALL_TABLES.add(TABLE_seven);

        Map<String, String> PAGE_TRACKING_TABLE = new HashMap<>();
        PAGE_TRACKING_TABLE.put("TABLE_NAME", mContext.getResources().getString(R.string.PAGE_TRACKING_TABLE));
        PAGE_TRACKING_TABLE.put("FIELD_NAME", mContext.getResources().getString(R.string.PAGE_TRACKING_DATA_FIELDS));
        ALL_TABLES.add(PAGE_TRACKING_TABLE);

        Map<String, String> SPINE_TABLE = new HashMap<>();
        SPINE_TABLE.put("TABLE_NAME", mContext.getResources().getString(R.string.SPINE_TABLE));
        SPINE_TABLE.put("FIELD_NAME", mContext.getResources().getString(R.string.SPINE_DATA_FIELDS));
        ALL_TABLES.add(SPINE_TABLE);

        Map<String, String> SEARCH_TABLE = new HashMap<>();
        SEARCH_TABLE.put("TABLE_NAME", mContext.getResources().getString(R.string.SEARCH_TBL_NAME));
        SEARCH_TABLE.put("FIELD_NAME", mContext.getResources().getString(R.string.SEARCH_TBL_FIELDS));
        ALL_TABLES.add(SEARCH_TABLE);
    }

    public synchronized SQLiteDatabase getDBObject(int isWrtitable)
    {
        // A value of 1 gives a writable connection; any other value, including 0 or 2, gives a
        // readable one. synchronized makes concurrent callers on this helper wait their turn.
        return (isWrtitable == 1 ? getWritableDatabase() : getReadableDatabase());
    }
}
