/*
 * Holds the title text, status text and tappable content layout of one my_issues_item row, looked
 * up once so IssuesAdapter can bind text and the click listener directly.
 */
package com.garnolio.main.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;

public class IssueViewHolder extends RecyclerView.ViewHolder {

public TextView titleView;
LinearLayout contentLayout;
TextView statusView;

    IssueViewHolder(View contentView) {
        super(contentView);
        titleView = contentView.findViewById(R.id.title);
        statusView = contentView.findViewById(R.id.issueStatus);
        contentLayout = contentView.findViewById(R.id.content_item);
    }
}
