/*
 * Opens one shared SQLite database, ADWATCH at schema version 65, and hands out five table stores
 * built on it. getInstance creates the helper once, then the pending-task list, then the stores,
 * and every store receives this helper, the context and that same list. onCreate creates each
 * table with IF NOT EXISTS. For schemas older than 45, onUpgrade drops and recreates four tables;
 * otherwise it creates any missing tables and adds only the listed columns that a table lacks.
 */
package com.dallero.sdk.data.local.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.ads.AdsModel;
import com.dallero.sdk.ha.ha.ha.adstats.StatModel;
import com.dallero.sdk.data.local.db.unit.UnitModel;
import com.dallero.sdk.db.errorlog.ErrorLogModel;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageModel;
import com.dallero.sdk.util.Logger;

import java.util.Vector;

public class AdDatabase extends SQLiteOpenHelper {



    private static AdDatabase instance;
    private ErrorLogModel errorLogStore;
    private StatModel statStore;
    private PackageModel packageStore;
    private UnitModel adUnitStore;
    private AdsModel adStore;
    /**
     * Shared by every store; an entry marks an operation in progress so that no store closes the
     * database while another is still using it.
     */
    private Vector<DbTask> pending;

    private AdDatabase(Context context) {
        super(context, "ADWATCH", null, 65);
    }

    /**
     * Must run after instance and instance.pending are assigned, because every store is built from
     * those fields.
     */
    private void initDaos(Context context) {
        adStore = new AdsModel(instance, context, instance.pending);
        statStore = new StatModel(instance, context, instance.pending);
        adUnitStore = new UnitModel(instance, context, instance.pending);
        errorLogStore = new ErrorLogModel(instance, context, instance.pending);

        packageStore = new PackageModel(instance, context, instance.pending);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. pending is created before
     * initDaos; otherwise each store would hold null instead of the shared list. The database file
     * is not opened here: SQLiteOpenHelper opens it on a store's first getReadableDatabase or
     * getWritableDatabase call.
     */
    public static synchronized AdDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AdDatabase(context);
            instance.pending = new Vector<>();
            instance.initDaos(context);
        }
        return instance;
    }

    public void release() {

    }

    public UnitModel getUnitStore() {
        return adUnitStore;


    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.debug("SQLiteDB");

        // A store can only open the database after getInstance has assigned instance, so on that
        // path the tables are created.
        if (instance != null) {

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ADVERTISEMENTS ( KEY_ID INTEGER PRIMARY KEY, KEY_AD_ID INTEGER ,  KEY_AD_TITLE TEXT , KEY_AD_UNIT_ID TEXT , KEY_AD_TYPE INTEGER , KEY_AD_LOGO TEXT , KEY_AD_LINK TEXT , KEY_AD_END_WEB TEXT , KEY_SMS_TXT TEXT , KEY_AD_ACTION TEXT , KEY_AD_ACTION_TYPE INTEGER , KEY_PACKAGE_NAME TEXT , KEY_SMS_NUMBER TEXT , KEY_LAST_CHANGED TEXT , KEY_MARKET_LOGO TEXT , KEY_AD_FORCELINK INTEGER , KEY_AD_FORCETEXT TEXT , KEY_DATE TEXT , KEY_VERSION_CODE INTEGER , KEY_IS_PUBLIC INTEGER , KEY_IS_REQUIRED INTEGER , KEY_AD_ORIENTATION INTEGER , KEY_TOKEN TEXT ) ; ");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ERROR_LOGS ( KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY_ERROR TEXT , KEY_DATE TEXT ) ;");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PACKAGE_INSTALLED(KEY_ID  INTEGER PRIMARY KEY ,  KEY_PACKAGE_NAME TEXT ,   KEY_MULTIMEDIA_ID INTEGER,  KEY_AD_ID  INTEGER ,  KEY_AD_UNIT_ID TEXT , KEY_DATE  INTEGER ,  KEY_IS_INSTALLED  INTEGER ,  KEY_IS_INSTALL_SENT  INTEGER  ,  KEY_IS_REMOVED  INTEGER  ,  KEY_IS_REMOVE_SENT  INTEGER  ,  KEY_BID  INTEGER  ,  KEY_TOKEN TEXT , KEY_CREATED_AD TEXT ,  KEY_PRIZE_ENABLE INTEGER  ) ; ");
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS TABLE_AD_STAT ( KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT , KEY_AD_ID INTEGER , KEY_TOKEN TEXT , KEY_STATE INTEGER , KEY_IS_TEST_MODE INTEGER , KEY_VIEW_PERCENT INTEGER , KEY_POSITION_VIEWED INTEGER , KEY_ACTION_CODE INTEGER , KEY_MUTED INTEGER , KEY_RTRG INTEGER , KEY_AD_CLOSED INTEGER , KEY_VIDEO_QUALITY INTEGER , KEY_FORCE_CLICK INTEGER , KEY_SKIP_CLICKED INTEGER , KEY_UNIT_CODE TEXT , KEY_EVENT TEXT , KEY_DATE TEXT ) ;");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS AD_UNIT_ITEMS ( KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT , KEY_NAME TEXT , KEY_AD_UNIT_ID TEXT , KEY_TYPE TEXT , KEY_COUNT  INTEGER , KEY_IS_FOR_TIME  INTEGER , KEY_IS_CLOSE_ENABLE  INTEGER , KEY_POPUP_ENABLE  INTEGER , KEY_IS_SKIP_ENABLE  INTEGER , KEY_HAS_FORCELINK  INTEGER , KEY_IS_CLOSE_TIMER_ENABLE  INTEGER , KEY_REWARDIING_VALUE TEXT , KEY_IS_FULL_SCREEN INTEGER , KEY_AD_TYPE INTEGER , KEY_LAST_TIME TEXT ) ; ");

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        // Schemas older than 45 are rebuilt: four tables are dropped with their rows, and onCreate
        // recreates them. TABLE_ERROR_LOGS is not dropped, and IF NOT EXISTS leaves it unchanged.
        if (oldVersion < 45){
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_PACKAGE_INSTALLED");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_ADVERTISEMENTS");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_AD_STAT");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AD_UNIT_ITEMS");
            onCreate(sqLiteDatabase);
        }

        else{
        onCreate(sqLiteDatabase);
        // For each table, add every known column that the existing table does not have yet
        Cursor cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(TABLE_PACKAGE_INSTALLED)", null);
        // For each listed column j, index counts the table's columns whose name differs from it,
        // and alterSql[j] runs only when every one differs. Example: with existing columns KEY_ID,
        // KEY_AD_ID and KEY_TOKEN and j naming KEY_DATE, index reaches 1, 2, 3, and 3 equals
        // getCount on the last row, so KEY_DATE is added. For KEY_AD_ID, index stops at 2 and
        // nothing runs.
        for (int j = 0; j < PackageModel.columns.length; j++) {

            // The cursor is rewound, not re-queried, for each column, so it shows the table as it
            // was before this loop. columns and alterSql must line up index by index.
            cursor.moveToFirst();
            int index = 0;
            do {

                int nameIndex = cursor.getColumnIndex("name");


                // A result without a name column counts as a mismatch, the same as a different
                // name.
                if ((nameIndex == -1 || !cursor.getString(nameIndex).equals(PackageModel.columns[j])))
                    index++;
                if (index == cursor.getCount()) {
                    sqLiteDatabase.execSQL(PackageModel.alterSql[j]);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();


        cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(TABLE_ADVERTISEMENTS)", null);
        for (int j = 0; j < AdsModel.columns.length; j++) {

            cursor.moveToFirst();
            int index = 0;
            do {

                int nameIndex = cursor.getColumnIndex("name");


                if ((nameIndex == -1 || !cursor.getString(nameIndex).equals(AdsModel.columns[j])))
                    index++;
                if (index == cursor.getCount()) {
                    sqLiteDatabase.execSQL(AdsModel.alterSql[j]);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();


        cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(TABLE_AD_STAT)", null);
        for (int j = 0; j < StatModel.columns.length; j++) {

            cursor.moveToFirst();
            int index = 0;
            do {

                int nameIndex = cursor.getColumnIndex("name");


                if ((nameIndex == -1 || !cursor.getString(nameIndex).equals(StatModel.columns[j])))
                    index++;
                if (index == cursor.getCount()) {
                    sqLiteDatabase.execSQL(StatModel.alterSql[j]);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        // The unit table gets the same check; TABLE_ERROR_LOGS gets none.
        cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(AD_UNIT_ITEMS)", null);
        for (int j = 0; j < UnitModel.columns.length; j++) {

            cursor.moveToFirst();
            int index = 0;
            do {

                int nameIndex = cursor.getColumnIndex("name");


                if ((nameIndex == -1 || !cursor.getString(nameIndex).equals(UnitModel.columns[j])))
                    index++;
                if (index == cursor.getCount()) {
                    sqLiteDatabase.execSQL(UnitModel.alterSql[j]);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();

    }

    }




    /**
     * Each getter returns the store created once in initDaos.
     */
    public StatModel getStatStore() {
        return statStore;
    }


    public PackageModel getPackageStore() {
        return packageStore;
    }

    public ErrorLogModel getErrorLogStore() {
        return errorLogStore;
    }

    public AdsModel getAdStore() {
        return adStore;
    }

}
