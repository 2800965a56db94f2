/*
 * Stores blessings in one SQLite table and reads them back as Blessing lists. The helper caches a
 * single SQLiteDatabase in db. Each public method opens it through getWritableDatabase when it is
 * null, and addDream also reopens it when it is closed. Both queries go through parseCursor, which
 * builds Blessing objects by column position. On a version change onUpgrade reads the existing
 * rows into dreams, recreates the table and inserts them again.
 */
package blessings.duhnnae.com.blessings_bendiciones.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHandler extends SQLiteOpenHelper {

    // All Static variables

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "blessings";

    // Log tag
    private static final String tag = "com.duhnnae.blessings";

    // Table name
    private static final String TABLE_DREAM = "blessing";

    // Table column names
    private static final String KEY_TITLE = "message";
    private static final String KEY_ID = "_id";
    private static final String KEY_LANG = "lang";
    private static final String KEY_ID_SERVER = "id_server";

    /**
     * Shared connection, set either by onUpgrade from the helper's callback or lazily by the
     * public methods.
     */
    SQLiteDatabase db = null;
    /**
     * Rows saved by onUpgrade before the table is dropped; it starts empty, so a failed read
     * reinserts nothing.
     */
    ArrayList<Blessing> dreams = new ArrayList<Blessing>();

    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {


        // Column order here fixes the positions parseCursor reads: 0 is _id, 1 is message, 2 is
        // lang, and id_server comes last and is never read back.
        String CREATE_DREAMS_TABLE = "CREATE TABLE " + TABLE_DREAM + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
                + KEY_LANG + " TEXT," + KEY_ID_SERVER + " INTEGER" +  ")";
        // A failure is only logged, so the helper carries on without rethrowing.
        try {
            db.execSQL(CREATE_DREAMS_TABLE);
        } catch(Exception e){
            Log.d(tag,"Table blessings already exists");
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Storing the callback's database first makes getAllDreams read from it rather than
        // calling getWritableDatabase during the upgrade; any read error is swallowed and the
        // earlier list is kept.
        try {
            //If db is already created, store it in this.db
            this.db = db;
            this.dreams = this.getAllDreams();
            Log.d(tag, "Number of saved dreams: " + dreams.size());
        }catch (Exception e){}
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DREAM);

        // Create tables again
        onCreate(db);

        // Reinserting goes through addDream, which writes only message and lang, so the rows get
        // new _id values and id_server is left null.
        if(this.dreams.size() > 0){
            // Adding new dreams
            for(Blessing blessing : this.dreams){
                addDream(blessing);
            }
        }
    }

    // Adding new dream
    public void addDream(Blessing blessing) {
        // Only this method also checks isOpen, so it reopens a connection that has been closed.
        if(this.db == null || !this.db.isOpen()) {
            this.db = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, blessing.getMessage());
        values.put(KEY_LANG, blessing.getLang());

        //Insert Row
        db.insert(TABLE_DREAM, null, values);

        Log.d(tag, "Dream added succesfully");
    }

    // Getting all dreams
    public ArrayList<Blessing> getAllDreams() {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DREAM;
        if(db == null) {
            db = this.getWritableDatabase();
        }

        Cursor cursor = db.rawQuery(selectQuery, null);

        //Parsing the Cursor
        return this.parseCursor(cursor);


    }
    // Deleting single blessing
    public void deleteBlessing(Blessing blessing) {
        if(db == null) {
            db = this.getWritableDatabase();
        }
        // Rows are matched on _id, so the Blessing must carry the id that parseCursor set; an id
        // with no match deletes nothing.
        db.delete(TABLE_DREAM, KEY_ID + " = ?",
                new String[] { String.valueOf(blessing.getId()) });

    }

    // Getting Blessings
    public ArrayList<Blessing> findDreams(String keyword) {

        //Select Word
        String selectQuery = "SELECT  * FROM " + TABLE_DREAM
                + " WHERE " + KEY_TITLE + " LIKE ?"
                + " OR " + KEY_TITLE + " LIKE ?" ;

        if(db == null) {
            db = this.getWritableDatabase();
        }

        // The same keyword is bound to both placeholders and wrapped in %, so it matches anywhere
        // in message, for example paz becomes %paz%; a % or _ inside the keyword also acts as a
        // LIKE wildcard.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + keyword + "%", "%" + keyword + "%" });

        //Parsing the Cursor
        return this.parseCursor(cursor);
    }


    /**
     * Walks every row from the first, parsing column 0 as an int id and reading message and lang
     * by position, then closes the cursor; an empty result gives an empty list.
     */
    private ArrayList<Blessing> parseCursor(Cursor cursor){
        ArrayList<Blessing> blessingList = new ArrayList<Blessing>();

        //Parsing the Cursor
        if (cursor.moveToFirst()) {
            do {
                Blessing blessing = new Blessing();
                blessing.setId(Integer.parseInt(cursor.getString(0)));

                blessing.setMessage(String.valueOf(cursor.getString(1)));
                blessing.setLang(cursor.getString(2));


                // Adding blessing to list
                blessingList.add(blessing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blessingList;
    }
}
