/*
 * Lists the user's message threads. loadMessages fetches them from the API, handleMessages turns
 * each thread into a Message2 and sorts them newest first, and populateInbox fills seven parallel
 * string lists that back InboxAdapter and are handed to InboxService. Loading runs on every
 * onResume and on swipe-to-refresh, and a 401 response refreshes the token and reloads. Tapping a
 * row opens ChattingScreen with that row's name, thread id and user id, read from the same lists
 * by position.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.InboxAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.database.InboxDatabaseHelper;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.MessageThread;
import com.garnolio.main.model.MessageThreadsResponse;
import com.garnolio.main.model.ReceiverItem;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.model.records.Message2;
import com.garnolio.main.services.InboxService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class InboxScreen extends BaseActivity {

    ListView listView;
    ImageView backButton;
    ProgressBar progressBar;
    /**
     * These are parallel lists: index i in each describes the same thread row, which both the
     * adapter and the click handler rely on.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> lastMessages = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> messageIds = new ArrayList<>();
    ArrayList<String> memberTypes = new ArrayList<>();
    ArrayList<String> seens = new ArrayList<>();


    private SwipeRefreshLayout swipeRefresh;

    InboxAdapter adapter;

    /**
     * Clears the stored inbox through InboxDatabaseHelper, then starts InboxService with the
     * current lists as extras. It runs after the lists have been filled, so the service receives
     * the new contents.
     */
    public void startInboxService() {
        new InboxDatabaseHelper(getApplicationContext()).clearInbox();
        Intent i = new Intent(getApplicationContext(), InboxService.class);
        i.putStringArrayListExtra("names", names);
        i.putStringArrayListExtra("time", times);
        i.putStringArrayListExtra("lastmessages", lastMessages);
        i.putStringArrayListExtra("member_types", memberTypes);
        i.putStringArrayListExtra("userIds", userIds);
        i.putStringArrayListExtra("seens", seens);
        i.putStringArrayListExtra("messageIds", messageIds);
        startService(i);
    }

    public void populateInbox(List<Message2> messages) {

        // The lists are emptied first because every load rebuilds all rows; without this a reload
        // would append duplicates.
        clearLists();

        for (Message2 m : messages) {
            // One name, userId and memberType is taken from the first receiver item and one message
            // entry per thread, so rows line up when every thread has at least one receiver item.
            if (m.getReceiverItems().size() > 0) {
                names.add(((ReceiverItem) m.getReceiverItems().get(0)).name);
                userIds.add(((ReceiverItem) m.getReceiverItems().get(0)).user_id);
                memberTypes.add(((ReceiverItem) m.getReceiverItems().get(0)).type);
            }
            lastMessages.add(m.getUserMessage());
            times.add(m.getTimeString());
            messageIds.add(m.getMessageId());
            seens.add(String.valueOf(m.getSeen()));
        }

        adapter = new InboxAdapter(getApplicationContext(), names, lastMessages, times, userIds, messageIds, seens, memberTypes);
        listView.setAdapter(adapter);

        startInboxService();
    }

    /**
     * Sorts the given list in place, newest first, because the comparator compares o2 to o1; for
     * example, an 11:00 message is placed before a 10:00 one. The same list object is returned.
     */
    public List<Message2> sortByTime(List<Message2> listToSort) {
        Collections.sort(listToSort, new Comparator<Message2>() {
            @Override
            public int compare(Message2 o1, Message2 o2) {
                return o2.getTime().compareTo(o1.getTime());
            }
        });
        return listToSort;
    }

    /**
     * Builds one Message2 per thread and then populates the inbox. A message other than "success"
     * yields an empty list, so the inbox is cleared; an empty success response also shows a toast.
     * Any exception, such as a malformed id, is printed and leaves the previous rows in place,
     * because populateInbox is then not reached.
     */
    public void handleMessages(MessageThreadsResponse response) {
        List<Message2> messages = new ArrayList<>();
        try {
            if (response.message.equals("success")) {
                if (response.messageItems.size() > 0) {
                    for (int i = 0; i < response.messageItems.size(); i++) {
                        MessageThread messageThread = response.messageItems.get(i);

                        // ObjectId.getDate reads the timestamp part of the id, so the
                        // lastMessage.ts string serves both as the sort time and as the input for
                        // the timeAgo text.
                        Message2 msg = new Message2(messageThread.receiverItem, new Date(new ObjectId(messageThread.lastMessage.ts).getDate().getTime()),
                                messageThread.lastMessage.text, DateHelper.timeAgo(messageThread.lastMessage.ts),
                                messageThread.msg_id, messageThread.seen);
                        messages.add(msg);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You have no messages yet", Toast.LENGTH_LONG).show();
                }
            }
            messages = sortByTime(messages);
            populateInbox(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_screen2);
        setupViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages reload on every resume, so returning from a chat shows the updated threads.
        loadMessages();
        Analytics.logFirebaseEvent(getApplicationContext(), "Inbox", "Inbox");
        setupPageHeader(getString(R.string.inbox), false);
    }

    public void clearLists() {
        userIds.clear();
        names.clear();
        times.clear();
        lastMessages.clear();
        memberTypes.clear();
        messageIds.clear();
        seens.clear();
    }

    /**
     * Shows the progress bar and requests all threads, with the results observed on the main
     * thread because they touch views. On error the progress and refresh indicators are cleared; a
     * 401 triggers a token refresh whose success calls loadMessages again, and a failed refresh is
     * silent.
     */
    public void loadMessages() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getMessage().messages(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<MessageThreadsResponse>() {
            @Override
            public void onError(Throwable e) {

                progressBar.setVisibility(View.GONE);

                swipeRefresh.setRefreshing(false);

                int st = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                if (st == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse fp) {
                            loadMessages();
                        }
                    }, getApplicationContext());
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(MessageThreadsResponse response) {
                // The list is rebuilt before the indicators are hidden, so it is already up to
                // date when loading ends.
                handleMessages(response);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void setupViews() {
        findViewById(R.id.menu).setVisibility(View.GONE);
        setupDrawer(false);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        listView = findViewById(R.id.listView);
        swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        // Position i indexes the parallel lists directly, so this depends on names, messageIds and
        // userIds having equal lengths.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent chatIntent = new Intent(getApplicationContext(), ChattingScreen.class);
            chatIntent.putExtra("name", names.get(i));
            chatIntent.putExtra("msg_id", messageIds.get(i));
            chatIntent.putExtra("userId", userIds.get(i));
            chatIntent.putExtra("activity_back", "true");
            chatIntent.putExtra("activity_flag", "inbox");
            chatIntent.putExtra("userId", userIds.get(i));
            chatIntent.putExtra("key", false);
            chatIntent.putExtra("communityId", UserPrefs.getCommunityId());
            chatIntent.putExtra("index", "");
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chatIntent);
        });
        // The floating button is set up only when bit 0 of the community settings is set.
        if (BitFlags.isBit0Set(UserPrefs.getCommSettings()))
            setupFab(getApplicationContext(), false, true, false, false, false);
        Analytics.trackCategoryEvent("PRIVATE MESSAGE", "Open Inbox");
    }
}
