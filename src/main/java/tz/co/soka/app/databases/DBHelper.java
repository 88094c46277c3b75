/*
 * Keeps a local SQLite table of matches, each row an integer id and a text dates value, and offers
 * methods that insert, read, delete and list those rows. SQLiteOpenHelper opens the database on
 * the first getReadableDatabase or getWritableDatabase call. It runs onCreate when the file is new
 * and onUpgrade when the stored version is lower than the one passed to super.
 */
package tz.co.soka.app.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    private HashMap map;

    public static final String DATABASE_NAME = "SokaDatabase";
    public static final String MATCHES_TABLE_NAME = "matches";
    public static final String MATCHES_COLUMN_ID = "id";
    public static final String MATCHES_COLUMN_DATES = "dates";

    public DBHelper(Context context) {
        // Version 1 is the schema version; raising it makes the next open run onUpgrade, which
        // discards every stored match.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table matches (id integer primary key, dates text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS matches");
        onCreate(db);
    }

    /**
     * The id string goes into an integer primary key column, so insert rejects an id that is
     * already present rather than overwriting that row.
     */
    public boolean insertMatch(String id, String dates) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("dates", dates);
        db.insert("matches", null, contentValues);
        return true;
    }

    /**
     * Returns the cursor unread; the caller must move it before reading the id and dates columns.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from matches where id=" + id + "", null);
        return res;
    }

    public boolean updateContact(Integer id, String name, String phone, String email, String street, String place) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        contentValues.put("email", email);
        contentValues.put("street", street);
        contentValues.put("place", place);
        db.update("contacts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Returns the number of rows removed, which is 0 when no match has that id.
     */
    public Integer deleteMatch(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("matches", "id = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * Collects only the id column, as strings. On an empty table moveToFirst leaves the cursor
     * after the last row, so the loop is skipped and the list comes back empty.
     */
    public ArrayList<String> getAllMatches() {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from matches", null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(res.getString(res.getColumnIndex(MATCHES_COLUMN_ID)));
            res.moveToNext();
        }
        return array_list;
    }

}
