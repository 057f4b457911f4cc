/*
 * Caches inbox entries in one SQLite table. Each row holds name, image, time, last message, user
 * id, seen flag, member type and message id as text, under an auto-assigned integer id. The table
 * is built on first open, and any version change drops and rebuilds it. insertInboxItem adds one
 * row per call and closes the connection. clearInbox removes all rows.
 */
package com.garnolio.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InboxDatabaseHelper extends SQLiteOpenHelper {


    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "InboxData";

    // Inbox table name
    private static final String TABLE_INBOX = "inbox";

    public InboxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The image column exists in the schema, but insertInboxItem never puts a value for it, so
        // rows written through that method leave image NULL.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_INBOX + "("
                + "id" + " INTEGER PRIMARY KEY," +
                "name TEXT," +
                "image TEXT," +
                "time TEXT," +
                "lastmessage TEXT," +
                "userId TEXT," +
                "seen TEXT," +
                "membertype TEXT," +
                "messageid TEXT"+ ")";
        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INBOX);

        // Create tables again
        onCreate(db);
    }

    public void insertInboxItem(InboxItem sharedPref) {
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is supplied, so SQLite assigns one. Calling this twice with the same item yields
        // two rows.
        ContentValues values = new ContentValues();
        values.put("name", sharedPref.getName()); // Name
        values.put("time", sharedPref.getTime());
        values.put("lastmessage", sharedPref.getLastMessage());
        values.put("userId", sharedPref.getUserId());
        values.put("seen", sharedPref.getSeen());
        values.put("membertype", sharedPref.getMemberType());
        values.put("messageid", sharedPref.getMessageId());

        // Inserting Row
        db.insert(TABLE_INBOX, null, values);
        db.close(); // Closing database connection
    }

    public void clearInbox(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Null where clause and arguments delete every inbox row.
        db.delete(TABLE_INBOX, null,
                null);
        db.close();
    }


}
