/*
 * Keeps data collections and their records in two SQLite tables through the platform's open
 * helper, which runs onCreate to build both tables the first time the database file is opened.
 * Collections are read back in id order. Records of one collection are fetched unsorted, have
 * their date text parsed with DATE_PATTERN and are then sorted in memory, and getRecordDates
 * builds on that sorted list. Records refer to their collection only by data_coll_id, with no
 * foreign key, so deleteDataCollection removes both by hand.
 */
package com.lorrezo.collectmydata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrezo.collectmydata.models.DataCollection;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.models.RecordDateComparator;
import com.lorrezo.collectmydata.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * SQLite store of the data collections and their records. A record's date is kept as the
 * "d. M. yyyy" text that the callers pass, so it is read back as a date at midnight.
 */
public class DataCollRepository extends SQLiteOpenHelper {

    /**
     * Must match the text that callers store through insertRecord; a row that does not parse makes
     * DateUtils.parseDate throw IllegalArgumentException, which fails the whole getRecords call.
     */
    private static final String DATE_PATTERN = "d. M. yyyy";

    public DataCollRepository(Context context) {
        // The database file name and schema version 1; onCreate runs only when that file does not
        // exist yet.
        super(context, "collectmydata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data_collections (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL, color INTEGER NOT NULL)");
        // data_coll_id is a plain integer column with no foreign key or cascade, so nothing in the
        // schema removes a collection's records when the collection goes.
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "data_coll_id INTEGER NOT NULL, date TEXT NOT NULL, value REAL NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<DataCollection> getDataCollections() {
        ArrayList<DataCollection> dataCollections = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, name, color FROM data_collections ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // Column indexes follow the order of the SELECT list: id, name, color.
                dataCollections.add(new DataCollection(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return dataCollections;
    }

    public int insertDataCollection(String name, int color) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("color", color);
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure, and the cast to int keeps
        // -1 as -1.
        return (int) getWritableDatabase().insert("data_collections", null, values);
    }

    public void updateDataCollectionName(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An id that matches no row updates nothing and raises no error.
        getWritableDatabase().update("data_collections", values, "id = ?", new String[]{String.valueOf(id)});
    }

    //deletes the collection together with its records
    public void deleteDataCollection(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(id)};
        // The records go first, so if the second delete never runs the result is an empty
        // collection rather than records whose collection is gone; the two deletes are not in one
        // transaction.
        db.delete("records", "data_coll_id = ?", args);
        db.delete("data_collections", "id = ?", args);
    }

    public int insertRecord(int dataCollId, double value, String date) {
        ContentValues values = new ContentValues();
        values.put("data_coll_id", dataCollId);
        // The date text is stored as passed, without validation, and is only parsed when it is
        // read back in getRecords.
        values.put("date", date);
        values.put("value", value);
        return (int) getWritableDatabase().insert("records", null, values);
    }

    public void updateRecordValue(int id, double value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        getWritableDatabase().update("records", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteRecord(int id) {
        getWritableDatabase().delete("records", "id = ?", new String[]{String.valueOf(id)});
    }

    //records of the collection, newest first
    public ArrayList<Record> getRecords(int dataCollId) {
        ArrayList<Record> records = new ArrayList<>();
        // No ORDER BY, because the dates are text: "10. 3. 2026" sorts before "9. 3. 2026" as a
        // string.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, date, value FROM records WHERE data_coll_id = ?",
                new String[]{String.valueOf(dataCollId)})) {
            while (cursor.moveToNext()) {
                records.add(new Record(cursor.getInt(0),
                        DateUtils.parseDate(cursor.getString(1), DATE_PATTERN), cursor.getDouble(2)));
            }
        }
        // Sorting happens after parsing, so it compares real dates, not the stored strings.
        Collections.sort(records, new RecordDateComparator());
        return records;
    }

    //days of the collection's records, each at midnight
    public HashSet<Date> getRecordDates(int dataCollId) {
        // Date equality compares milliseconds, and every parsed date falls at midnight, so two
        // records on the same day would give a single entry.
        HashSet<Date> dates = new HashSet<>();
        for (Record record : getRecords(dataCollId)) {
            dates.add(record.getDate());
        }
        return dates;
    }
}
