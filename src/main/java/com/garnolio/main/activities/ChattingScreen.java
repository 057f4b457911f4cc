/*
 * Shows one private conversation and keeps it current. initViews reads the thread id, partner id
 * and name, start index and community from the intent. It then either switches community or calls
 * loadThread, which fills parallel lists that ChatAdapter draws. New messages are fetched after
 * the last known index, older ones before the first and inserted at the top, and every full load
 * is serialised and handed to SaveThreadIntentService. Sending a message, or receiving a matching
 * broadcast while the screen is resumed, triggers a fetch of new messages. Any request that fails
 * with 401 refreshes the token and repeats itself.
 */
package com.garnolio.main.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnolio.main.R;
import com.garnolio.main.adapters.ChatAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.database.ChatDatabaseHelper;
import com.garnolio.main.database.ChatMessage;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ChatThreadResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.MessageRequest;
import com.garnolio.main.services.SaveThreadIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ChattingScreen extends BaseActivity {

    ListView chattingListView;
    EditText messageEditText;
    /**
     * userIds, names, dates, texts, types and messageIndexes are parallel lists: position i in
     * each describes the same message, in display order. Every load, append and prepend must
     * change them together. messageIndexes also supplies the paging cursors: its first entry for
     * older messages and its last for newer ones.
     */
    List<String> userIds = new ArrayList<>();
    List<String> names = new ArrayList<>();
    List<String> dates = new ArrayList<>();
    List<String> texts = new ArrayList<>();
    List<String> types = new ArrayList<>();
    List<String> messageIndexes = new ArrayList<>();
    List<String> senderNames = new ArrayList<>();
    /**
     * An empty string or "0" means no thread exists yet, and loadThread then requests nothing.
     * sendMessage replaces this value with the msg_id the server returns.
     */
    String threadId;
    String memberName;
    String userId;
    /**
     * Comes from the intent extra "index" and is passed unchanged to every getThread call.
     */
    String messageIndex;
    Button sendButton;
    ChatAdapter messageAdapter;
    String communityId = "";
    HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * Copied from maxCapacity on each load or older-page response. Only the exact string "true"
     * shows the older-messages control.
     */
    String canLoadOlder;
    LinearLayout olderMessagesLayout;
    ImageButton olderButton;
    ImageView backButton;
    /**
     * Set only when the screen switched community on open. Back then opens the main page instead
     * of finishing this screen.
     */
    private boolean fromCommunity;
    ProgressBar progressBar;

    /**
     * Clears all lists together so positions stay aligned before a fresh load.
     */
    private void clearLists(){
        senderNames.clear();
        userIds.clear();
        names.clear();
        dates.clear();
        texts.clear();
        types.clear();
        messageIndexes.clear();
    }

    /**
     * Builds the request from the thread id and the partner's id and name. The send button stays
     * disabled until the server answers, so taps during the request are ignored.
     */
    private void sendMessage() {
        sendButton.setEnabled(false);
        String message = messageEditText.getText().toString();
        MessageRequest request = new MessageRequest();
        request.setId(threadId);
        request.setMember_id(userId);
        request.setMember_name(memberName);
        request.setText(message);

        analyticsParams.put("Messenger Name",memberName);
        Analytics.trackEventWithProperties("PRIVATE MESSAGE", "Create a private message",analyticsParams,null,null,null);


        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // callbacks can change the views directly.
        ApiClient.getMessage().create(UserPrefs.getAccessToken(),request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        sendButton.setEnabled(true);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), true, false, false, false);
                        if (ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), true, false, false, false) == 403) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_error_403), Toast.LENGTH_SHORT).show();
                        }
                        if (ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), true, false, false, false) == 401) {
                            // On 401 the token is refreshed and sendMessage runs again. It
                            // re-reads the text field, which still holds the message because the
                            // field is cleared only on success.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    sendMessage();
                                }
                            }, getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        sendButton.setEnabled(true);
                        // Only a reply whose message is exactly "success" updates the screen. Any
                        // other reply just re-enables the button.
                        if(response.message.equals("success")){
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                            messageEditText.setText("");
                            sendButton.setEnabled(true);
                            // For a new conversation, this is where threadId gets its first real
                            // value.
                            threadId = response.msg_id;
                            // fetchNewMessages reads the last message index before making any
                            // request. With no messages loaded yet, that lookup throws, and the
                            // whole thread is loaded instead.
                            try {
                                fetchNewMessages();
                            } catch (IndexOutOfBoundsException e) {
                                loadThread();
                            }
                        }
                    }
                });
    }

    private void loadThread(){
        // A null, "0" or empty thread id skips the request entirely, leaving the progress bar
        // hidden and the lists untouched.
        if(threadId!= null && !threadId.equals("0") && !threadId.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // The lists are emptied before the request, and handleThreadResponse empties them
            // again when the reply arrives.
            clearLists();
            ApiClient.getMessage().getThread(threadId, UserPrefs.getAccessToken(), messageIndex)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ChatThreadResponse>() {
                        @Override
                        public void onNext(final ChatThreadResponse response) {
                            handleThreadResponse(response);
                            progressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            int errorCode = ApiErrorHandler.handelErrorCodes(e,getApplicationContext(), false, false, false, false);
                            // Only a 401 leads to a refresh and reload. Any other error just hides
                            // the progress bar.
                            if (errorCode == 401) {
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(LoginResponse response) {
                                        loadThread();
                                    }
                                }, getApplicationContext());
                            }
                        }
                    });
        }
    }

    private void fetchNewMessages() throws ArrayIndexOutOfBoundsException{
        // Asks for messages newer than the last loaded index. Example: indexes ["10","11","12"]
        // send cursor "12" with mode "new". An empty list makes get(-1) throw before any request
        // is made.
        ApiClient.getMessage().getMessages(UserPrefs.getAccessToken(), threadId, messageIndexes.get(messageIndexes.size()-1),"new")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ChatThreadResponse>() {
                    @Override
                    public void onNext(ChatThreadResponse response) {
                        appendNewMessages(response);
                    }
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int errorCode = ApiErrorHandler.handelErrorCodes(e,getApplicationContext(), false, false, false, false);
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    fetchNewMessages();
                                }
                            }, getApplicationContext());
                        }
                    }
                });
    }

    private void fetchOlderMessages(){
        // Uses the first loaded index as the cursor with mode "old". Example: indexes
        // ["10","11","12"] send "10".
        ApiClient.getMessage().getMessages(UserPrefs.getAccessToken(), threadId, messageIndexes.get(0),"old")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ChatThreadResponse>() {
                    @Override
                    public void onNext(ChatThreadResponse response) {
                        prependOlderMessages(response);
                    }
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int errorCode = ApiErrorHandler.handelErrorCodes(e,getApplicationContext(), false, false, false, false);
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    fetchOlderMessages();
                                }
                            }, getApplicationContext());
                        }
                    }
                });
    }

    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout sendMessageView = (RelativeLayout) findViewById(R.id.sendMessageView);
        ImageView menuIcon = (ImageView) findViewById(R.id.menu);
        menuIcon.setVisibility(View.GONE);
        RelativeLayout pageHeaderView = (RelativeLayout) findViewById(R.id.pageHeaderView);
        // The header is inflated without a parent and added to the ListView, so the older-messages
        // control scrolls with the messages. It stays hidden until a response reports that older
        // messages exist.
        final View header = getLayoutInflater().inflate(R.layout.messages_header,null,false);
        messageEditText = (EditText) findViewById(R.id.messages_edit_text);
        sendButton = (Button) findViewById(R.id.send);
        chattingListView = (ListView) findViewById(R.id.chattingListView);
        chattingListView.addHeaderView(header);
        olderMessagesLayout = (LinearLayout) header.findViewById(R.id.older_messages);
        olderButton = (ImageButton) header.findViewById(R.id.older);
        olderMessagesLayout.setVisibility(View.GONE);
        RelativeLayout commentView = (RelativeLayout) findViewById(R.id.comment_view);
        // Read the intent extras
        final Intent extras = getIntent();
        threadId  = extras.getStringExtra("msg_id");

        try {
            userId = extras.getStringExtra("userId");
            memberName = extras.getStringExtra("name");
        } catch (Exception e){
            e.printStackTrace();
        }
        // Turns "0" into an empty string. loadThread treats both as meaning no thread.
        if(threadId.equals("0")){
            threadId = "";
        }
        messageIndex = extras.getStringExtra("index");
        communityId = extras.getStringExtra("communityId");
        backButton = findViewById(R.id.back);
        // Does the same as onBackPressed.
        backButton.setOnClickListener(v -> {
            if (fromCommunity) {
                UiHelper helper = new UiHelper(getApplicationContext());
                helper.openMainPage();
            } else {
                loadThread();
                finish();
            }
        });
        sendButton.setOnClickListener(v -> {
            // The text is not trimmed for this check, so whitespace-only text is still sent.
            if(messageEditText.getText().toString().length() > 0) {
                sendMessage();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_error2), Toast.LENGTH_SHORT).show();
            }
        });
        olderMessagesLayout.setOnClickListener(v -> fetchOlderMessages());
        olderButton.setOnClickListener(v -> fetchOlderMessages());
        // Opened for another community: switch to it before loading the thread
        if (extras.getBooleanExtra("key",false) && !communityId.equals(UserPrefs.getCommunityId())){
            // loadThread is not called on this path.
            fromCommunity = true;
            switchAccount2(this,"",communityId);
        } else {
            loadThread();
        }

    }

    /**
     * Rebuilds the lists from conversations, takes the partner from members, shows or hides the
     * older control, creates a new adapter, scrolls to the bottom and saves the thread. Any
     * exception is printed, and the remaining steps are skipped, including the save.
     */
    private void handleThreadResponse(final ChatThreadResponse response){
        clearLists();
        try {
            canLoadOlder = response.maxCapacity;
            if (response.conversations.size() > 0){
                for(int i = 0; i < response.conversations.size(); i++){
                    userIds.add(response.conversations.get(i).user_id);
                    messageIndexes.add(response.conversations.get(i).index);
                    names.add(response.conversations.get(i).name);
                    types.add(response.conversations.get(i).type);
                    dates.add(DateHelper.formatDayMonthTime(response.conversations.get(i).date));
                    texts.add(response.conversations.get(i).text);
                    // Sender rule: a member message from the current user gets
                    // UserPrefs.getResizedProfile(). Another member's message gets the name from
                    // findNameByKey when it is longer than one character, otherwise "", and only
                    // when UserPrefs.isSaved() is true. A non-member type gets "".
                    if (response.conversations.get(i).type.equals("member")) {
                        iCommunity.getInstance().getDataManager();
                        if (response.conversations.get(i).user_id.equals(UserPrefs.getUserId())) {
                            senderNames.add(UserPrefs.getResizedProfile());
                        } else if (UserPrefs.isSaved()) {
                            if (UiHelper.findNameByKey(response.conversations.get(i).user_id, getApplicationContext()).length() > 1) {
                                senderNames.add(UiHelper.findNameByKey(response.conversations.get(i).user_id, getApplicationContext()));
                            } else {
                                senderNames.add("");
                            }
                        }
                    } else {
                        senderNames.add("");
                    }
                }
                // Each member other than the current user overwrites memberName, userId and the
                // header, so with several such members the last one wins. This runs only when
                // conversations is non-empty.
                for(int i = 0; i < response.members.size(); i ++){
                    if(!response.members.get(i).user_id.equals(UserPrefs.getUserId())){
                        memberName = response.members.get(i).name;
                        userId = response.members.get(i).user_id;
                        String picture = response.members.get(i).type;
                        setupPageHeader(memberName,false);
                    }
                }
            }
            if(canLoadOlder.equals("true")){
                olderMessagesLayout.setVisibility(View.VISIBLE);
            } else {
                olderMessagesLayout.setVisibility(View.GONE);
            }
            messageAdapter = new ChatAdapter(ChattingScreen.this, getApplicationContext(), texts, dates,userIds,types);
            chattingListView.setAdapter(messageAdapter);
            // Selects the last row so the newest message is visible.
            chattingListView.setSelection(messageAdapter.getCount() - 1);
            saveThread(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveThread(ChatThreadResponse response){
        // The whole response is serialised with Gson and sent, with the partner's userId and the
        // update flag, to SaveThreadIntentService, so storage happens in the service.
        String data = new Gson().toJson(response);
        Intent saveChatIntent = new Intent(getApplicationContext(), SaveThreadIntentService.class);
        saveChatIntent.putExtra("userId", userId);
        // True when ChatDatabaseHelper already holds a chat for this userId.
        saveChatIntent.putExtra("update",isMemberOfThread());
        saveChatIntent.putExtra("data",data);
        startService(saveChatIntent);
    }

    /**
     * Adds newConversations to the end in response order, then notifies the existing adapter and
     * scrolls to the bottom. Unlike a full load, it neither recreates the adapter nor changes
     * canLoadOlder.
     */
    private void appendNewMessages(final ChatThreadResponse response){
        try {
            if (response.newConversations.size() > 0){
                for(int i = 0; i < response.newConversations.size(); i++){
                    userIds.add(response.newConversations.get(i).user_id);
                    names.add(response.newConversations.get(i).name);
                    types.add(response.newConversations.get(i).type);
                    dates.add(DateHelper.formatDayMonthTime(response.newConversations.get(i).date));
                    texts.add(response.newConversations.get(i).text);
                    messageIndexes.add(response.newConversations.get(i).index);
                    if (response.newConversations.get(i).type.equals("member")) {
                        iCommunity.getInstance().getDataManager();
                        if (response.newConversations.get(i).user_id.equals(UserPrefs.getUserId())) {
                            senderNames.add(UserPrefs.getResizedProfile());
                        } else if (UserPrefs.isSaved()) {
                            if (UiHelper.findNameByKey(response.newConversations.get(i).user_id, getApplicationContext()).length() > 1) {
                                senderNames.add(UiHelper.findNameByKey(response.newConversations.get(i).user_id, getApplicationContext()));
                            } else {
                                senderNames.add("");
                            }
                        }
                    } else {
                        senderNames.add("");
                    }
                };
            }
            messageAdapter.notifyDataSetChanged();
            chattingListView.setSelection(messageAdapter.getCount() - 1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts each item at position 0, so the batch ends up reversed at the top. Example:
     * inserting [a,b] into [c] gives [b,a,c]. The adapter is then recreated, with no scroll call.
     */
    private void prependOlderMessages(final ChatThreadResponse response){
        try {
            canLoadOlder = response.maxCapacity;
            if (response.newConversations.size() > 0){
                for(int i = 0; i < response.newConversations.size(); i++){
                    userIds.add(0,response.newConversations.get(i).user_id);
                    names.add(0,response.newConversations.get(i).name);
                    types.add(0,response.newConversations.get(i).type);
                    dates.add(0,DateHelper.formatDayMonthTime(response.newConversations.get(i).date));
                    texts.add(0,response.newConversations.get(i).text);
                    messageIndexes.add(0,response.newConversations.get(i).index);
                    if (response.newConversations.get(i).type.equals("member")) {
                        iCommunity.getInstance().getDataManager();
                        if (response.newConversations.get(i).user_id.equals(UserPrefs.getUserId())) {
                            senderNames.add(0, UserPrefs.getResizedProfile());
                        } else if (UserPrefs.isSaved()) {
                            if (UiHelper.findNameByKey(response.newConversations.get(i).user_id, getApplicationContext()).length() > 1) {
                                senderNames.add(0, UiHelper.findNameByKey(response.newConversations.get(i).user_id, getApplicationContext()));
                            } else {
                                senderNames.add("");
                            }
                        }
                    } else {
                        senderNames.add(0,"");
                    }
                };
            }
            // Each older page can hide the control once the server no longer reports "true".
            if(canLoadOlder.equals("true")){
                olderMessagesLayout.setVisibility(View.VISIBLE);
            } else {
                olderMessagesLayout.setVisibility(View.GONE);
            }
            messageAdapter = new ChatAdapter(ChattingScreen.this, getApplicationContext(), texts, dates,userIds,types);
            chattingListView.setAdapter(messageAdapter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // True if any saved chat belongs to the current chat partner
    private boolean isMemberOfThread(){
        boolean isMember = false;
        ChatDatabaseHelper chatDbHelper = new ChatDatabaseHelper(this);
        // Reads every saved chat each time a thread is saved and does not stop at the first match.
        for (ChatMessage chat: chatDbHelper.getChats()) {
            if (userId.equals(chat.getUserId())) {
                isMember = true;
            }
        }
        return isMember;
    }

    @Override
    public void refreshData(){
        final ChattingScreen activity = this;
        runOnUiThread(() -> {
            activity.loadThread();
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: a community switch returns to the main page, otherwise the
        // thread is reloaded and the screen closed.
        if (fromCommunity) {
            UiHelper helper = new UiHelper(getApplicationContext());
            helper.openMainPage();
        } else {
            loadThread();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_screen);
        final ProgressDialog progressDialog = new ProgressDialog(ChattingScreen.this);
        initViews();
        // The header first shows the name from the intent. handleThreadResponse replaces it with
        // the partner's name from members once the thread loads.
        setupPageHeader(memberName,false);

        Analytics.trackCategoryEvent("PRIVATE MESSAGE", "Open a message");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the lists and the adapter's chat data when the activity ends.
        clearLists();
        if(messageAdapter != null) {
            messageAdapter.clearChat();
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // Must stay paired with the registration in onResume. Broadcasts are therefore handled
        // only while the screen is resumed, and unregistering a receiver that was never registered
        // throws.
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(messageReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        Analytics.logFirebaseEvent(getApplicationContext(), "Inbox","Inbox Private");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // This local variable shadows the field, so the open thread is read through
            // ChattingScreen.this.threadId below.
            String threadId = intent.getStringExtra("threadId");
            String type = intent.getStringExtra("type");
            // Only broadcasts that carry both extras, have type "message" and name the open thread
            // cause a fetch. The same fallback to a full load applies when no messages are loaded.
            if (threadId != null && type != null && type.equals("message")) {
                if (threadId.equals(ChattingScreen.this.threadId)) {
                    try {
                        fetchNewMessages();
                    } catch (IndexOutOfBoundsException e) {
                        loadThread();
                    }
                }
            }
        }
    };
}
