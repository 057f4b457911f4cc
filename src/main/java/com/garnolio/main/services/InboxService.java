/*
 * Replaces the stored inbox with rows passed in an intent, working on the IntentService worker
 * thread. onHandleIntent copies seven parallel string lists from the extras into fields, and
 * saveInbox clears the table and then inserts one InboxItem per index.
 */
package com.garnolio.main.services;

import android.app.IntentService;
import android.content.Intent;

import com.garnolio.main.database.InboxDatabaseHelper;
import com.garnolio.main.database.InboxItem;

import java.util.ArrayList;

public class InboxService extends IntentService {

    /**
     * The lists are parallel: index i of each one describes the same conversation. names sets the
     * row count, so the other lists must be at least as long.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> lastMessages = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> memberTypes = new ArrayList<>();
    ArrayList<String> seens = new ArrayList<>();
    ArrayList<String> messageIds = new ArrayList<>();


    public InboxService() {
        super(InboxService.class.getName());

    }


    public void saveInbox() {

        try {

            final InboxDatabaseHelper inboxDatabaseHelper;
            inboxDatabaseHelper = new InboxDatabaseHelper(getApplicationContext());
            // Clearing first makes each save a full replacement. If an insert throws, the
            // remaining rows are skipped and the inbox is left partly filled.
            inboxDatabaseHelper.clearInbox();


            InboxItem inboxItem;

            for (int i = 0; i < names.size(); i++) {
                inboxItem = new InboxItem(names.get(i), times.get(i), lastMessages.get(i), userIds.get(i), seens.get(i), memberTypes.get(i), messageIds.get(i));
                inboxDatabaseHelper.insertInboxItem(inboxItem);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    @Override
    protected void onHandleIntent(final Intent intent) {

        // Keys must match the sender exactly. A missing key gives null, and saveInbox then fails
        // inside its catch.
        names = intent.getStringArrayListExtra("names");
        times = intent.getStringArrayListExtra("time");
        lastMessages = intent.getStringArrayListExtra("lastmessages");
        userIds = intent.getStringArrayListExtra("userIds");
        seens = intent.getStringArrayListExtra("seens");
        memberTypes = intent.getStringArrayListExtra("member_types");
        messageIds = intent.getStringArrayListExtra("messageIds");

        saveInbox();

    }
}
