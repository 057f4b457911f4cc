/*
 * Lists the user's issues from parallel title, id and status lists, with the row count taken from
 * titles. Each row shows the title and a formatted status line. Tapping a row opens IssueDetails
 * for that issue's id and the current community id, but only when PostHelper accepts the "request"
 * post type.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.PostHelper;

import java.util.ArrayList;
import java.util.List;

public class IssuesAdapter extends RecyclerView.Adapter<IssueViewHolder> {

Context context;
private List<String> titles;
private List<String> ids;
private List<String> statuses;

public IssuesAdapter(Context context, ArrayList<String> titles, ArrayList<String> ids, ArrayList<String> statuses){
        this.context = context;
        this.titles = titles;
        this.ids = ids;
        this.statuses = statuses;
        }

/**
 * Nothing opens unless PostHelper.isValidPostType("request") is true; the fixed extras mark the
 * screen as an issue view.
 */
private void openIssueDetails(int position){
        if(PostHelper.isValidPostType("request")) {
        try {
        Intent intent = new Intent(context, IssueDetails.class);
        // Required because the adapter may hold a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("post_id", ids.get(position));
        intent.putExtra("type", "issue");
        intent.putExtra("flag", "false");
        intent.putExtra("index", "");
        intent.putExtra("key", false);
        intent.putExtra("communityId", UserPrefs.getCommunityId()); //sending current Community Id
        context.startActivity(intent);
        }catch(Exception e){
        e.printStackTrace();
        }
        }
        }

@Override
public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new IssueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_issues_item, parent, false));
}

@Override
public void onBindViewHolder(final IssueViewHolder holder, final int position) {
    try {
        holder.titleView.setText(titles.get(position));
        // The status is inserted into the my_issues_status format string.
        holder.statusView.setText(context.getString(R.string.my_issues_status, statuses.get(holder.getAdapterPosition())));
        // getAdapterPosition is read at tap time so the row's current index is used; for a removed
        // row it is -1, ids.get throws, and the catch in openIssueDetails prints it.
        holder.contentLayout.setOnClickListener(view -> {
            openIssueDetails(holder.getAdapterPosition());
        });
    } catch (Exception e) {
        e.printStackTrace();
    }
}

@Override
public int getItemCount() {
    // titles sets the row count, so ids and statuses need at least as many entries.
    return titles.size();
}
}
