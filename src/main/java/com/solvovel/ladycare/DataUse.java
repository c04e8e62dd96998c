/*
 * Thin wrapper over DataBaseHelper. createAndOpen copies the bundled database when it is missing
 * and then opens it, and the query methods run raw SQL through the helper's own connection.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DataUse {

    DataBaseHelper myDbHelper;

    public DataUse(Context context) {
        myDbHelper = new DataBaseHelper(context);
    }

    /**
     * A failed copy becomes an Error, so the open step is never reached.
     */
    public void createAndOpen() {
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            // A failed copy of the bundled database ends here.
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public void closedb() {
        myDbHelper.close();
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor executeQuery(String query) {
        SQLiteDatabase database = myDbHelper.getReadableDatabase();
        return database.rawQuery(query, null);
    }

    public void executeNonQuery(String query) {
        myDbHelper.getReadableDatabase().execSQL(query);
    }
}
