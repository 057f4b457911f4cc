/*
 * Keeps a local copy of contacts in a single SQLite table of text fields (name, image, property,
 * propertyId, userId, usertype, normname) under an auto-assigned integer id. The table is created
 * on first open, and dropped and recreated on any version change, so cached contacts do not
 * survive an upgrade. insertContact writes one ContactItem per call and closes the connection.
 * getContacts rebuilds the whole list by reading every row in column order, and clearContacts
 * empties the table. Callers that want a fresh list typically clear first and then insert each
 * item, because inserts never replace an existing row.
 */
package com.garnolio.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {




    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "usersManager";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";

    public ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order set here is what getContacts relies on. Index 0 is id, and indexes 1 to
        // 7 follow name through normname. Adding or reordering a column means updating those
        // indexes as well.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + "id" + " INTEGER PRIMARY KEY," +
                "name TEXT," +
                "image TEXT," +
                "property TEXT," +
                "propertyId TEXT," +
                "userId TEXT," +
                "usertype TEXT," +
                "normname TEXT" +
                ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }

    // Adding new contact
    public void insertContact(ContactItem contact) {
        // Every insert opens the writable database and closes it again, so bulk loads pay that
        // cost once per contact.
        SQLiteDatabase db = this.getWritableDatabase();

        // id is left out, so SQLite assigns the next row id. Nothing here checks duplicates, so
        // inserting the same contact twice stores two rows.
        ContentValues values = new ContentValues();
        values.put("name", contact.getName()); // Contact Name
        values.put("image", contact.getImage()); // Contact Image
        values.put("property", contact.getProperty());
        values.put("propertyId", contact.getPropertyId());
        values.put("userId", contact.getUserId());
        values.put("usertype", contact.getUserType());
        values.put("normname", contact.getNormName());
        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }

    public void clearContacts(){
        SQLiteDatabase db = this.getWritableDatabase();

            // With null where clause and arguments, every row is removed and the table is kept.
            db.delete(TABLE_CONTACTS, null,
                    null);
        db.close();
    }

    // Getting All Contacts
    public List<ContactItem> getContacts() {
        List<ContactItem> contactList = new ArrayList<ContactItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // If reading fails, the stack trace is printed and the rows built so far are returned, so
        // a partial or empty list is possible.
        try {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ContactItem contact = new ContactItem();
                    // The row id comes back as text and is parsed to int, for example "12" becomes
                    // 12. It cannot be null because SQLite assigns it.
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setName(cursor.getString(1));
                    contact.setImage(cursor.getString(2));
                    contact.setProperty(cursor.getString(3));
                    contact.setPropertyId(cursor.getString(4));
                    contact.setUserId(cursor.getString(5));
                    contact.setUserType(cursor.getString(6));
                    contact.setNormName(cursor.getString(7));
                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            db.close();
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // return contact list
        return contactList;
    }




}
