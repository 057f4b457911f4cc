/*
 * Writes one chat thread, keyed by user id, into the chat database on the IntentService worker
 * thread. The update extra chooses between replaceChat and insertChat, and each path opens its own
 * ChatDatabaseHelper.
 */
package com.garnolio.main.services;

import android.app.IntentService;
import android.content.Intent;

import com.garnolio.main.database.ChatDatabaseHelper;
import com.garnolio.main.database.ChatMessage;

public class SaveThreadIntentService extends IntentService {

    /**
     * These fields hold the current intent's values; IntentService handles intents one at a time
     * on a single worker thread.
     */
    String userId;
    String data;
    boolean isUpdate;

    public SaveThreadIntentService() {
        super(SaveThreadIntentService.class.getName());

    }

    private void insertThread() {
        try {
            final ChatDatabaseHelper chatDatabaseHelper;
            chatDatabaseHelper = new ChatDatabaseHelper(getApplicationContext());
            // Database errors are printed and dropped, and the sender gets no result.
            chatDatabaseHelper.insertChat(new ChatMessage(userId,data));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateThread() {
        try {
            final ChatDatabaseHelper chatDatabaseHelper;
            chatDatabaseHelper = new ChatDatabaseHelper(getApplicationContext());
            chatDatabaseHelper.replaceChat(new ChatMessage(userId,data));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onHandleIntent(final Intent intent) {

        try {

            userId = intent.getStringExtra("userId");
            data = intent.getStringExtra("data");
            // When the update extra is missing it defaults to false, so the thread is inserted
            // rather than replaced.
            isUpdate = intent.getBooleanExtra("update", false);

            if (isUpdate) {
                updateThread();
            } else {
                insertThread();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
