/*
 * Stores vehicle notifications in one SQLite table and reads them back as Notification objects.
 * SQLiteOpenHelper creates the table on first open through onCreate. When the version number
 * rises, onUpgrade drops and recreates the table, losing stored rows. addNotification inserts one
 * row; readers fetch one row by id, all rows, or rows whose vehicle name matches; deletes remove
 * one row by id or every row. All values except the id are stored as text, and readers turn the
 * integer id into a String for Notification.
 */
package com.calratra.ambitprogps.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calratra.ambitpro.app.Notification;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "notificatinDB";
 
    // Notifications table name
    private static final String TABLE_NOTIFICATION = "notification";
 
    // Notifications Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_VEH_ID = "vehicle_id";
    private static final String KEY_VEH_NAME = "vehicle_name";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DESC = "descc";
    private static final String KEY_TIME = "time";

    private Context connt;
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.connt=context;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts that omit id get the
        // next number automatically. The readers' cursor indexes 0 to 7 depend on the column order
        // here.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_VEH_ID + " TEXT,"
                + KEY_VEH_NAME + " TEXT,"
                + KEY_LAT + " TEXT,"
                + KEY_LNG + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_DESC + " TEXT,"
                + KEY_TIME + " TEXT"+")";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        // Create tables again
        onCreate(db);
    }
 
    // Adding new notification
    public void addNotification(Notification notification) {
        // The id is not put, so SQLite assigns it and any id already set on the notification
        // object is not stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_VEH_ID, notification.getVeh_id());
        values.put(KEY_VEH_NAME, notification.getVeh_name());
        values.put(KEY_LAT, notification.getLat());
        values.put(KEY_LNG, notification.getLng());
        values.put(KEY_TYPE, notification.getType());
        values.put(KEY_DESC, notification.getDescc());
        values.put(KEY_TIME, notification.getDatetime());
        // Inserting Row
        db.insert(TABLE_NOTIFICATION, null, values);
        // Closing here is allowed because SQLiteOpenHelper reopens the database on the next
        // getWritableDatabase or getReadableDatabase call.
        db.close(); // Closing database connection
    }
 
    // Getting single notification
    Notification getNotification(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The projection lists the columns explicitly, so indexes 0 to 7 below follow this order.
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[] { KEY_ID,KEY_VEH_ID, KEY_VEH_NAME,
        		KEY_LAT,KEY_LNG,KEY_TYPE,KEY_DESC,KEY_TIME }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // null when no row has this id
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return null;
        }
 
        // The integer id becomes text through +""; for example, 5 becomes "5". The constructor
        // takes the id first, then the other seven columns in projection order.
        Notification notification = new Notification(cursor.getInt(0)+"", cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7));
        cursor.close();
        return notification;
    }
     
    // Getting all notifications
    public List<Notification> getAllNotifications() {
        List<Notification> notificationList = new ArrayList<Notification>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
 
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in CREATE TABLE order, which the index-based getters below rely
        // on; adding or reordering columns shifts every index.
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Notification notification = new Notification();
            	notification.setId(cursor.getInt(0)+"");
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
        List<Notification> notificationList = new ArrayList<Notification>();
        // Select by vehicle name
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE "+KEY_VEH_NAME+" LIKE ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The name is bound as a parameter, not spliced into the SQL; String.valueOf turns a null
        // name into the text "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(vehicleName) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.setId(cursor.getInt(0)+"");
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
        // Deletes by the id's text form; an id that matches no row deletes nothing.
        db.delete(TABLE_NOTIFICATION, KEY_ID + " = ?",
                new String[] { String.valueOf(notification.getId()) });
        db.close();
    }
    
    // Deleting all notifications
    public void deleteAllNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table; with no AUTOINCREMENT, new ids start again from 1
        // once the table is empty.
        db.execSQL("delete from " + TABLE_NOTIFICATION);
        db.close();
    }
     
 
    // Getting notifications count
    public int getNotificationCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
}
