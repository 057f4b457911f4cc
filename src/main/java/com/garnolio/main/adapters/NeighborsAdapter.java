/*
 * Shows a list of neighbours from parallel lists of names, photo URLs, properties, member ids and
 * member types, all read at the same position, with the row count taken from names. Rows are
 * recycled through a ViewHolder kept in each view's tag. A row's send button calls loadThread,
 * which asks the messaging API for a thread with that member. ThreadSubscriber receives the reply
 * on the main thread and calls startChat, which opens ChattingScreen. On a 401,
 * ThreadRetrySubscriber calls loadThread again after the token refresh.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NeighborsAdapter extends ArrayAdapter<Object> {

    /**
     * These empty lists are replaced by the constructor's arguments, which are kept by reference,
     * so clear() empties the caller's lists.
     */
    private List<String> names = new ArrayList<>();
    private List<String> photoUrls = new ArrayList<>();
    private List<String> properties = new ArrayList<>();
    private List<String> memberIds = new ArrayList<>();
    private List<String> memberTypes = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Package-private, like progressBar, because ThreadSubscriber reads both when a reply or error
     * arrives.
     */
    Context context;
    /**
     * Shown while a thread lookup runs; ThreadSubscriber hides it on success or on error.
     */
    ProgressBar progressBar;

    public NeighborsAdapter(Context context1, List<String> names1, List<String> photoUrls1,
                            List<String> properties1, List<String> memberIds1, List<String> memberTypes1) {
        super(context1, R.layout.neighbors_item);
        context = context1;
        names = names1;
        photoUrls = photoUrls1;
        properties = properties1;
        memberIds = memberIds1;
        inflater = LayoutInflater.from(context);
        memberTypes = memberTypes1;
        progressBar = new ProgressBar(context1, null, android.R.attr.progressBarStyleSmall);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;
        // Child lookups are done only when a new row is inflated. A recycled view gets its holder
        // back from the tag, so every field below has to be reset on each call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.neighbors_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.nameView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            holder.propertyView = view.findViewById(R.id.property);
            holder.propertyView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            holder.profileImage = view.findViewById(R.id.userProfile);
            holder.sendButton = view.findViewById(R.id.send_msg);
            RelativeLayout item = view.findViewById(R.id.item);
            holder.separatorLine = view.findViewById(R.id.separatorLine);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {

            // The last row hides its separator. Every other row sets it visible again, because a
            // recycled view may have been the last row before.
            if (position == names.size() - 1) {
                holder.separatorLine.setVisibility(View.GONE);
            } else {
                holder.separatorLine.setVisibility(View.VISIBLE);
            }

            // Clears any avatar a recycled row still shows before the new image is loaded.
            holder.profileImage.setImageResource(R.drawable.user_default);
            // The listener is replaced on each bind so that the captured position matches the row
            // now shown.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadThread(position);
                }
            });

            holder.nameView.setText(names.get(position));
            holder.propertyView.setText(properties.get(position));

            // A URL of one character or less counts as missing, and null is passed to
            // SessionManager instead.
            if (photoUrls.get(position).length() > 1) {
                SessionManager.loadCircleImage(context, holder.profileImage, photoUrls.get(position));
            } else {
                SessionManager.loadCircleImage(context, holder.profileImage, null);
            }

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only entries of type "member" open a profile; taps on other types do
                    // nothing.
                    if (memberTypes.get(position).equals("member")) {
                        UiHelper.openProfile(memberIds.get(position), context);
                    }
                }
            });

            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberTypes.get(position).equals("member")) {
                        UiHelper.openProfile(memberIds.get(position), context);
                    }
                }
            });


        } catch (Exception e) {
            // Errors while binding are printed, and the partly updated view is still returned.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Kept in the view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        TextView propertyView;
        CircleImageView profileImage;
        ImageButton sendButton;
        View separatorLine;
    }

    @Override
    public void clear() {
        names.clear();
        memberIds.clear();
        photoUrls.clear();
        properties.clear();
        memberTypes.clear();
    }

    /**
     * Also reached from ThreadRetrySubscriber after a token refresh. The access token is read from
     * UserPrefs on every call, so the retry uses the new one.
     */
    final void loadThread(int position) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        AccountRequest request = new AccountRequest();
        request.setMember_name(names.get(position));
        request.setMember_id(memberIds.get(position));
        // The request runs on an IO thread and the reply arrives on the main thread, where
        // ThreadSubscriber hides the progress bar and starts the activity.
        ApiClient.getMessage().getThreadId(request, UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ThreadSubscriber(this, position));
    }

    /**
     * Called by ThreadSubscriber only when the reply message is "success". It forwards the reply's
     * msg_id together with this position's member id and name, so position must still index both
     * lists.
     */
    final void startChat(ApiResponse body, int position) {
        try {
            Intent intent = new Intent(context, ChattingScreen.class);
            // Lets startActivity work when context is not an Activity, which otherwise requires
            // this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("userId", memberIds.get(position));
            intent.putExtra("index", "");
            intent.putExtra("key", "not");
            intent.putExtra("activity_back", "false");
            intent.putExtra("key", false);
            intent.putExtra("communityId", UserPrefs.getCommunityId());
            intent.putExtra("name", names.get(position));
            intent.putExtra("msg_id", body.msg_id);
            intent.putExtra("activity_flag", "neighbors");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
