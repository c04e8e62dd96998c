package com.solvovel.ladycare;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped in assets as DB_NAME. It is copied into the app's
 * databases directory on first use, so onCreate and onUpgrade stay empty and the schema comes from
 * that file.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "";

    private static String DB_NAME = "ladycare.db";

    private SQLiteDatabase mDataBase;

    private final Context mContext;

    static private String TAG = "DataBaseHelper"; // Tag for LogCat

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DataBaseHelper(Context context) {
        // Version 2 is passed to SQLiteOpenHelper; onUpgrade does nothing, so raising it leaves an
        // already copied file as it is.
        super(context, DB_NAME, null, 2);
        if(android.os.Build.VERSION.SDK_INT >= 4.2){
            // DB_PATH is static, so each new helper overwrites it for every instance before any
            // path is built from it.
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public String createDataBase() throws IOException
    {
        //If database not exists copy it from the assets

        boolean mDataBaseExist = checkDataBase();
        if(!mDataBaseExist)
        {
            // Opening through the helper first makes the framework create the databases directory,
            // so the FileOutputStream in copyDataBase has a folder to write into; close releases
            // the file before it is overwritten.
            this.getReadableDatabase();
            this.close();
            try
            {
                //Copy the database from assests
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            }
            catch (IOException mIOException)
            {
                // A failed copy must not leave an empty database in use: the caller is told.
                throw mIOException;
            }
        }
        // An empty string means the database was already present or was copied.
        return "";
    }

    //Check that the database exists in DB_PATH
    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        try{
            String myPath = DB_PATH + DB_NAME;
            // Any failure to open read-only, including a missing or unreadable file, counts as
            // "not there" and triggers a fresh copy over it.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(Exception e){
            //database does't exist yet
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }

    //Copy the database from assets
    private void copyDataBase() throws IOException
    {
        String outFileName = DB_PATH + DB_NAME;
        try (InputStream mInput = mContext.getAssets().open(DB_NAME);
             OutputStream mOutput = new FileOutputStream(outFileName))
        {
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer))>0)
            {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }

    //Open the database
    public boolean openDataBase() throws SQLException
    {
        String mPath = DB_PATH + DB_NAME;

        // CREATE_IF_NECESSARY opens read-write and creates an empty database if the file is
        // missing, so a true return does not prove the asset data is present.
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        return mDataBase != null;
    }

    public void DropDB() throws SQLException {
        String mPath = DB_PATH + DB_NAME;
        mContext.deleteDatabase(mPath);
        SQLiteDatabase.deleteDatabase(new File(mPath));
    }

    @Override
    public synchronized void close()
    {
        // mDataBase comes from openDataBase and is not tracked by the superclass, so it is closed
        // here as well.
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }
}
