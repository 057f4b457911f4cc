/*
 * Shows a list of comments. Each row is built from parallel lists (text, username, time, member
 * id, member type, editing flag and server index) read at the same position, and the row count
 * comes from the comment list. A row in edit mode swaps its text for an edit field. The field's
 * update button calls updateComment, which sends the new text with the adapter-wide comment id and
 * type to the edit-comment API on an IO thread. CommentUpdateSubscriber handles the reply on the
 * main thread, writing back into comments and editing before notifying the list. Avatars come from
 * UserPrefs for the signed-in member and otherwise through a static cache handed to
 * SocialRepository.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentsAdapter extends ArrayAdapter<Object> {

    /**
     * Static, so member-to-image entries are shared by every CommentsAdapter instance, and clear()
     * on any one of them empties the cache for all.
     */
    private static HashMap<String, String> profileCache = new HashMap<>();
    /**
     * Package-private, as are comments and editing, because CommentUpdateSubscriber reads and
     * writes them directly when an edit succeeds.
     */
    Context context;
    List<String> comments;
    List<Boolean> editing;
    private List<String> usernames;
    private List<String> times;
    private List<String> memberIds;
    private List<String> memberTypes;
    private String commentId;
    private String type;
    /**
     * Server-side index for each row position. The update button passes indexes.get(position), so
     * this list needs an entry for every comment row.
     */
    private List<Integer> indexes;

    /**
     * The lists are stored by reference, not copied, so the caller and this adapter share them and
     * must keep them in step by position.
     */
    public CommentsAdapter(List<Integer> indexes, String commentId, String type, Context context, List<String> comments, List<String> usernames, List<String> times, List<String> memberIds, List<String> memberTypes, List<Boolean> editing) {
        super(context, R.layout.comment_item);
        this.context = context;
        this.comments = comments;
        this.usernames = usernames;
        this.times = times;
        this.memberIds = memberIds;
        this.memberTypes = memberTypes;
        this.commentId = commentId;
        this.type = type;
        this.indexes = indexes;
        this.editing = editing;
    }

    @Override
    public void clear() {
        // Empties the shared lists in place, along with the static image cache, and nulls the
        // comment id and type that updateComment sends; the indexes list is not touched.
        comments.clear();
        memberIds.clear();
        usernames.clear();
        times.clear();
        memberTypes.clear();
        profileCache.clear();
        editing.clear();
        commentId = null;
        type = null;
    }

    @Override
    public int getCount() {
        // Row count follows comments only. Every other list is read at the same position, so each
        // must be at least as long.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // every row is inflated fresh; recycled views are not reused
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.comment_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        bindView(holder, position);
        return view;
    }

    private void bindView(final ViewHolder viewHolder, final int position) {
        try {
            // Sets the default avatar before any remote load, so it remains when the signed-in
            // member's stored URL is too short or no image is loaded.
            viewHolder.profileImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.user_default));

            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.commentView.setVisibility(View.VISIBLE);

            viewHolder.usernameView.setText(usernames.get(position));
            viewHolder.commentView.setText(comments.get(position));
            viewHolder.timeView.setText(times.get(position));

            iCommunity.getInstance().getDataManager();
            // Rows by the signed-in member use the resized profile URL from UserPrefs; rows by
            // anyone else go through the shared cache.
            if (memberIds.get(position).equals(UserPrefs.getUserId())){
                // A URL of two characters or fewer counts as absent and leaves the default avatar.
                if (UserPrefs.getResizedProfile().length() > 2) {
                    SessionManager.loadCircleImage(context, viewHolder.profileImage, UserPrefs.getResizedProfile());
                }
            }else {
                // On a cache miss, SocialRepository receives the cache map along with the image
                // view; on a hit, the cached URL is loaded straight away.
                if (SessionManager.lookupMapValue(profileCache, memberIds.get(position)) == null) {
                    SocialRepository.getProfileImage(context, viewHolder.profileImage, memberIds.get(position), memberTypes.get(position), profileCache);
                } else {
                    SessionManager.loadCircleImage(context, viewHolder.profileImage, profileCache.get(memberIds.get(position)));
                }
            }

            viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size check skips the lookup when memberTypes is empty, as after clear();
                    // only entries of type "member" open a profile.
                    if (memberTypes.size() > 0 && memberTypes.get(position).equals("member")) {
                        UiHelper.openProfile(memberIds.get(position), context);
                    }
                }
            });

            viewHolder.usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberTypes.size() > 0 && memberTypes.get(position).equals("member")) {
                        UiHelper.openProfile(memberIds.get(position), context);
                    }
                }
            });

            // The editing flag decides which of the two views shows. CommentUpdateSubscriber sets
            // it back to false after a successful save.
            if (editing.get(position)) {
                viewHolder.editLayout.setVisibility(View.VISIBLE);
                viewHolder.commentView.setVisibility(View.GONE);
                // commentView was just filled from comments, so the edit field starts with the
                // stored text.
                viewHolder.editField.setText(viewHolder.commentView.getText().toString());
            } else {
                viewHolder.editLayout.setVisibility(View.GONE);
                viewHolder.commentView.setVisibility(View.VISIBLE);
            }

            viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the edit box at once; the row shows text again when a successful reply
                    // clears its editing flag and the list redraws.
                    viewHolder.editLayout.setVisibility(View.GONE);
                    // Sends the field's current text with this row's server index and the
                    // adapter-wide type and id. commentView is passed as the view the subscriber
                    // hides on success.
                    updateComment(position, indexes.get(position), type, commentId, viewHolder.editField.getText().toString(), viewHolder.editField, viewHolder.commentView);
                }
            });

        } catch (Exception e) {
            // An exception while binding is printed and the row is returned partly filled, for
            // example when a parallel list is shorter than comments.
            e.printStackTrace();
        }
    }

    /**
     * Also invoked by CommentRetrySubscriber after a token refresh, with the same arguments. The
     * access token is read from UserPrefs on each call, so the retry sends the refreshed one.
     */
    final void updateComment(final int position, int index, String type, String id, String comment, final EditText editText, final TextView textView) {
        PostInteraction postInteraction = new PostInteraction();
        postInteraction.setType(type);
        postInteraction.setComment(comment);
        postInteraction.setId(id);
        postInteraction.setIndex(index);

        // The request runs on an IO thread and the reply is delivered on the main thread, where
        // the subscriber touches views and the adapter's lists.
        ApiClient.getSocialApis().editComment(UserPrefs.getAccessToken(), postInteraction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CommentUpdateSubscriber(this, position, index, type, id, comment, editText, textView));
    }

    /**
     * Built anew on each getView call and never stored in a tag, so it only groups the view
     * lookups for bindView.
     */
    private static class ViewHolder {
        TextView usernameView;
        TextView timeView;
        TextView commentView;
        CircleImageView profileImage;
        EditText editField;
        LinearLayout editLayout;
        Button updateButton;

        ViewHolder(View view) {
            usernameView = view.findViewById(R.id.username);
            // Fonts come from the application singleton, so they are loaded once rather than per
            // row.
            usernameView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            commentView = view.findViewById(R.id.comment);
            commentView.setTypeface(iCommunity.getInstance().getHelvetica());
            timeView = view.findViewById(R.id.time);
            timeView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            profileImage = view.findViewById(R.id.userProfile);
            LinearLayout itemcontent = view.findViewById(R.id.item_content);
            editField = view.findViewById(R.id.comment_edit_text);
            editLayout = view.findViewById(R.id.edit_view);
            updateButton = view.findViewById(R.id.update);
        }
    }
}
