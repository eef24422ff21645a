/*
 * Stores parcels in one SQLite table named packages at schema version 3, converting rows to and
 * from PackageItem. onUpgrade rebuilds the table from its old rows. addPackage, updatePackage,
 * deletePack, getPackage and getAllPackages each open the database, run one statement and close it
 * again. ServiceClass reads every row before a poll and writes back changed counts and status
 * text.
 */
package com.obsalin.gdziepaczka.packages.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PackagesDatabase extends SQLiteOpenHelper {

    public PackagesDatabase(Context context) {
        // Version 3 here is what makes SQLiteOpenHelper call onUpgrade for databases created at
        // versions 1 or 2.
        super(context, "packages", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: the readers below fetch by index, so SELECT * maps id, packnum,
        // courier, description, statuses and last_status_text to indexes 0 through 5.
        db.execSQL("CREATE TABLE packages " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "packnum TEXT,courier TEXT,description TEXT,statuses INTEGER,last_status_text TEXT);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are read in ascending id order so that re-inserting them keeps their relative
        // order.
        Cursor cursor = db.rawQuery("SELECT * FROM packages ORDER BY id ASC", null);
        List<PackageItem> packagesList = new ArrayList<PackageItem>();
        if (cursor.moveToFirst()) {
            do {
                PackageItem packageItem = new PackageItem();
                packageItem.setId(cursor.getInt(0));
                packageItem.setPacknum(cursor.getString(1));
                packageItem.setCourier(cursor.getString(2));
                packageItem.setDescription(cursor.getString(3));

                // Version 1 tables have no statuses column, so the count starts at 0, while
                // version 2 tables keep theirs; any other old version leaves the default 0.
                if (oldVersion == 1) packageItem.setStatuses(0);
                else if (oldVersion == 2) packageItem.setStatuses(cursor.getInt(4));

                // Status text is reset to empty for every migrated row, so the next poll compares
                // by entry count only.
                packageItem.setLast_status_text("");

                packagesList.add(packageItem);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Dropped only after the cursor loop has copied every row and the cursor is closed.
        db.execSQL("DROP TABLE IF EXISTS packages");
        onCreate(db);

        // The inserts omit id, so each copied row receives a new id from AUTOINCREMENT rather than
        // its old one.
        for (PackageItem pack : packagesList) {
            ContentValues values = new ContentValues();
            values.put("packnum", pack.getPacknum());
            values.put("courier", pack.getCourier());
            values.put("description", pack.getDescription());
            values.put("statuses", pack.getStatuses());
            values.put("last_status_text", pack.getLast_status_text());
            db.insert("packages", null, values);
        }

    }

    /**
     * Returns the new row id from insert, or -1 if the insert failed; last_status_text is not
     * among the values, so that column is left NULL.
     */
    public long addPackage(PackageItem packageItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("packnum", packageItem.getPacknum());
        values.put("courier", packageItem.getCourier());
        values.put("description", packageItem.getDescription());
        values.put("statuses", packageItem.getStatuses());

        long id = db.insert("packages", null, values);
        db.close();
        return id;
    }

    /**
     * Deletes by id and returns true whether or not a row matched.
     */
    public boolean deletePack(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("packages", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return true;
    }

    /**
     * Matches on the item's id and returns the number of changed rows, 0 when no row has that id,
     * such as for an item built with the id-less constructor.
     */
    public int updatePackage(PackageItem packageItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("packnum", packageItem.getPacknum());
        values.put("courier", packageItem.getCourier());
        values.put("description", packageItem.getDescription());
        values.put("statuses", packageItem.getStatuses());
        values.put("last_status_text", packageItem.getLast_status_text());

        int result = db.update("packages", values, "id = ?", new String[]{String.valueOf(packageItem.getId())});
        db.close();
        return result;
    }

    public PackageItem getPackage(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("packages", new String[]{"id", "packnum",
                        "courier", "description", "statuses", "last_status_text"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Brak wiersza o tym id (np. paczka usunięta) - zwraca null
        PackageItem row = null;
        // Constructor argument order mirrors the projected columns, index 0 being id and 5 being
        // last_status_text.
        if (cursor != null && cursor.moveToFirst())
            row = new PackageItem(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getString(5));

        cursor.close();
        db.close();
        return row;
    }

    public List<PackageItem> getAllPackages() {
        List<PackageItem> packagesList = new ArrayList<PackageItem>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Newest rows come first, since a larger AUTOINCREMENT id means a later insert.
        Cursor cursor = db.rawQuery("SELECT * FROM packages ORDER BY id DESC", null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                PackageItem packageItem = new PackageItem();
                packageItem.setId(cursor.getInt(0));
                packageItem.setPacknum(cursor.getString(1));
                packageItem.setCourier(cursor.getString(2));
                packageItem.setDescription(cursor.getString(3));
                packageItem.setStatuses(cursor.getInt(4));
                packageItem.setLast_status_text(cursor.getString(5));

                packagesList.add(packageItem);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return packagesList;
    }

}
