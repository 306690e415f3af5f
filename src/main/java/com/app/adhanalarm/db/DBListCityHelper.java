/*
 * Keeps city names in one SQLite table with an autoincrement id. Each method opens the database
 * and closes it before returning. listCities orders rows by id, so names come back in the order
 * they were inserted. Nothing forbids the same name twice.
 */
package com.app.adhanalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The cities saved by the user, in the order they were added.
 */
public class DBListCityHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "listCities.db";

    private static final String TABLE = "cities";

    private static final String NAME = "name";

    public DBListCityHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertCity(String city) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, city);
        db.insert(TABLE, null, values);
        db.close();
    }

    public void removeCity(String city) {
        SQLiteDatabase db = getWritableDatabase();
        // The name is bound as a parameter; every row with exactly that name is deleted,
        // duplicates included.
        db.delete(TABLE, NAME + " = ?", new String[] { city });
        db.close();
    }

    public ArrayList<String> listCities() {
        ArrayList<String> cities = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        // Only the name column is selected, so column 0 in the loop below is the name.
        Cursor cursor = db.query(TABLE, new String[] { NAME }, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            cities.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return cities;
    }
}
