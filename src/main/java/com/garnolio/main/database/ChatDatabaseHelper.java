/*
 * Stores chat entries as rows of a user id and a JSON string in one SQLite table, through
 * Android's SQLiteOpenHelper. The table is created the first time the database is opened. Any
 * version change drops and recreates it, so stored chats are lost. insertChat and replaceChat each
 * open the writable database, write one row and close it. getChats reads every row back as a
 * ChatMessage, and clearChats empties the table.
 */
package com.garnolio.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatDatabaseHelper extends SQLiteOpenHelper {




    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "chattingData";

    // Chat table name
    private static final String TABLE_CHATS = "chat";

    public ChatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it on each write, since neither insertChat
        // nor replaceChat puts an id. Column order here fixes the cursor indexes used in getChats:
        // 0 id, 1 userId, 2 json.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CHATS + "("
                + "id" + " INTEGER PRIMARY KEY," + "userId TEXT,json TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);

        // Create tables again
        onCreate(db);
    }

    public void clearChats(){
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause with null arguments deletes every row but keeps the table.
        db.delete(TABLE_CHATS, null,
                null);
        db.close();
    }

    public List<ChatMessage> getChats() {
        List<ChatMessage> contactList = new ArrayList<ChatMessage>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHATS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatMessage contact = new ChatMessage();
                // SELECT * returns the columns in table order, so index 0 is the row id as text.
                // It is parsed back to int, for example "7" becomes 7.
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setUserId(cursor.getString(1));
                contact.setJson(cursor.getString(2));
                // Adding message to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        // return message list
        return contactList;
    }


    public void insertChat(ChatMessage sharedPref) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", sharedPref.getUserId());
        values.put("json", sharedPref.getJson());
        // Inserting Row
        db.insert(TABLE_CHATS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Only id has a uniqueness constraint, and the values never include it, so the replace finds
     * no conflicting row and adds a new one, just as insertChat does.
     */
    public void replaceChat(ChatMessage sharedPref) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", sharedPref.getUserId());
        values.put("json", sharedPref.getJson());
        // Replacing Row
        db.replace(TABLE_CHATS, null, values);
        db.close(); // Closing database connection
    }




}
