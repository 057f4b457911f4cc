/*
 * Shows the user's message threads newest first, with pull-to-refresh, and opens ChattingScreen
 * for the tapped thread. loadMessages fetches the threads, and parseMessages turns each one into a
 * Message2 timed from its last message id. The list is then sorted by sortByTime and shown by
 * showMessages, which fills the parallel lists and sets a new InboxAdapter. Each time the list is
 * shown, startInboxService empties the local inbox database and sends the same lists to
 * InboxService. A 401 error refreshes the token and retries the load.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.adapters.InboxAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.database.InboxDatabaseHelper;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.MessageThread;
import com.garnolio.main.model.MessageThreadsResponse;
import com.garnolio.main.model.ReceiverItem;
import com.garnolio.main.model.records.Message2;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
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

public class InboxFragment extends FabMenuFragment {


    InboxAdapter adapter6;
    ListView inboxList;
    ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * These lists run in parallel and are indexed by row position. names, userIds and memberTypes
     * gain one entry from the first receiver item, while the other lists gain one entry per
     * message. So they line up only when every message has at least one receiver.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> lastMessages = new ArrayList<String>();
    ArrayList<String> times = new ArrayList<String>();
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> messageIds = new ArrayList<>();
    ArrayList<String> memberTypes = new ArrayList<>();
    ArrayList<String> seens = new ArrayList<>();

    /**
     * The lists are cleared first, so each call rebuilds the rows from scratch. For example, three
     * messages give three rows after any number of refreshes.
     */
    public void showMessages(List<Message2> mess) {

        clearLists();

        for (Message2 message: mess){

            // The loop bound is min(1, size). A message with three receivers runs it once, and one
            // with none skips it.
            for (int j = 0;j < Math.min(1, message.getReceiverItems().size()); j++){
                this.names.add(((ReceiverItem) message.getReceiverItems().get(j)).name);
                this.userIds.add(((ReceiverItem) message.getReceiverItems().get(j)).user_id);
                this.memberTypes.add(((ReceiverItem) message.getReceiverItems().get(j)).type);
            }
            this.lastMessages.add(message.getUserMessage());
            this.times.add(message.getTimeString());
            this.messageIds.add(message.getMessageId());
            // seen is kept as text because the service receives every column as a string list
            // extra.
            this.seens.add(String.valueOf(message.getSeen()));
        }

        adapter6 = new InboxAdapter(getActivity(), names, lastMessages, times, userIds, messageIds, seens, memberTypes);
        inboxList.setAdapter(adapter6);

        // The service is started after each display, so the database and the service always get
        // the same lists the adapter shows.
        startInboxService();

    }

    public List<Message2> sortByTime(List<Message2> mess) {

        // The comparator puts the later time first, so a message at 10:05 comes before one at
        // 09:30. The list is sorted in place, and parseMessages relies on that by ignoring the
        // returned list.
        Collections.sort(mess, new Comparator<Message2>() {
            @Override
            public int compare(Message2 inbox, Message2 inbox2) {
                return inbox2.getTime().compareTo(inbox.getTime());
            }
        });
        return mess;

    }
    public void parseMessages(MessageThreadsResponse messages){
        List<Message2> testData=new ArrayList<>();
        try {

            // A non-success response leaves testData empty. An empty list is still shown and the
            // service is still started, which clears the stored inbox.
            if (messages.message.equals("success")) {

                if (messages.messageItems.size() > 0) {
                    for (int i = 0; i < messages.messageItems.size(); i++) {

                        MessageThread rawData = messages.messageItems.get(i);

                        // The last message's ts is parsed as an ObjectId, and the date comes from
                        // the creation time inside it. A ts that is not a valid ObjectId string
                        // throws, and the catch below stops the whole parse.
                        Date date = new ObjectId(rawData.lastMessage.ts).getDate();

                        testData.add(new Message2(rawData.receiverItem, new Date(date.getTime()), rawData.lastMessage.text,
                                DateHelper.timeAgo(rawData.lastMessage.ts),
                                rawData.msg_id,
                                rawData.seen));

                    }
                }

                else {
                    Toast.makeText(getActivity(), "You have no messages yet", Toast.LENGTH_LONG).show();
                }
            }
            sortByTime(testData);
            showMessages(testData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (iCommunity.getInstance().isLoggedIn()) {

            if (isAdded()) {

                // Messages load only for a logged-in user that is still attached.
                if (iCommunity.getInstance().isLoggedIn()) loadMessages();

            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_inbox, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        clearLists();

        inboxList = null;
        adapter6 = null;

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

    public void loadMessages() {

        // progressBar is bound in setupViews, so loadMessages must run only after onCreateView.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getMessage().messages(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MessageThreadsResponse>() {

                    @Override
                    public void onNext(MessageThreadsResponse messageList) {
                        parseMessages(messageList);
                        // The pull-to-refresh spinner is stopped on every response, whether the
                        // load came from a swipe or from onActivityCreated.
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (getActivity() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        int statusCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        // On 401 the token is refreshed and loadMessages runs again. A failed
                        // refresh ends the attempt with no message to the user.
                        if (statusCode == 401) {

                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadMessages();
                                }
                            }, getActivity());

                        }
                        else {

                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }


    public void setupViews(View v) {
        // These lookups use the host activity's header views, so the activity's layout must
        // contain these ids or this throws. getArguments must also hold "pageTitle".
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);
        TextView pageTitle = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
        pageTitle.setText(getArguments().getString("pageTitle"));
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        inboxList = (ListView) v.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (iCommunity.getInstance().isLoggedIn()) {

                    // A swipe reloads only when the user is logged in and the fragment is
                    // attached. Otherwise the refresh spinner keeps spinning, because nothing
                    // calls setRefreshing(false).
                    if (isAdded()) loadMessages();
                }
            }
        });
        inboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes names, messageIds and userIds, which line up only under the
                // rule described on the lists above.
                Intent i = new Intent(getActivity(), ChattingScreen.class);
                i.putExtra("name", InboxFragment.this.names.get(position));
                i.putExtra("msg_id", InboxFragment.this.messageIds.get(position));
                i.putExtra("userId", InboxFragment.this.userIds.get(position));
                i.putExtra("activity_back", "true");
                i.putExtra("activity_flag", "inbox");
                i.putExtra("userId", InboxFragment.this.userIds.get(position));
                i.putExtra("key", "not");
                i.putExtra("communityId", UserPrefs.getCommunityId());
                i.putExtra("index", "");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }

        });

        super.setupFabMenu(getActivity(), false,true,false);

    }

    public void startInboxService() {
        // The stored inbox is wiped before the service starts, so the service starts from an empty
        // database and gets the current lists as extras.
        InboxDatabaseHelper inboxDB = new InboxDatabaseHelper(getActivity());

        inboxDB.clearInbox();
        Intent intent = new Intent(getActivity(), InboxService.class);
        intent.putStringArrayListExtra("names",names);
        intent.putStringArrayListExtra("time",times);
        intent.putStringArrayListExtra("lastmessages",lastMessages);
        intent.putStringArrayListExtra("member_types",memberTypes);
        intent.putStringArrayListExtra("userIds",userIds);
        intent.putStringArrayListExtra("seens",seens);
        intent.putStringArrayListExtra("messageIds",messageIds);
        getActivity().startService(intent);


    }

}
