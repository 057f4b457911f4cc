/*
 * Acts on a choice from a comment options dialog. Choice 0 sends a delete request for the comment
 * named by id, type and index. Choice 1 marks the row at position as being edited and redraws the
 * adapter. The fields are package-visible because DeleteCommentSubscriber and its retry subscriber
 * read them through parent references.
 */
package com.garnolio.main.activities;

import android.content.DialogInterface;

import com.garnolio.main.adapters.CommentsAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.prefs.UserPrefs;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class DeleteCommentClickListener implements DialogInterface.OnClickListener {
    final BaseActivity baseActivity;
    final String[] options;
    final String id;
    final String type;
    final int index;
    final int position;
    final List editStates;
    final CommentsAdapter adapter;

    DeleteCommentClickListener(BaseActivity baseActivity, String[] options, String id, String type, int index, int position, List editStates, CommentsAdapter adapter) {
        this.baseActivity = baseActivity;
        this.options = options;
        this.id = id;
        this.type = type;
        this.index = index;
        this.position = position;
        this.editStates = editStates;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String option = this.options[which];
        if (which == 0) {
            PostInteraction interaction = new PostInteraction();
            interaction.setId(this.id);
            interaction.setType(this.type);
            interaction.setIndex(this.index);
            // The request runs on an IO thread and the result arrives on the main thread, so the
            // subscriber can show toasts and call back into the activity.
            ApiClient.getSocialApis().deleteComment(UserPrefs.getAccessToken(), interaction).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DeleteCommentSubscriber(this));

        } else if (which == 1) {
            // editStates is indexed by adapter position, so position must lie inside the list or
            // set throws; notifyDataSetChanged makes the row redraw in edit mode.
            this.editStates.set(this.position, true);
            this.adapter.notifyDataSetChanged();
        }
    }
}
