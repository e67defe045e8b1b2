/*
 * Stores notification records in one SQLite table through SQLiteOpenHelper, which creates the
 * table on first open and, on a version change, drops and recreates it, losing all stored rows.
 * Rows are added one at a time, read back by id, read all at once or filtered by a LIKE match on
 * vehicle name, and deleted singly or all together. Readers take columns by position, so the
 * column order in onCreate must match the indexes used when building Notification objects.
 * addNotification and the delete methods close the database after each call; the readers leave it
 * open.
 */
package com.calratra.ambitpro.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private Context cont;

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notificatinDB";

    // Notification table
    private static final String TABLE_NOTIFICATION = "notification";

    // Notification table column names
    private static final String KEY_ID = "id";
    private static final String KEY_VEH_ID = "vehicle_id";
    private static final String KEY_VEH_NAME = "vehicle_name";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DESC = "descc";
    private static final String KEY_TIME = "time";

    /**
     * Version 1; raising DATABASE_VERSION makes the helper call onUpgrade on next open.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.cont = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is declared INTEGER PRIMARY KEY, so SQLite fills it in on insert; addNotification
        // therefore never puts a value for it.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_VEH_ID + " TEXT," +
                KEY_VEH_NAME + " TEXT," +
                KEY_LAT + " TEXT," +
                KEY_LNG + " TEXT," +
                KEY_TYPE + " TEXT," +
                KEY_DESC + " TEXT," +
                KEY_TIME + " TEXT" +
                ")";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);

        // Creating tables again
        onCreate(db);
    }

    // Adding new notification
    public void addNotification(Notification notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_VEH_ID, notification.getVeh_id());
        values.put(KEY_VEH_NAME, notification.getVeh_name());
        values.put(KEY_LAT, notification.getLat());
        values.put(KEY_LNG, notification.getLng());
        values.put(KEY_TYPE, notification.getType());
        values.put(KEY_DESC, notification.getDescc());
        // The notification's datetime is stored in the time column.
        values.put(KEY_TIME, notification.getDatetime());

        // Inserting Row
        db.insert(TABLE_NOTIFICATION, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    // Getting single notification
    Notification getNotification(int id) {
        // Expects one row for the id; when none matches, it returns null.
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound through the ? placeholder as a string, e.g. 7 becomes "7".
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[]{KEY_ID,
                        KEY_VEH_ID, KEY_VEH_NAME, KEY_LAT, KEY_LNG, KEY_TYPE, KEY_DESC, KEY_TIME}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // The cursor is closed before returning null so no cursor is left open on the not-found
        // path.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        // Constructor arguments follow the column order of the projection above; the integer id
        // becomes a string, 7 giving "7".
        Notification notification = new Notification(cursor.getInt(0) + "",
                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7));
        cursor.close();
        return notification;
    }

    // Getting all notifications
    public List<Notification> getAllNotifications() {
        List<Notification> notificationList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                // SELECT * returns columns in table order, so indexes 0 to 7 match id, vehicle_id,
                // vehicle_name, lat, lng, type, descc, time.
                notification.setId(cursor.getInt(0) + "");
                notification.setVeh_id(cursor.getString(1));
                notification.setVeh_name(cursor.getString(2));
                notification.setLat(cursor.getString(3));
                notification.setLng(cursor.getString(4));
                notification.setType(cursor.getString(5));
                notification.setDescc(cursor.getString(6));
                notification.setDatetime(cursor.getString(7));
                // Adding notification to list
                notificationList.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return notification list
        return notificationList;
    }

    public List<Notification> getAllNotifications_where(String vehicleName) {
        List<Notification> notificationList = new ArrayList<>();
        // Select notifications whose vehicle name matches the LIKE pattern
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_VEH_NAME + " LIKE ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is used as the LIKE pattern unchanged, so the caller adds any % wildcards:
        // "%Truck%" matches "Blue Truck 2", while "Truck" matches only the whole name (ASCII
        // letters ignore case). A null name becomes the text "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(vehicleName)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.setId(cursor.getInt(0) + "");
                notification.setVeh_id(cursor.getString(1));
                notification.setVeh_name(cursor.getString(2));
                notification.setLat(cursor.getString(3));
                notification.setLng(cursor.getString(4));
                notification.setType(cursor.getString(5));
                notification.setDescc(cursor.getString(6));
                notification.setDatetime(cursor.getString(7));
                // Adding notification to list
                notificationList.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return notification list
        return notificationList;
    }

    // Deleting single notification
    public void deleteNotification(Notification notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the row whose id equals the notification's id; when no row matches, nothing
        // changes.
        db.delete(TABLE_NOTIFICATION, KEY_ID + " = ?",
                new String[]{String.valueOf(notification.getId())});
        db.close();
    }

    public void deleteAllNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table; with no rows left, the next inserted id starts
        // again at 1.
        db.execSQL("delete from " + TABLE_NOTIFICATION);
        db.close();
    }

    // Getting notifications count
    public int getNotificationCount() {
        // The count is the number of rows in a cursor over the whole table, so an empty table
        // gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

}
