/*
 * Replaces the stored contact list with neighbours passed in an intent as seven parallel string
 * lists, then marks the save as done. onHandleIntent reads the extras into fields, and
 * saveNeighbors clears the table and inserts one ContactItem per index. Only after every insert
 * succeeds does sendResultBroadcast set the saved flag and send -1 under the result extra.
 */
package com.garnolio.main.services;

import android.app.IntentService;
import android.content.Intent;

import com.garnolio.main.database.ContactItem;
import com.garnolio.main.database.ContactsDatabaseHelper;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class SaveNeighborsIntentService extends IntentService {

    /**
     * These lists are indexed together, and names decides how many rows are written.
     */
    List<String> names = new ArrayList<>();
    List<String> properties = new ArrayList<>();
    List<String> userIds = new ArrayList<>();
    List<String> images = new ArrayList<>();
    List<String> propertiesIds = new ArrayList<>();
    List<String> userTypes = new ArrayList<>();
    List<String> normalizedNames = new ArrayList<>();


    public SaveNeighborsIntentService() {
        super(SaveNeighborsIntentService.class.getName());
    }

    private void saveNeighbors() {

        try {

            final ContactsDatabaseHelper contactsDatabaseHelper;
            contactsDatabaseHelper = new ContactsDatabaseHelper(getApplicationContext());
            // If an insert throws, the loop stops and the table is left partly filled, with no
            // broadcast and no saved flag.
            contactsDatabaseHelper.clearContacts();


            ContactItem contactItem;

            for (int i = 0; i < names.size(); i++) {
                // The constructor's argument order differs from the order the extras are read:
                // image comes second and userId fifth.
                contactItem = new ContactItem(names.get(i), images.get(i), this.properties.get(i), propertiesIds.get(i), userIds.get(i), userTypes.get(i), normalizedNames.get(i));
                contactsDatabaseHelper.insertContact(contactItem);
            }

            // -1 is the only result value sent from this class.
            sendResultBroadcast(-1);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void sendResultBroadcast(int result) {

        // The flag is set before the broadcast, so a receiver that reads preferences finds it
        // already true.
        UserPrefs.setSaved(true);

        Intent intent = new Intent("com.community.app.notify");
        intent.putExtra("result", result);
        sendBroadcast(intent);

    }


    @Override
    protected void onHandleIntent(final Intent intent) {

        try {

            names = intent.getStringArrayListExtra("names");
            this.properties = intent.getStringArrayListExtra("properties");
            propertiesIds = intent.getStringArrayListExtra("propertiesIds");
            userIds = intent.getStringArrayListExtra("userIds");
            images = intent.getStringArrayListExtra("images");
            userTypes = intent.getStringArrayListExtra("usertypes");
            normalizedNames = intent.getStringArrayListExtra("normalizedNames");

            saveNeighbors();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
